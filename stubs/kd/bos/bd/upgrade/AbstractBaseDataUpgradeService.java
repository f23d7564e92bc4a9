// Stand-in for the platform class kd.bos.bd.upgrade.AbstractBaseDataUpgradeService: upgrade step that assigns preset base data to the organisation that creates and uses it.
package kd.bos.bd.upgrade;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractBaseDataUpgradeService implements IUpgradeService {

    public abstract String getEntityName(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract String getBaseDataTableName(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract Map<Long, Long> getPresetOrgUseRangData();

    public abstract boolean isTreeType();

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return afterExecuteSqlWithResult(dbKey, getEntityName(ver, iteration, dbKey, sqlFileName),
                getBaseDataTableName(ver, iteration, dbKey, sqlFileName), getPresetOrgUseRangData(), isTreeType());
    }

    // sets createorg/useorg of each preset row (data id -> org id) found in the store, and registers its use in <table>_U
    public UpgradeResult afterExecuteSqlWithResult(String dbKey, String entityName, String tableName,
                                                   Map<Long, Long> dataOrgMap, boolean treeType) {
        UpgradeResult result = new UpgradeResult();
        if (entityName == null || dataOrgMap == null || dataOrgMap.isEmpty()) {
            result.setSuccess(true);
            result.setLog("no preset data to assign");
            return result;
        }
        try {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
            DynamicObject[] rows = helper.loadDynamicObjectArray(dataOrgMap.keySet().toArray());
            int count = 0;
            if (rows != null) {
                for (DynamicObject row : rows) {
                    Long orgId = dataOrgMap.get(row.getLong("id"));
                    if (orgId != null) {
                        row.set("createorg", orgId);
                        row.set("useorg", orgId);
                        count++;
                    }
                }
                helper.save(rows);
            }
            if (tableName != null) {
                // the use registration (<table>_U) of each preset row of the table gets its organisation
                for (Map.Entry<Long, Long> e : dataOrgMap.entrySet()) {
                    Object[] pair = new Object[]{e.getKey(), e.getValue()};
                    DB.execute(DBRoute.of(dbKey), "DELETE FROM " + tableName + "_U WHERE FDATAID = ? AND FUSEORGID = ?", pair);
                    DB.execute(DBRoute.of(dbKey), "INSERT INTO " + tableName + "_U (FDATAID, FUSEORGID) VALUES (?, ?)", pair);
                    count++;
                }
            }
            result.setSuccess(true);
            result.setLog(entityName + "(" + tableName + "): " + count + " preset rows assigned");
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setEl("error");
            result.setErrorInfo(e.getMessage());
        }
        return result;
    }
}
