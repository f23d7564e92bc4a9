/*
 * Holds the inputs for upgrading one organisation-based entity: its database key, entity name,
 * table name, a map of data ids to organisation ids and a tree-type flag.
 */
package kd.wtc.wtbs.business.upgrade;

import java.util.HashMap;
import java.util.Map;

public class OrgBdUpgradeParam {

    String dbKey;
    private String entity;
    private String tableName;
    private Map<Long, Long> dataOrgMap = new HashMap<>(4);
    private boolean isTreeType;

    public OrgBdUpgradeParam(String dbKey, String entity, String tableName, Map<Long, Long> dataOrgMap, boolean isTreeType) {
        this.dbKey = dbKey;
        this.entity = entity;
        this.tableName = tableName;
        this.dataOrgMap = dataOrgMap;
        this.isTreeType = isTreeType;
    }

    public String getEntity() {
        return entity;
    }

    public String getTableName() {
        return tableName;
    }

    public Map<Long, Long> getDataOrgMap() {
        return dataOrgMap;
    }


    /**
     * OrgUpgradeHelper replaces the map here with the fid-to-fcreateorgid pairs read from the
     * table before handing the parameter to the upgrade function.
     */
    public void setDataOrgMap(Map<Long, Long> dataOrgMap) {
        this.dataOrgMap = dataOrgMap;
    }

    public boolean isTreeType() {
        return isTreeType;
    }

    public String getDbKey() {
        return dbKey;
    }
}
