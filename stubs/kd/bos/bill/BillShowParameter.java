// Stand-in for the platform class kd.bos.bill.BillShowParameter: the show parameters of a bill form (which bill, in which status).
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private Object pkId;
    private BillOperationStatus billStatus;
    private String permissionEntityId;
    private boolean enableUserReentrant;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    public String getPermissionEntityId() {
        return permissionEntityId;
    }

    public void setPermissionEntityId(String permissionEntityId) {
        this.permissionEntityId = permissionEntityId;
    }

    public boolean isEnableUserReentrant() {
        return enableUserReentrant;
    }

    public void setEnableUserReentrant(boolean enableUserReentrant) {
        this.enableUserReentrant = enableUserReentrant;
    }
}
