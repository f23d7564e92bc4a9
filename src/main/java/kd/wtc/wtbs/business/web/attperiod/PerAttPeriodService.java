/*
 * Kept as a deprecated static entry point. It hands report generation to the singleton
 * PerAttPeriodQueryServiceImpl, passing the file query function, query parameters, date range and
 * period creation time through unchanged and returning its result.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriodReport;

/**
 * 考勤期间档案service
 */
@Deprecated
public class PerAttPeriodService {

    public static List<PerAttPeriodReport> getPerAttPeriodReport(Function<AttFileQueryParam, List<DynamicObject>> function, AttFileQueryParam fileQueryParam, Date startDate, Date endDate, Date attPeriodCreatTime){
        PerAttPeriodQueryServiceImpl instance = PerAttPeriodQueryServiceImpl.getInstance();
        return instance.getPerAttPeriodReport(function, fileQueryParam, startDate, endDate, attPeriodCreatTime);
    }

}
