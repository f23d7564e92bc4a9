/*
 * Runs one upgrade per OrgBdUpgradeParam on a shared eight-thread pool and folds the outcomes into
 * a single UpgradeResult. Each job first reads fid and fcreateorgid from the parameter's table for
 * the ids in its data map. It then replaces the map with those rows and only afterwards calls the
 * caller's function; jobs whose ids match no row succeed without calling it. getUpgradeResult
 * waits for every job before deciding.
 */
package kd.wtc.wtbs.business.upgrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class OrgUpgradeHelper {

    private static final Log logger = LogFactory.getLog(OrgUpgradeHelper.class);

    /**
     * Static and shared by all calls, so concurrent upgrades queue on the same eight threads.
     */
    private static final ExecutorService ORG_UPGRADE_EXECUTOR_SERVICE = ThreadPools
        .newExecutorService("OrgBdDataUpgradeService", 8);

    public static UpgradeResult getUpgradeResult(String dbKey, List<OrgBdUpgradeParam> list, Function<OrgBdUpgradeParam, UpgradeResult> function) {
        boolean isFail = false;
        UpgradeResult resultFail = null;
        UpgradeResult resultSuccess = null;

        // 处理组织数据的升级
        CompletionService<UpgradeResult> completionService = new ExecutorCompletionService<>(ORG_UPGRADE_EXECUTOR_SERVICE);
        List<Future<UpgradeResult>> futureList = Lists.newArrayListWithExpectedSize(list.size());
        for (OrgBdUpgradeParam bdUpgradeParam : list) {
            Callable<UpgradeResult> callable = () -> doUpgrade(dbKey, bdUpgradeParam, function);
            Future<UpgradeResult> future = completionService.submit(callable);
            futureList.add(future);
        }

        // Futures are awaited in submission order, not completion order; a job that threw, or an
        // interrupted wait, yields null and is counted as a failure.
        for (Future<UpgradeResult> future : futureList) {
            UpgradeResult result = null;
            try {
                result = future.get();
            } catch (InterruptedException | ExecutionException e) {
                logger.error("future get error", e);
            }

            if (result != null) {
                if (result.isSuccess()) {
                    resultSuccess = result;
                } else {
                    isFail = true;
                    resultFail = result;
                }
            } else {
                isFail = true;
                resultFail = result(false, "error", "has error,please check log");
            }
        }

        // Any failure wins and the last failing result is returned; otherwise the last success is
        // returned, so an empty list returns null.
        if (isFail) {
            return resultFail;
        } else {
            return resultSuccess;
        }
    }

    private static UpgradeResult doUpgrade(String dbKey, OrgBdUpgradeParam bdUpgradeParam, Function<OrgBdUpgradeParam, UpgradeResult> function) {
        Map<Long, Long> map = getCreateOrgAndCheck(bdUpgradeParam.getDataOrgMap(), bdUpgradeParam.getTableName(), dbKey);
        // Empty when no ids match rows or when the query failed; both cases report success without
        // calling function.
        if (map.isEmpty()) {
            return result(true, "success", null);
        }
        bdUpgradeParam.setDataOrgMap(map);

        return function.apply(bdUpgradeParam);
    }

    private static Map<Long, Long> getCreateOrgAndCheck(Map<Long, Long> dataOrgMap, String tableName, String dbKey) {
        DBRoute dbRoute = new DBRoute(dbKey);
        List<String> strList = new ArrayList<>(dataOrgMap.size());
        // One ? placeholder per key, e.g. three keys give three placeholders, bound from
        // keySet().toArray() over the same set.
        dataOrgMap.keySet().forEach(key -> strList.add("?"));
        String inStr = "(" + String.join(",", strList) + ");";

        String sql = "select fid,fcreateorgid from  " + tableName + " where  fid in " + inStr;
        DataSet dataSet = null;

        // The query runs in a new transaction; the finally block closes the DataSet on every
        // return path once it has been obtained.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                dataSet = HRDBUtil.queryDataSet("getCreateOrgAndCheck", dbRoute, sql, dataOrgMap.keySet().toArray());
            } catch (Exception ex) {
                logger.warn("getCreateOrgAndCheck error", ex);
                // Query errors are logged as warnings and treated as no matching rows.
                return Collections.EMPTY_MAP;
            }
            if (dataSet.isEmpty()) {
                return Collections.EMPTY_MAP;
            }
            Iterator<Row> iterator = dataSet.iterator();
            Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(16);
            while (iterator.hasNext()) {
                Row row = iterator.next();
                Long fid = row.getLong("fid");
                Long fcreateorgid = row.getLong("fcreateorgid");
                // Values are the table's fcreateorgid, not the organisation ids originally passed
                // in; a later row with the same fid overwrites an earlier one.
                resultMap.put(fid, fcreateorgid);
            }
            return resultMap;
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    private static UpgradeResult result(boolean success, String el, String errorInfo) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(success);
        result.setEl(el);
        // Blank error text leaves errorInfo unset.
        if (StringUtils.isNotBlank(errorInfo)) {
            result.setErrorInfo(errorInfo);
        }
        return result;
    }
}
