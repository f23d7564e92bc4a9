/*
 * Finds the date range around a base date over which a set of versioned records all stay in
 * effect, so that a history split view can show one range per distinct combination of versions.
 * splitHisBaseSet calls splitHisRuleRange, which calls splitHisPlanRange. Each level narrows the
 * range from the level below with its own version's start and end dates, and returns a one-day
 * range (base date to base date) when a condition string is set or an optional input is absent.
 * getDyEffectDate reads the start/end pair from each record. getBetweenBaseDate sorts all the
 * points and keeps the middle pair, which is the overlap of the ranges.
 */
package kd.wtc.wtbs.business.web.billservice.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.billservice.BillSetSpiltRangeQuery;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 单据设置公共服务
 * 按基准日拆分各版本数据的历史生效区间
 */
public class BillSetCommonService {

    private final static Log Log = LogFactory.getLog(BillSetCommonService.class);


    public static BillSetCommonService getInstance() {
        return INS;
    }

    /**
     * Filled once when the class initialises, from the application context's bean of this type;
     * getInstance hands out this bean rather than creating a new object.
     */
    private static final BillSetCommonService INS = WTCAppContextHelper.getBean(BillSetCommonService.class);

    /**
     * 拆分页面的历史查询
     *
     * 存在自定义限定条件时按基准日一对一展示，否则结合规则范围与基础设置版本的生效区间，取包含基准日的区间。
     * @param query 拆分查询参数
     * @return 包含基准日的区间
     */
    public Tuples.Tuple2<LocalDate, LocalDate> splitHisBaseSet(BillSetSpiltRangeQuery query) {
        // Rejected before any getter is read, so a null query never reaches the split logic.
        if (query == null) {
            Log.warn("BillSetSpiltRangeQuery query cant not be null");
            throw new KDBizException(ResManager.loadKDString("查询参数不能为空。", "BillSetCommonService_0", "wtc-wtbs-business", new Object[0]));
        }
        DynamicObject attFileVersionDy = query.getAttFileVersionDy();
        DynamicObject sideTableDy = query.getSideTableDy();
        DynamicObject planVersionDy = query.getPlanVersionDy();
        String engineCondition = query.getEngineCondition();
        DynamicObject ruleVersionDy = query.getRuleVersionDy();
        String limitCondition = query.getLimitCondition();
        DynamicObject baseSetVersionDy = query.getCalSetVersionDy();
        LocalDate baseDate = query.getBaseDate();
        // Checked before the limit-condition branch because every path returns or validates
        // against the base date.
        if (baseDate == null) {
            Log.warn("BillSetCommonService_getDyEffectDate baseDate cant not be null");
            throw new KDBizException(ResManager.loadKDString("基准日不能为空。", "BillSetCommonService_1", "wtc-wtbs-business", new Object[0]));
        }
        // 存在自定义限定条件时，走基准日模式一对一展示
        if (HRStringUtils.isNotEmpty(limitCondition)) {
            // The limit condition is JSON for an AccessDto. Only a non-empty condition list forces
            // the one-day range; an empty or null list falls through to the normal split.
            AccessDto accessDto = SerializationUtils.fromJsonString(limitCondition, AccessDto.class);
            if (accessDto != null && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
                return new Tuples.Tuple2(baseDate, baseDate);
            }
        }
        // 先按规则范围拆分
        Tuples.Tuple2<LocalDate, LocalDate> ruleRange = splitHisRuleRange(attFileVersionDy, sideTableDy, planVersionDy, engineCondition, ruleVersionDy, baseDate);

        // Four points: the rule range and the base set version's bsed/bsled. If the rule range is
        // the one-day range, sorting gives bsed, base, base, bsled, so the result stays base to
        // base.
        List<LocalDate> splitPoint = new ArrayList<>(10);
        splitPoint.add(ruleRange.item1);
        splitPoint.add(ruleRange.item2);
        // 基础设置版本
        Tuples.Tuple2<Date, Date> dyEffectDate = getDyEffectDate(baseSetVersionDy, "bsed", "bsled");
        // Unlike the rule and plan inputs, a null base set version or one lacking bsed/bsled is
        // not tolerated: getDyEffectDate throws.
        splitPoint.add(WTCDateUtils.toLocalDate(dyEffectDate.item1));
        splitPoint.add(WTCDateUtils.toLocalDate(dyEffectDate.item2));
        return getBetweenBaseDate(splitPoint, baseDate);
    }

    /**
     * 拆分规则版本区间
     * 存在规则引擎条件或规则版本为空时按基准日一对一展示，否则结合排班区间与规则版本的生效区间拆分。
     * @return 包含基准日的区间
     */
    public Tuples.Tuple2<LocalDate, LocalDate> splitHisRuleRange(DynamicObject attFileVersionDy, DynamicObject sideTableDy,
                                                                 DynamicObject planVersionDy, String engineCondition,
                                                                 DynamicObject ruleVersionDy ,LocalDate baseDate ) {
        // 存在规则引擎条件时，走基准日模式一对一展示
        if ( HRStringUtils.isNotEmpty(engineCondition)) {
            // Returned before the plan range is computed, so none of the version objects are read
            // in this case.
            return new Tuples.Tuple2(baseDate, baseDate);
        }
        // 走排班方案.通过方案获取排班方案和排班版本
        Tuples.Tuple2<LocalDate, LocalDate> planRange = splitHisPlanRange(attFileVersionDy,sideTableDy,planVersionDy,baseDate);

        // 规则版本为空，按基准日一对一展示
        if(ruleVersionDy ==null){
            // The plan range above has already been computed and validated, so any exception it
            // raises still surfaces before this null check.
            Log.warn("BillSetCommonService_getDyEffectDate  ruleVersionDy can not be null");
            return new Tuples.Tuple2(baseDate, baseDate);
        }
        // 走规则版本
        Tuples.Tuple2<Date, Date> dyEffectDate = getDyEffectDate(ruleVersionDy, "bsed", "bsled");
        // The rule version pair is merged with the plan range. The result is the later of the two
        // starts and the earlier of the two ends.
        List<LocalDate> splitPoint = new ArrayList<>(10);
        splitPoint.add(WTCDateUtils.toLocalDate(dyEffectDate.item1));
        splitPoint.add(WTCDateUtils.toLocalDate(dyEffectDate.item2));

        splitPoint.add(planRange.item1);
        splitPoint.add(planRange.item2);
        return getBetweenBaseDate(splitPoint, baseDate);
    }

    /**
     * 拆分历史排班
     *
     * @param attFileVersionDy 与基准日进行比较，找出是属于非当前分页  假勤档案
     * @param sideTableDy      排班方案
     * @param planVersionDy    排版方案版本
     * @param baseDate         基准日 localDate
     * @return 包含基准日的区间
     */
    public Tuples.Tuple2<LocalDate, LocalDate> splitHisPlanRange(DynamicObject attFileVersionDy, DynamicObject sideTableDy,
                                                                 DynamicObject planVersionDy, LocalDate baseDate) {
        // Each of the three inputs is optional here: a missing one degrades to the one-day range
        // instead of throwing.
        if (attFileVersionDy == null) {
            Log.warn("BillSetCommonService_getDyEffectDate  attFileVersionDy can not be null");

            return new Tuples.Tuple2(baseDate, baseDate);
        }
        if (sideTableDy == null) {
            Log.warn("BillSetCommonService_getDyEffectDate  sideTableDy can not be null");
            return new Tuples.Tuple2(baseDate, baseDate);
        }
        if (planVersionDy == null) {
            Log.warn("BillSetCommonService_getDyEffectDate  planVersionDy can not be null");
            return new Tuples.Tuple2(baseDate, baseDate);
        }
        // Six points in three start/end pairs. The side table is read through startdate/enddate,
        // while the two version objects use bsed/bsled.
        List<Date> datePoint = new ArrayList<>(10);

        Tuples.Tuple2<Date, Date> dyEffectDate = getDyEffectDate(attFileVersionDy, "bsed", "bsled");

        datePoint.add(dyEffectDate.item1);
        datePoint.add(dyEffectDate.item2);

        Tuples.Tuple2<Date, Date> dyEffectDateSideTable = getDyEffectDate(sideTableDy, "startdate", "enddate");
        datePoint.add(dyEffectDateSideTable.item1);
        datePoint.add(dyEffectDateSideTable.item2);

        Tuples.Tuple2<Date, Date> dyEffectDatePlan = getDyEffectDate(planVersionDy, "bsed", "bsled");
        datePoint.add(dyEffectDatePlan.item1);
        datePoint.add(dyEffectDatePlan.item2);
        // The guard avoids serializing the list to JSON when debug logging is off.
        if (Log.isDebugEnabled()) {
            Log.debug("BillSetCommonService_splitHisPlanInOne datePoint = {}", WTCSerializationUtils.toJsonString(datePoint));
        }
        // The points are converted to LocalDate so they can be sorted and compared by day.
        List<LocalDate> collect = datePoint.stream().map(WTCDateUtils::toLocalDate).collect(Collectors.toList());
        // 拿到每个分段的分割区间，及分割区间两侧的边界
        return getBetweenBaseDate(collect, baseDate);

    }

    /**
     * 判断包含此日期的两侧分段
     *
     * @param localDates   拆分所有节点的集合  需要是双数
     * @param baseLineDate 基准日
     * @return r1 r2
     */
    private Tuples.Tuple2<LocalDate, LocalDate> getBetweenBaseDate(List<LocalDate> localDates, LocalDate baseLineDate) {
        // The points are sorted in a new list, so the caller's list keeps its order.
        List<LocalDate> afterSort = Lists.newArrayList(localDates).stream().sorted().collect(Collectors.toList());
        // Only an empty list reaches this branch; it returns a pair of max end dates. Callers in
        // this class always pass four or six points.
        if (WTCCollections.isEmpty(localDates)) {
            return new Tuples.Tuple2(WTCDateUtils.toLocalDate(WTCDateUtils.getMaxEndDate()), WTCDateUtils.toLocalDate(WTCDateUtils.getMaxEndDate()));
        }
        // Points must come in start/end pairs, so an odd count is rejected.
        if (afterSort.size() % 2 != 0) {
            Log.warn("BillSetCommonService_getBetweenBaseDate localDates  has to be double");
            throw new KDBizException(ResManager.loadKDString("localDates 必须为偶数对。", "BillSetCommonService_2", "wtc-wtbs-business", new Object[0]));
        }

        // 排序后取中间的两个节点作为区间
        int y = new BigDecimal(afterSort.size() + "").divide(new BigDecimal("2"), 0, RoundingMode.HALF_UP).intValue();
        // With an even size n, y is exactly n/2, so the middle two points are taken. When every
        // pair contains the base date, all starts sort before all ends. The middle pair is then
        // the latest start and the earliest end. Example with day numbers and pairs [1,365],
        // [60,180], [30,240]: the sorted list is 1,30,60,180,240,365; y=3, which gives 60 and 180.
        LocalDate startDate = afterSort.get(y - 1);
        LocalDate endDate = afterSort.get(y);
        // If some pair misses the base date, the middle pair no longer surrounds it and this check
        // fails. Example: pairs [1,5] and [8,20] with base 10 sort to 1,5,8,20; the middle pair is
        // 5 and 8, and 10 lies outside it, so an exception is thrown.
        boolean betweenTimeEquals = WTCDateUtils.betweenTimeEquals(WTCDateUtils.toDate(baseLineDate), WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate));
        if (!betweenTimeEquals) {
            Log.warn("BillSetCommonService_getBetweenBaseDate baseDate verify error.param is not query by baseline." + "fieldStart = {},fieldEnd = {}", startDate, endDate);
            throw new KDBizException(ResManager.loadKDString("对象startDate 、endDate 不可为空。", "BillSetCommonService_3", "wtc-wtbs-business", new Object[0]));
        }
        return new Tuples.Tuple2(startDate, endDate);
    }

    /**
     * 获取生效时间,对象取 fieldStart,fieldEnd 属性
     *
     * @param dynamicObject 动态对象
     * @return 生效日期与失效日期
     */
    private Tuples.Tuple2<Date, Date> getDyEffectDate(DynamicObject dynamicObject, String fieldStart, String fieldEnd) {
        // Callers that tolerate missing inputs check for null before calling; reaching here with
        // null is an error.
        if (dynamicObject == null) {
            Log.warn("BillSetCommonService_getDyEffectDate   dynamicObject can not be null");
            throw new KDBizException(ResManager.loadKDString("动态对象不能为空。", "BillSetCommonService_4", "wtc-wtbs-business", new Object[0]));
        }

        // Both field names must be declared on the entity type before getDate is called, so an
        // unknown field name gives this business exception.
        boolean containsKey = dynamicObject.getDataEntityType().getProperties().containsKey(fieldStart) && dynamicObject.getDataEntityType().getProperties().containsKey(fieldEnd);
        if (!containsKey) {
            Log.warn("BillSetCommonService_getDyEffectDate dyn not contain properties,ieldStart = {}，fieldEnd={}", fieldStart, fieldEnd);
            throw new KDBizException(ResManager.loadKDString("动态对象不包含该属性。", "BillSetCommonService_5", "wtc-wtbs-business", new Object[0]));
        }
        Date startDate = dynamicObject.getDate(fieldStart);
        Date endDate = dynamicObject.getDate(fieldEnd);
        // Both dates must be present. If either one is null, the pair cannot bound a range and
        // execution falls through to the exception.
        if (startDate != null && endDate != null) {
            return new Tuples.Tuple2(startDate, endDate);
        }

        Log.warn("BillSetCommonService_getDyEffectDate startDate 、endDate can not be null,fieldStart = {},fieldEnd = {}", fieldStart, fieldEnd);
        throw new KDBizException(ResManager.loadKDString("对象startDate 、endDate 不可为空。", "BillSetCommonService_6", "wtc-wtbs-business", new Object[0]));
    }

}
