// Stand-in for the platform class kd.wtc.wtes.mservice.IShiftSplitService: splits an overtime span against the shift's working span.
package kd.wtc.wtes.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.servicehelper.mservice.MServiceSupport;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.TimeIntervalResult;

/**
 * The overtime span [otStartDate, otEndDate] (an open side takes the shift's side) is cut at the shift's start and end:
 * the part before the shift has time-bucket position "1", the part inside "2", the part after "3"; the shift time-bucket
 * property is "1" inside the working span and "2" outside it.
 */
public final class ShiftSplitServiceStandIn {

    private static final String APP = "wtes";
    private static final String SERVICE = "IShiftSplitService";

    public static final String POSITION_BEFORE_SHIFT = "1";
    public static final String POSITION_IN_SHIFT = "2";
    public static final String POSITION_AFTER_SHIFT = "3";
    public static final String PROPERTY_WORK_TIME = "1";
    public static final String PROPERTY_NON_WORK_TIME = "2";

    private ShiftSplitServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        if ("shiftSplitSimple".equals(method)) {
            MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
            return shiftSplitSimple((TimeInterval) args[0]);
        }
        throw MServiceSupport.unknown(APP, SERVICE, method);
    }

    private static List<TimeIntervalResult> shiftSplitSimple(TimeInterval interval) {
        Date shiftStart = interval.getStartDate();
        Date shiftEnd = interval.getEndDate();
        Date otStart = interval.getOtStartDate() != null ? interval.getOtStartDate() : shiftStart;
        Date otEnd = interval.getOtEndDate() != null ? interval.getOtEndDate() : shiftEnd;
        List<TimeIntervalResult> results = new ArrayList<>(3);
        add(results, interval, otStart, min(otEnd, shiftStart), POSITION_BEFORE_SHIFT, PROPERTY_NON_WORK_TIME);
        add(results, interval, max(otStart, shiftStart), min(otEnd, shiftEnd), POSITION_IN_SHIFT, PROPERTY_WORK_TIME);
        add(results, interval, max(otStart, shiftEnd), otEnd, POSITION_AFTER_SHIFT, PROPERTY_NON_WORK_TIME);
        return results;
    }

    private static void add(List<TimeIntervalResult> results, TimeInterval interval, Date start, Date end,
                            String position, String property) {
        if (start == null || end == null || !start.before(end)) {
            return;
        }
        TimeIntervalResult result = new TimeIntervalResult();
        result.setShiftSpec(interval.getShiftSpec());
        result.setDateType(interval.getDateType());
        result.setDateAttribute(interval.getDateAttribute());
        result.setIntervalStartDate(start);
        result.setIntervalEndDate(end);
        result.setTimeBucketPosition(position);
        result.setShiftTimeBucketProperty(property);
        results.add(result);
    }

    private static Date min(Date a, Date b) {
        return a.before(b) ? a : b;
    }

    private static Date max(Date a, Date b) {
        return a.after(b) ? a : b;
    }
}
