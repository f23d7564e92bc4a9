// Stand-in for the platform class kd.hr.hbp.business.domain.util.HisModelEditAuditTool: tells whether editing a history-model bill goes through audit.
package kd.hr.hbp.business.domain.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public final class HisModelEditAuditTool {

    private HisModelEditAuditTool() {
    }

    /** An edit needs audit when the bill's entity carries an audit status field ("status"). */
    public static boolean getNeedAuditForBillEdit(IDataModel model, IFormView view) {
        DynamicObject data = model == null ? null : model.getDataEntity();
        return data != null && data.containsProperty("status");
    }
}
