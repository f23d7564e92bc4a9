// Stand-in for the platform class kd.bos.mvc.bill.BillView: the view of a bill form, recording what the code does to it.
package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {

    public BillView(BillShowParameter parameter) {
        super(parameter);
    }

    public BillView(BillShowParameter parameter, DynamicObject dataEntity) {
        super(parameter, dataEntity);
    }
}
