// Stand-in for the platform class kd.bos.entity.EntityMetadataCache: entity types, their operations and permission items, by entity name.
package kd.bos.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.impl.MemStore;

public class EntityMetadataCache {

    private static final Map<String, Map<String, Map<String, Object>>> OPERATES = new HashMap<>();

    private static final Map<String, Set<String>> PERMISSION_ITEMS = new HashMap<>();

    public static MainEntityType getDataEntityType(String entity) {
        return MemStore.get().type(entity);
    }

    public static PermissionControlType getPermissionControlType(String entity) {
        return getDataEntityType(entity).getPermissionControlType();
    }

    /** The permission items declared for the entity (none unless the host part declares them). */
    public static synchronized Set<String> getPermissionItems(String entity) {
        Set<String> items = PERMISSION_ITEMS.get(entity);
        return items == null ? new HashSet<String>() : new HashSet<>(items);
    }

    public static synchronized void setPermissionItems(String entity, Set<String> items) {
        PERMISSION_ITEMS.put(entity, new HashSet<>(items));
    }

    /** The operation as declared by the host part; otherwise one whose key and name are the operation key. */
    public static synchronized Map<String, Object> getDataEntityOperate(String entity, String operateKey) {
        Map<String, Map<String, Object>> operates = OPERATES.get(entity);
        Map<String, Object> operate = operates == null ? null : operates.get(operateKey);
        if (operate != null) {
            return new HashMap<>(operate);
        }
        Map<String, Object> result = new HashMap<>();
        Map<String, String> name = new HashMap<>();
        name.put("zh_CN", operateKey);
        result.put("key", operateKey);
        result.put("name", name);
        return result;
    }

    public static synchronized void setDataEntityOperate(String entity, String operateKey, Map<String, Object> operate) {
        Map<String, Map<String, Object>> operates = OPERATES.get(entity);
        if (operates == null) {
            operates = new HashMap<>();
            OPERATES.put(entity, operates);
        }
        operates.put(operateKey, new HashMap<>(operate));
    }
}
