// Stand-in for the platform class kd.bos.servicehelper.MetadataServiceHelper: the entity type of a name.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.impl.MemStore;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entity) {
        return MemStore.get().type(entity);
    }
}
