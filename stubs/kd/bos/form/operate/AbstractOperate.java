// Stand-in for the platform class kd.bos.form.operate.AbstractOperate: an operation of a form (key, name, entity, option).
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractOperate {

    private final String entityId;
    private final String operateKey;
    private final LocaleString operateName;
    private final OperateOption option = OperateOption.create();

    protected AbstractOperate(String entityId, String operateKey, String operateName) {
        this.entityId = entityId;
        this.operateKey = operateKey;
        this.operateName = new LocaleString(operateName);
    }

    public String getEntityId() {
        return entityId;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public LocaleString getOperateName() {
        return operateName;
    }

    public OperateOption getOption() {
        return option;
    }
}
