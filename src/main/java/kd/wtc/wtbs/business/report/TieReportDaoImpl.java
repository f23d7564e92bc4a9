/*
 * Saves a calculation report by passing the whole request to the report utility, but only when the
 * request carries a report node; otherwise save does nothing.
 */
package kd.wtc.wtbs.business.report;

import kd.wtc.wtbs.business.report.calreport.ReportNode;
import kd.wtc.wtbs.business.util.TieCalReportUtil;

public class TieReportDaoImpl implements TieReportDao {

    @Override
    public void save(TieReportSaveRequest reportSaveRequest) {
        ReportNode reportNode = reportSaveRequest.getReportNode();
        if (null != reportNode){
            TieCalReportUtil.saveCalculateReport(reportSaveRequest);
        }
    }
}
