/*
 * Fetches one wtbs_taskreportex row by id and returns its labelinfo_tag text, returning an empty
 * string rather than null when no row has that id.
 */
package kd.wtc.wtbs.business.calreport;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.wtes.common.calreport.CalculateReportConstants;

public class CalReportService implements CalculateReportConstants {

    public static String queryLabelOne(Long fid) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_taskreportex");
        QFilter qFilter = new QFilter("id", "=", fid);
        DynamicObject dynamicObject = serviceHelper.queryOne("id ,labelinfo_tag ,labelinfo", new QFilter[]{qFilter});
        // Of the three fields queried, only labelinfo_tag is returned.
        return null == dynamicObject ? "" : dynamicObject.getString("labelinfo_tag");
    }
}
