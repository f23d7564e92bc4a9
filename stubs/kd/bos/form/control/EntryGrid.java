// Stand-in for the platform class kd.bos.form.control.EntryGrid: an entry grid showing the rows of the entry of the same key in the view's model.
package kd.bos.form.control;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryGrid extends Control {

    public EntryGrid(String key) {
        super(key);
    }

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }
}
