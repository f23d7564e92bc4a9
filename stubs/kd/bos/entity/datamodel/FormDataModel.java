// Stand-in for the platform class kd.bos.entity.datamodel.FormDataModel: a data model over one DynamicObject of the form's entity; entries and sub-entries are its collections, each with a current row.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Reads and writes fields of one data object by finding the owner of each property: a head field
 * goes to the object, and an entry field goes to the current row of the first head entry whose row
 * type declares it. Current rows are kept per entry name in lower case and default to 0.
 * Sub-entries resolve through their parent entry's current row, and the last created entry or last
 * head entry made current serves when no type declares a property.
 */
public class FormDataModel implements IDataModel {

    private final DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private String currentParentEntry;
    private String lastCreatedEntry;

    public FormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        // includeEntry is ignored, and the same object is always returned.
        return dataEntity;
    }

    @Override
    public Object getValue(String propName) {
        return currentOwner(propName).get(propName);
    }

    @Override
    public Object getValue(String propName, int rowIndex) {
        return entryOf(propName).get(rowIndex).get(propName);
    }

    @Override
    public void setValue(String propName, Object value) {
        currentOwner(propName).set(propName, value);
    }

    @Override
    public void setValue(String propName, Object value, int rowIndex) {
        entryOf(propName).get(rowIndex).set(propName, value);
    }

    @Override
    public void setValue(String propName, Object value, int rowIndex, int parentRowIndex) {
        // Uses the first head entry whose row at parentRowIndex holds a sub-entry declaring the
        // property; otherwise it uses the parent of the last created entry, or the head entry last
        // made current.
        String parent = lastCreatedEntry == null ? currentParentEntry : parentEntryOf(lastCreatedEntry);
        for (String entry : headEntries()) {
            DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entry);
            if (parentRowIndex < rows.size() && subEntryOf(rows.get(parentRowIndex), propName) != null) {
                parent = entry;
                break;
            }
        }
        DynamicObject parentRow = dataEntity.getDynamicObjectCollection(parent).get(parentRowIndex);
        DynamicObjectCollection sub = subEntryOf(parentRow, propName);
        if (sub == null) {
            sub = parentRow.getDynamicObjectCollection(lastCreatedEntry);
        }
        sub.get(rowIndex).set(propName, value);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        if (isHeadEntry(entryName)) {
            return dataEntity.getDynamicObjectCollection(entryName);
        }
        String parent = parentEntryOf(entryName);
        DynamicObjectCollection parentRows = dataEntity.getDynamicObjectCollection(parent);
        return parentRows.get(getEntryCurrentRowIndex(parent)).getDynamicObjectCollection(entryName);
    }

    @Override
    public int getEntryRowCount(String entryName) {
        return getEntryEntity(entryName).size();
    }

    @Override
    public int createNewEntryRow(String entryName) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        rows.add(new DynamicObject(rows.getDynamicObjectType()));
        int index = rows.size() - 1;
        lastCreatedEntry = entryName;
        currentRows.put(entryName.toLowerCase(), index);
        return index;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryName, int rowCount) {
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            indexes[i] = createNewEntryRow(entryName);
        }
        return indexes;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryName, int rowIndex) {
        currentRows.put(entryName.toLowerCase(), rowIndex);
        if (isHeadEntry(entryName)) {
            currentParentEntry = entryName;
        }
    }

    @Override
    public int getEntryCurrentRowIndex(String entryName) {
        Integer index = currentRows.get(entryName.toLowerCase());
        return index == null ? 0 : index;
    }

    private boolean isHeadEntry(String entryName) {
        if (dataEntity.getDataEntityType().getProperties().containsKey(entryName)) {
            return true;
        }
        String parent = parentEntryOf(entryName);
        return parent == null || parent.equalsIgnoreCase(entryName);
    }

    private String parentEntryOf(String subEntryName) {
        for (String entry : headEntries()) {
            DynamicObjectType itemType = dataEntity.getDynamicObjectCollection(entry).getDynamicObjectType();
            if (itemType != null && itemType.getProperties().containsKey(subEntryName)) {
                return entry;
            }
        }
        return currentParentEntry;
    }

    private List<String> headEntries() {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            if (dataEntity.get(property.getName()) instanceof DynamicObjectCollection) {
                names.add(property.getName());
            }
        }
        return names;
    }

    private DynamicObject currentOwner(String propName) {
        if (dataEntity.getDataEntityType().getProperties().containsKey(propName)) {
            return dataEntity;
        }
        for (String entry : headEntries()) {
            DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entry);
            int row = getEntryCurrentRowIndex(entry);
            if (row < rows.size() && rows.getDynamicObjectType() != null
                    && rows.getDynamicObjectType().getProperties().containsKey(propName)) {
                return rows.get(row);
            }
        }
        return dataEntity;
    }

    private DynamicObjectCollection entryOf(String propName) {
        for (String entry : headEntries()) {
            DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entry);
            if (rows.getDynamicObjectType() != null && rows.getDynamicObjectType().getProperties().containsKey(propName)) {
                return rows;
            }
            if (!rows.isEmpty()) {
                DynamicObjectCollection sub = subEntryOf(rows.get(getEntryCurrentRowIndex(entry)), propName);
                if (sub != null) {
                    return sub;
                }
            }
        }
        return getEntryEntity(lastCreatedEntry);
    }

    private static DynamicObjectCollection subEntryOf(DynamicObject row, String propName) {
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            Object value = row.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectType itemType = ((DynamicObjectCollection) value).getDynamicObjectType();
                if (itemType != null && itemType.getProperties().containsKey(propName)) {
                    return (DynamicObjectCollection) value;
                }
            }
        }
        return null;
    }
}
