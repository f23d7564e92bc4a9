// Stand-in for the platform class kd.hr.hbp.business.servicehelper.QueryEntityServiceHelper: maps a query entity to the entity it reads.
package kd.hr.hbp.business.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.impl.MemStore;

public class QueryEntityServiceHelper {

    /** The stored entity behind a query entity; any other entity is its own. */
    public static String getDataEntityNumber(String entity) {
        MainEntityType type = MemStore.get().type(entity);
        return type instanceof QueryEntityType ? ((QueryEntityType) type).getEntityName() : entity;
    }
}
