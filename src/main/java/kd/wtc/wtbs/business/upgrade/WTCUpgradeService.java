/*
 * Runs a subclass's upgrade step after upgrade SQL has executed and turns its outcome into an
 * UpgradeResult. The optional pre-step runs first, outside any transaction. The abstract
 * upgradeAction then runs inside a required transaction, which is rolled back if it throws.
 * isDeploy and addDeploy let subclasses look up and record SQL file names in a checklist table on
 * the "wtc" route.
 */
package kd.wtc.wtbs.business.upgrade;

import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * 升级服务基类
 */
public abstract class WTCUpgradeService implements IUpgradeService {

    private static final Log LOG = LogFactory.getLog(WTCUpgradeService.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        LOG.info("Start WTCUpgradeService, ver: {}, iteration: {}, dbKey: {}, sqlFileName: {}", ver, iteration, dbKey, sqlFileName);
        UpgradeResult result = new UpgradeResult();
        boolean flag = true;
        // Runs before the transaction opens, and its exceptions are not caught here, so they reach
        // the caller instead of producing a failed result.
        beforeUpgradeAction(ver, iteration, dbKey, sqlFileName);
        TXHandle required = TX.required();
        try {
            upgradeAction(ver, iteration, dbKey, sqlFileName);
        } catch (Exception exp) {
            LOG.error("WTCUpgradeService exception:", exp);
            result.setErrorInfo(exp.getMessage());
            // Marking rollback before close in the finally block discards whatever upgradeAction
            // wrote.
            required.markRollback();
            flag = false;
        } finally {
            required.close();
        }
        LOG.info("End Start WTCUpgradeService");
        // The level is "warning" whether the step succeeds or fails; only the log text and success
        // flag differ.
        result.setEl("warning");
        if (flag) {
            result.setLog("WTCUpgradeService Success");
        } else {
            result.setLog("WTCUpgradeService Fail");
        }
        result.setSuccess(flag);
        return result;
    }

    protected boolean isDeploy(String sqlFileName) {
        DataSet dataSet = null;
        try {
            DBRoute dbRoute = new DBRoute("wtc");
            String sql = "select fnumber from  t_wtbs_upgradechecklist where  fnumber = ?;";
            dataSet = HRDBUtil.queryDataSet("WTCUpgradeService", dbRoute, sql, new Object[]{sqlFileName});
            // No matching row means the file name has not been recorded.
            if (dataSet.isEmpty()) {
                return false;
            }
            int count = dataSet.count("fnumber", true);
            return  count != 0;
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }

    }

    /**
     * Stores the file name with the current time and does not consult isDeploy itself.
     */
    protected void addDeploy(String sqlFileName){
        DBRoute dbRoute = new DBRoute("wtc");
        String sql = "INSERT INTO t_wtbs_upgradechecklist(FEXCUTEDATE,FNUMBER) VALUES (?,?);";
        HRDBUtil.execute(dbRoute, sql,new Object[]{new Date(),sqlFileName});
    }

    /**
     * Empty by default; subclasses override it to act before the transactional step.
     */
    public void beforeUpgradeAction(String ver, String iteration, String dbKey, String sqlFileName){

    }

    /**
     * 升级接口
     */
    public abstract void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName);
}
