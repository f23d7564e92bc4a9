// Stand-in for the platform class kd.bos.mvc.list.ListView: the view of a list form with its bill list control and selected rows.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentSelectedRow;

    public ListView(ListShowParameter parameter) {
        super(parameter);
        addControl(new BillList("billlistap", parameter.getBillFormId()));
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRow;
    }

    /** Selects rows as a user would; the last one becomes the current row. */
    public void select(ListSelectedRow... rows) {
        for (ListSelectedRow row : rows) {
            selectedRows.add(row);
            currentSelectedRow = row;
        }
    }

    public void clearSelection() {
        selectedRows.clear();
        currentSelectedRow = null;
    }
}
