// Stand-in for the platform class kd.bos.entity.datamodel.IDataModel: the data of a form (head fields, entry rows), read and written by property name.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    Object getValue(String propName);

    Object getValue(String propName, int rowIndex);

    void setValue(String propName, Object value);

    void setValue(String propName, Object value, int rowIndex);

    void setValue(String propName, Object value, int rowIndex, int parentRowIndex);

    DynamicObjectCollection getEntryEntity(String entryName);

    int getEntryRowCount(String entryName);

    int createNewEntryRow(String entryName);

    int[] batchCreateNewEntryRow(String entryName, int rowCount);

    void setEntryCurrentRowIndex(String entryName, int rowIndex);

    int getEntryCurrentRowIndex(String entryName);
}
