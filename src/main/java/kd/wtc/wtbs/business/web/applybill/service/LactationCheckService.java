/*
 * Decides whether two leave bill entries clash when at least one of them is a lactation leave,
 * meaning a VaInfoBo whose special leave type is "A". The public check first picks out the
 * lactation entry and rules out entries whose calendar days don't overlap. It then compares the
 * lactation entry's per-day time periods with the other entry. Depending on the other entry, it
 * does this period by period, by whole-day and multi-day rules, or against a midpoint time. The
 * midpoint comes from the function given to the constructor. Static helpers classify entries and
 * set both time methods to custom.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BiFunction;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.VaInfoBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

public class LactationCheckService {
    private static final Log LOG = LogFactory.getLog(LactationCheckService.class);

    /**
     * Called with a file id and a day truncated to midnight; the data of a successful response is
     * used as the point that splits that day for half-day checks.
     */
    private BiFunction<Long, Date, BillResponse> getMiddleDate;

    public LactationCheckService(BiFunction<Long, Date, BillResponse> getMiddleDate) {
        this.getMiddleDate = getMiddleDate;
    }

    /**
     * Argument order doesn't matter, but the non-lactation argument is also cast to VaInfoBo, so
     * both must be VaInfoBo.
     */
    public boolean isLactationOverlapping(BillEntryEntityVo vo1, BillEntryEntityVo vo2) {
        VaInfoBo lacBo;
        VaInfoBo otherBo;
        if (isLactation(vo1)) {
            lacBo = (VaInfoBo)vo1;
            otherBo = (VaInfoBo)vo2;
        } else {
            if (!isLactation(vo2)) {
                return false;
            }
            lacBo = (VaInfoBo)vo2;
            otherBo = (VaInfoBo)vo1;
        }

        // 日期不重叠
        if (DateUtils.truncatedCompareTo(lacBo.getStartDate(), otherBo.getEndDate(), Calendar.DATE) > 0 ||
                DateUtils.truncatedCompareTo(lacBo.getEndDate(), otherBo.getStartDate(), Calendar.DATE) < 0) {
            // Comparison is by calendar day only: a lactation entry starting on the 5th never
            // overlaps one ending on the 4th, whatever the times.
            return false;
        }

        // 另一单据也是哺乳假
        if (isLactation(otherBo)) {
            // A matching vacation type counts as a clash as soon as the days overlap, without
            // looking at times.
            if (lacBo.getVacationType() == otherBo.getVacationType()) {
                LOG.info("同种休假类型的哺乳假，如果日期重叠，则认为重叠");
                return true;
            }

            // Each lactation day is paired with the other lactation entry's detail for the same
            // date. Days found in only one detail list are skipped.
            for (VaDetailPreviewVo detailVo1 : lacBo.getDetailList()) {
                VaDetailPreviewVo detailVo2 = getLacDayDetail(otherBo, detailVo1.getDate());
                if (detailVo2 != null && isOverlapping(getPeriods(detailVo1), getPeriods(detailVo2))) {
                    return true;
                }
            }
            return false;
        }

        // 全天包含哺乳假
        if (WtcTimeRangeBtnTypeEnum.DAY.value.equals(otherBo.getStartMethod())) {
            // A full-day entry covers every lactation period on the overlapping days.
            return true;
        }
        // 多天(含跨天), 后续只比较起始和结束日期
        if (!DateUtils.isSameDay(otherBo.getStartDate(), otherBo.getEndDate()) && !WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(otherBo.getStartMethod()) &&
                WTCDateUtils.isOverlappingNotEquals(lacBo.getStartDate(), lacBo.getEndDate(), otherBo.getStartDate(), otherBo.getEndDate())) {
            // For a non-custom entry spanning several days, this range test alone decides a clash;
            // otherwise only its first and last day are examined below.
            return true;
        }

        //从开始日期匹配上
        // 获取对应关系, 然后比较
        Date startDateMiddlePoint = WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(otherBo.getStartMethod()) ? null :
            getMiddlePoint(lacBo.getAttFileBoid(), otherBo.getStartDate());
        // Custom entries get no midpoint because their exact start and end times are compared
        // instead.
        VaDetailPreviewVo startDateVo = getLacDayDetail(lacBo, otherBo.getStartDate());
        if (startDateVo != null && isOverlapping(otherBo.getStartMethod(), getPeriods(startDateVo), startDateMiddlePoint, otherBo)) {
            return true;
        }

        //从结束日期匹配上
        // 获取对应关系, 然后比较
        Date endDateMiddlePoint = WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(otherBo.getEndMethod()) ? null :
            getMiddlePoint(lacBo.getAttFileBoid(), otherBo.getEndDate());
        // The same check on the end day uses the end method, so a one-day entry is tested once
        // with each method.
        VaDetailPreviewVo endDateVo = getLacDayDetail(lacBo, otherBo.getEndDate());
        if (endDateVo != null && isOverlapping(otherBo.getEndMethod(), getPeriods(endDateVo), endDateMiddlePoint, otherBo)) {
            return true;
        }

        return false;
    }

    /**
     * Tuples may hold null times; every caller skips tuples with either end null.
     */
    private List<Tuple<Date, Date>> getPeriods(VaDetailPreviewVo vo) {
        List<Tuple<Date, Date>> periods = Lists.newArrayListWithCapacity(10);
        for (VaDetailItemPreviewVo itemPreviewVo : vo.getItemVos()) {
            periods.add(new Tuple<>(itemPreviewVo.getStartTime(), itemPreviewVo.getEndTime()));
        }
        return periods;
    }

    /**
     * Returns the first detail on the same calendar day, or null, which makes callers skip that
     * day.
     */
    private VaDetailPreviewVo getLacDayDetail(VaInfoBo bo, Date date) {
        for (VaDetailPreviewVo vo : bo.getDetailList()) {
            if (DateUtils.truncatedEquals(vo.getDate(), date, Calendar.DATE)) {
                return vo;
            }
        }
        return null;
    }

    private boolean isOverlapping(List<Tuple<Date, Date>> list1, List<Tuple<Date, Date>> list2) {
        for (Tuple<Date, Date> tuple1 : list1) {
            if (tuple1.item1 != null && tuple1.item2 != null) {
                for (Tuple<Date, Date> tuple2 : list2) {
                    if (tuple2.item1 != null && tuple2.item2 != null &&
                            WTCDateUtils.isOverlapping(tuple1.item1, tuple1.item2, tuple2.item1, tuple2.item2)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Midpoint 12:00 with a lactation period 11:00–12:00: HALF_UP clashes because 11:00 is before
     * 12:00, but HALF_DOWN doesn't because 12:00 is not after 12:00. Any other method returns
     * false.
     */
    private boolean isOverlapping(String method, List<Tuple<Date, Date>> periods, Date middlePoint, VaInfoBo otherBo) {
        if (middlePoint == null && (
                WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(method) ||
                WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(method))) {
            // 未取到时间对应关系时视为重叠
            return true;
        }
        if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(method) &&
                periods.stream().filter(period -> period.item1 != null && period.item2 != null).anyMatch(period -> period.item1.before(middlePoint))) {
            return true;
        }
        if (WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(method) &&
                periods.stream().filter(period -> period.item1 != null && period.item2 != null).anyMatch(period -> period.item2.after(middlePoint))) {
            return true;
        }
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method) &&
            periods.stream().filter(period -> period.item1 != null && period.item2 != null).anyMatch(period ->
                WTCDateUtils.isOverlapping(period.item1, period.item2, otherBo.getStartDate(), otherBo.getEndDate()))) {
                // Custom compares each period with the other entry's full start-to-end range.
                return true;
        }
        return false;
    }

    /**
     * Null on an unsuccessful response, which the half-day check then treats as a clash.
     */
    private Date getMiddlePoint(long fileBoId, Date date) {
        BillResponse respStart = getMiddleDate.apply(fileBoId, DateUtils.truncate(date, Calendar.DATE));
        if (respStart.isSuccess()) {
            return (Date) respStart.getData();
        }
        return null;
    }

    /**
     * Both overloads treat special leave type "A" as lactation.
     */
    public static boolean isLactation(BillEntryEntityVo billEntryEntityVo) {
        return billEntryEntityVo instanceof VaInfoBo && "A".equals(((VaInfoBo) billEntryEntityVo).getSpecialVaType());
    }

    public static boolean isLactation(DynamicObject object) {
        return "A".equals(object.getString("specialvatype"));
    }

    public static void setLactationInfo(VaInfoBo bo) {
        bo.setStartMethod(WtcTimeRangeBtnTypeEnum.CUSTOM.value);
        bo.setEndMethod(WtcTimeRangeBtnTypeEnum.CUSTOM.value);
    }
}
