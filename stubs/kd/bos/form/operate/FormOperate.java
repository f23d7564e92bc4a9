// Stand-in for the platform class kd.bos.form.operate.FormOperate: an operation of a form with the permission item it checks.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {

    private final String permissionItemId;
    private boolean needSelectData;

    public FormOperate(String entityId, String operateKey, String operateName, String permissionItemId) {
        super(entityId, operateKey, operateName);
        this.permissionItemId = permissionItemId;
        this.needSelectData = !"new".equals(operateKey) && !"save".equals(operateKey);
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public boolean needSelectData() {
        return needSelectData;
    }

    public void setNeedSelectData(boolean needSelectData) {
        this.needSelectData = needSelectData;
    }
}
