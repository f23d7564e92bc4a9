/*
 * Reads the wtbs_taskpara row for one category once, in the constructor, and answers every
 * report-task setting from that cached row. Each getter reads the same cached DynamicObject. When
 * no row matched, each getter returns a fixed default instead: disabled, concurrency control on,
 * no sorting, a 100-line limit, timeout 5, 3 retries and level "info". Timeout and retry count
 * also fall back to their defaults when the stored value is zero or negative.
 */
package kd.wtc.wtbs.business.calreport;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.report.calreport.TieReportLevel;

/**
 * 核算报表任务参数
 */
public class CalReportParaHolder {
    /**
     * Null when no row matches the category, and never reloaded, so a holder keeps the settings
     * read at construction.
     */
    private DynamicObject reportParaDy;

    public CalReportParaHolder(String category) {
        init(category);
    }

    private void init(String category) {
        reportParaDy = getReportParaDy(category);
    }

    private DynamicObject getReportParaDy(String category) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_taskpara");
        QFilter qFilter = new QFilter("category", "=", category);
        // Selects just the seven fields that the getters below read.
        return serviceHelper.queryOne("genreport,costsort,level,linelimit,concurrencyctrl,timeout,retrytimes", new QFilter[]{qFilter});
    }

    /**
     * 核算报表任务不启用
     */
    public boolean isDisable() {
        // Exact negation of isEnable, so a missing row counts as disabled.
        return !isEnable();
    }

    /**
     * 核算报表任务启用
     */
    public boolean isEnable() {
        DynamicObject reportPara = reportParaDy;
        if (null == reportPara) {
            return false;
        }
        return reportPara.getBoolean("genreport");
    }
    
    /**
     *是否启用核算报表并发控制
     */
    public boolean isEnableTaskConcurrencyCtrl() {
        DynamicObject reportPara = reportParaDy;
        if (null == reportPara) {
            // Unlike the other flags, a missing row defaults to true here, which leaves
            // concurrency control on.
            return true;
        }
        return reportPara.getBoolean("concurrencyctrl");
    }


    /**
     * 核算报表任务需要将汇总数据排序
     */
    public boolean isSort() {
        DynamicObject reportPara = reportParaDy;
        if (null == reportPara) {
            return false;
        }
        return reportPara.getBoolean("costsort");
    }


    /**
     * 核算报表最大条数
     */
    public int getReportLineLimit() {
        DynamicObject reportPara = reportParaDy;
        if (null == reportPara) {
            return 100;
        }
        // Unlike timeout and retries, a stored zero or negative limit is returned unchanged; only
        // a missing row yields 100.
        return reportPara.getInt("linelimit");
    }
    /**
     * 获取核算报表超时
     */
    public int getTimeOut() {
        DynamicObject reportPara = reportParaDy;
        if (null == reportPara) {
            return 5;
        }
        int timeout = reportPara.getInt("timeout");
        // For example, a stored 0 or -2 becomes 5, while a stored 12 stays 12.
        timeout = timeout <= 0 ? 5 : timeout;
        return timeout;
    }
    
    /**
     * 获取核算报表重试次数
     */
    public int getRetryTimes() {
        DynamicObject reportPara = reportParaDy;
        if (null == reportPara) {
            return 3;
        }
        int retryTimes = reportPara.getInt("retrytimes");
        // Same fallback rule as the timeout: a stored 0 gives 3 retries, while a stored 4 stays 4.
        retryTimes = retryTimes <= 0 ? 3 : retryTimes;
        return retryTimes;
    }


    /**
     * 核算报表日志等级 DEBUG日志等级
     */
    public boolean isDebug() {
        return getLevel() == TieReportLevel.DEBUG;
    }

    /**
     * 核算报表日志等级
     */
    public TieReportLevel getLevel() {
        DynamicObject reportPara = reportParaDy;
        String level;
        if (null == reportPara) {
            level = "info";
        } else {
            level = reportPara.getString("level");
        }
        // With no row the level string is "info"; otherwise the stored text is passed to
        // TieReportLevel.of as it is.
        return TieReportLevel.of(level);
    }
}
