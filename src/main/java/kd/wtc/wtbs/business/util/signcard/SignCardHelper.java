/*
 * Finds, for each given attendance person, the earliest punch point recorded on one day. It looks
 * in both the multi-punch and the single-punch card records, and persons with no usable punch do
 * not appear in the result.
 */
package kd.wtc.wtbs.business.util.signcard;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 功能说明：签卡公用类
 */
public class SignCardHelper {

    /**
     * Holds only static helpers, so no instances are created.
     */
    private SignCardHelper() {
    }

    /**
     * 根据当前人员和补卡日期获取第一条打卡点
     *
     */
    public static Map<Long, Date> getFirstSignPoint(Set<Long> attPeronIds, Date date) {
        // An empty person set or a null date returns an empty map that the caller can still
        // modify.
        if (CollectionUtils.isEmpty(attPeronIds)
                || null == date) {
            return new HashMap<>(2);
        }
        //过滤日期
        Date start = WTCDateUtils.getZeroDate(date);
        // The query window runs from the start of the day to the last moment of that same day, and
        // shift dates are compared inclusively against it.
        Date end = WTCDateUtils.getDayLastDate(date);
        //key:人员id
        Map<Long, Date> result = new HashMap<>(attPeronIds.size());
        // The same three filters are shared by both card queries, so both use the same day and
        // person scope.
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("shiftdate", ">=", start);
        qFilters[1] = new QFilter("shiftdate", "<=", end);
        qFilters[2] = new QFilter("attperson", "in", attPeronIds);

        HRBaseServiceHelper multiCardHelper = new HRBaseServiceHelper("wtpm_multicard");
        HRBaseServiceHelper onceCardHelper = new HRBaseServiceHelper("wtpm_oncecard");
        // Multi-card records are loaded whole because their entry rows are needed, while
        // single-card records only query the person id and the punch point.
        DynamicObject[] multiData = multiCardHelper.loadDynamicObjectArray(qFilters);
        DynamicObject[] onceData = onceCardHelper.query("attperson.id,oncepoint", qFilters);
        boolean noData = (null == multiData || multiData.length == 0) && (null == onceData || onceData.length == 0);
        if (noData) {
            return result;
        }
        //取第一条打卡点(只是打卡点的时间是排序好的)
        for (DynamicObject multi : multiData) {
            DynamicObjectCollection multiCardEntry = multi.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : multiCardEntry) {
                if(null != entry.getDate("effectivepoint")){
                    result.put(multi.getLong("attperson.id"), entry.getDate("effectivepoint"));
                    break;
                }
            }
        }
        // This loop runs after the multi-card loop, so a person who has both kinds of record ends
        // up with the single-card point.
        for (DynamicObject once : onceData) {
            if(null != once.getDate("oncepoint")) {
                result.put(once.getLong("attperson.id"), once.getDate("oncepoint"));
            }
        }

        return result;

    }
}
