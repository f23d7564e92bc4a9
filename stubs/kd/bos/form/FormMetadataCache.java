// Stand-in for the platform class kd.bos.form.FormMetadataCache: form configurations and operations by form id; the host part registers them, an unregistered form is its own entity.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.operate.FormOperate;

public class FormMetadataCache {

    private static final Map<String, FormConfig> CONFIGS = new ConcurrentHashMap<>();
    private static final Map<String, FormOperate> OPERATIONS = new ConcurrentHashMap<>();

    public static void putFormConfig(FormConfig config) {
        CONFIGS.put(config.getFormId(), config);
    }

    public static void putFormOperation(FormOperate operate) {
        OPERATIONS.put(operate.getEntityId() + "#" + operate.getOperateKey(), operate);
    }

    public static FormConfig getFormConfig(String formId) {
        FormConfig config = CONFIGS.get(formId);
        return config != null ? config : new FormConfig(formId, formId, formId);
    }

    public static FormOperate getFormOperation(String entityId, String operateKey) {
        FormOperate operate = OPERATIONS.get(entityId + "#" + operateKey);
        return operate != null ? operate : new FormOperate(entityId, operateKey, operateKey, null);
    }
}
