// Stand-in for the platform class kd.bos.dataentity.serialization.DcJsonSerializer: turns a data object into a map (entries as lists of maps, references as maps).
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Copies the value map, with entries as lists of row maps and references as nested maps; the
 * binder and option are never read, so nothing is filtered.
 */
public class DcJsonSerializer {

    private final DynamicObjectSerializationBinder binder;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public Map<String, Object> serializeToMap(DynamicObject object, Object option) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : object.getValueMap().entrySet()) {
            map.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    private Object toPlain(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(serializeToMap(row, null));
            }
            return rows;
        }
        if (value instanceof DynamicObject) {
            return serializeToMap((DynamicObject) value, null);
        }
        return value;
    }
}
