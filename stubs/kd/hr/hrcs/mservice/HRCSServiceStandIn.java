// Stand-in for the platform class kd.hr.hrcs.mservice.IHRCSService: field prompts configured in hrcs_prompt (entity, field, name, content).
package kd.hr.hrcs.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

public final class HRCSServiceStandIn {

    private static final String APP = "hrcs";
    private static final String SERVICE = "IHRCSService";
    private static final String PROMPT_ENTITY = "hrcs_prompt";

    private HRCSServiceStandIn() {
    }

    @SuppressWarnings("unchecked")
    public static Object invoke(String method, Object[] args) {
        String textField;
        if ("queryPromptForString".equals(method)) {
            textField = "name";
        } else if ("queryPromptContent".equals(method)) {
            textField = "content";
        } else if ("getContent".equals(method)) {
            MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
            DynamicObject[] rows = MServiceSupport.load(PROMPT_ENTITY, new QFilter("id", "=", MServiceSupport.toLong(args[0])));
            return rows.length == 0 ? null : rows[0].getString("content");
        } else {
            throw MServiceSupport.unknown(APP, SERVICE, method);
        }
        if (args != null && args.length == 3) {
            return new ArrayList<>(prompts((String) args[0], (String) args[1], textField));
        }
        MServiceSupport.checkArgs(APP, SERVICE, method, args, 2);
        Map<String, Set<String>> fieldIdsMapping = (Map<String, Set<String>>) args[0];
        Map<String, Map<String, Set<String>>> result = new HashMap<>();
        for (Map.Entry<String, Set<String>> entry : fieldIdsMapping.entrySet()) {
            Map<String, Set<String>> byField = new HashMap<>();
            for (String field : entry.getValue()) {
                Set<String> texts = prompts(entry.getKey(), field, textField);
                if (!texts.isEmpty()) {
                    byField.put(field, texts);
                }
            }
            result.put(entry.getKey(), byField);
        }
        return result;
    }

    private static Set<String> prompts(String entity, String field, String textField) {
        Set<String> texts = new LinkedHashSet<>();
        for (DynamicObject row : MServiceSupport.load(PROMPT_ENTITY, new QFilter("entity", "=", entity),
                new QFilter("field", "=", field))) {
            String text = row.getString(textField);
            if (text != null && !text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }
}
