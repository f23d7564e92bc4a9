// Stand-in for the platform class kd.bos.list.BillList: the bill list control of a list view; clears the view's selection and counts refreshes.
package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {

    private final String entityId;
    private int refreshCount;

    public BillList(String key, String entityId) {
        super(key);
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void clearSelection() {
        if (getView() instanceof ListView) {
            ((ListView) getView()).clearSelection();
        }
    }

    /**
     * Only counts calls here, unlike the platform's list, which reloads its rows.
     */
    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
