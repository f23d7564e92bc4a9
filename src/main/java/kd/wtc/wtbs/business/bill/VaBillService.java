/*
 * Turns leave bills into concrete leave time intervals by laying each bill entry over the
 * employee's resolved shifts. The public entry point first builds a map of resolved shifts, one
 * per day, from the day before the requested start through the end date. It then walks every bill
 * and entry against that one shared map. Lactation sub-entries and custom-time entries are
 * intersected with shift intervals, including carried-over rest days, while other entries take
 * each day's shift span, cut at the shift midpoint for half-day start or end choices. The service
 * has no instance fields, so the map lives only for one call.
 */
package kd.wtc.wtbs.business.bill;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityValidVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillParseParam;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillWithTimeVo;
import kd.wtc.wtbs.common.model.bill.va.VaEntryValidTimeVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftParseVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 请假单解析
 */
public class VaBillService implements IVaBillParseService {

    private static final Log LOG = LogFactory.getLog(VaBillService.class);

    /**
     * Holder class: the JVM initializes it, and so creates the single instance, only on the first
     * getInstance call; class initialization runs once, so no explicit locking is needed.
     */
    private static class Instance {
        private static VaBillService vaBillService = new VaBillService();
    }

    public static VaBillService getInstance() {
        return Instance.vaBillService;
    }

    /**
     * Returns one result per input bill, in input order; an empty bill list returns before any
     * shift is resolved.
     */
    @Override
    public List<VaBillWithTimeVo> parseVaBillByShifts(VaBillParseParam params) {
        LOG.info("parseVaBillByShifts begin , params :{}", params);
        List<VaBillVo> vaBillVos = params.getVaBillVos();
        if (CollectionUtils.isEmpty(vaBillVos)) {
            return Collections.emptyList();
        }

        // 转换班次 -> 按照日期转换
        Map<Date, ShiftParseVo> shiftMap = Maps.newHashMapWithExpectedSize(16);
        DutyShiftResponse dutyShiftResponse = params.getDutyShiftResponse();
        // 前一天 的数据用来看一下是否 前两天的班次是否过夜
        Date prevDate = WTCDateUtils.addDays(params.getStartDate(), -1);

        // 从开始日期，到结束日期，判断是否需要
        LOG.info("toShiftParseVo begin.");
        // Starts one day before the start date so that the previous day's shift, which may run
        // past midnight, is in the map; days without a resolved shift are simply absent.
        for (Date date = WTCDateUtils.getDayStart(prevDate); !date.after(params.getEndDate());
             date = WTCDateUtils.addDays(date, 1)) {
            ShiftParseVo vo = toShiftParseVo(dutyShiftResponse, date, params.getAttFileBoid(), params.isExpandOffNonPllan());
            if (vo != null) {
                // Keyed by the roster date the shift reports, not the loop date, so later lookups
                // must use roster dates.
                shiftMap.put(vo.getRosterDate(), vo);
            }
        }

        // Each result is added before its entries are parsed, so result order always matches bill
        // order.
        List<VaBillWithTimeVo> results = Lists.newArrayListWithExpectedSize(vaBillVos.size());
        for (VaBillVo vaBillVo : vaBillVos) {
            if (LOG.isDebugEnabled()){
            LOG.debug("parse vaBillVo:{}",vaBillVo);
            }
            // 声明请假单 result
            VaBillWithTimeVo billWithTimeVo = new VaBillWithTimeVo();
            results.add(billWithTimeVo);
            billWithTimeVo.setId(vaBillVo.getId());
            billWithTimeVo.setBillNo(vaBillVo.getBillNo());
            billWithTimeVo.setAttFileBoId(vaBillVo.getAttFileBoId());
            billWithTimeVo.setAttPersonId(vaBillVo.getAttPersonId());
            // 增加人员信息版本的id
            billWithTimeVo.setAttFileVid(vaBillVo.getAttFileVid());
            // 把父级单据的id也设置上来
            billWithTimeVo.setParentId(vaBillVo.getParentId());

            // 解析请假单
            List<VaBillEntryEntityVo> entryEntities = vaBillVo.getEntryEntities();
            // Every bill is read against the same map, built once from the attendance file id in
            // params rather than from each bill's own file id.
            List<VaBillEntryEntityValidVo> vaBillEntryEntityValidVos = parseVaBillEntries(params, entryEntities, shiftMap);
            billWithTimeVo.setEntryEntities(vaBillEntryEntityValidVos);
        }

        // 返回结果信息
        LOG.info("parseVaBillByShifts success.");
        return results;
    }

    /**
     * 先转换到 entry
     *
     * @param entryEntities 分录信息
     * @param shiftMap      班次列表
     */
    private List<VaBillEntryEntityValidVo> parseVaBillEntries(VaBillParseParam params,
                                                              List<VaBillEntryEntityVo> entryEntities,
                                                              Map<Date, ShiftParseVo> shiftMap) {
        // One output per entry, in entry order; each output is added first and gets its interval
        // list only after its branch finishes.
        List<VaBillEntryEntityValidVo> results = Lists.newArrayListWithExpectedSize(entryEntities.size());

        for (VaBillEntryEntityVo entry : entryEntities) {
            if (LOG.isDebugEnabled()){
                LOG.debug("parseVaBillEntries:{}",entry);
            }

            // 封装对象
            VaBillEntryEntityValidVo vo = new VaBillEntryEntityValidVo(entry);
            results.add(vo);
            // 考虑到  哺乳假的
            List<VaEntryValidTimeVo> validTimeVos = Lists.newArrayListWithCapacity(10);

            String specialVaType = entry.getSpecialVaType();
            String startMethod = entry.getStartMethod();
            // 针对哺乳假，计算有效时间
            if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType)) {
                List<VaBillSubEntryVo> vaSubEntryVoList = entry.getVaSubEntryVoList();
                // Replaces the empty list with the sub-entry intervals, so lactation entries
                // ignore the entry's own start and end methods.
                validTimeVos = parseVaSubEntry(vaSubEntryVoList, shiftMap);
            } else if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, startMethod)) {
                // timeRangeBtnTypeEnum 是 自定义时间时，直接选然后开始和结束时间，视为有效的
                List<VaEntryValidTimeVo> vaEntryValidTimeVos = parseValidTimeVo(entry.getStartDate(), entry.getEndDate(), shiftMap);
                if (!CollectionUtils.isEmpty(vaEntryValidTimeVos)) {
                    validTimeVos.addAll(vaEntryValidTimeVos);
                }
            } else {
                // 普通请假单
                // 1. 对于开始 全天，结束选择 半天的时间  （如果是半天下班,则判断上班和中间时间；如果是中间上班，则判断中间和下班时间）
                // 2. 对于开始半天，  请假单 0.5  结束日期选择 全天
                // 3. 其它模式 就是 上班 结束就是 下班时间
                String endMethod = entry.getEndMethod();
                Date entryEndDate = entry.getEndDate();
                Date entryStartDate = entry.getStartDate();

                // Walks the entry day by day, inclusive of both ends, and looks up shifts by exact
                // Date equality, so only days matching a roster-date key contribute.
                for (Date vaDate = entryStartDate; !vaDate.after(entryEndDate); vaDate = WTCDateUtils.addDays(vaDate, 1)) {
                    ShiftParseVo shiftParseVo = shiftMap.get(vaDate);
                    // A day with no resolved shift adds nothing, so leave over an unscheduled day
                    // yields no interval for it.
                    if (shiftParseVo != null) {
                        Date startDateTime = shiftParseVo.getStartDateTime();
                        Date endDateTime = shiftParseVo.getEndDateTime();
                        // 如果是开始真个是从中间时间开始
                        if (DateUtils.isSameDay(entryStartDate, vaDate)) {
                            // Example: a one-day entry starting HALF_DOWN on a 09:00–18:00 shift
                            // with midpoint 13:00 gives 13:00–18:00; the middle days always keep
                            // the full shift span.
                            if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, startMethod)) {
                                // 开始时间以中间时间为准
                                startDateTime = shiftParseVo.getShiftMiddleDateTime();
                            }
                        }
                        if (DateUtils.isSameDay(entryEndDate, vaDate)) {
                            // Example: the last day ending HALF_UP on that same shift gives
                            // 09:00–13:00.
                            if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.HALF_UP.value, endMethod)) {
                                // 结束时间以中间时间为准
                                endDateTime = shiftParseVo.getShiftMiddleDateTime();
                            }
                        }

                        // 添加当前可以判断的时间
                        VaEntryValidTimeVo validTimeVo = new VaEntryValidTimeVo(startDateTime, endDateTime, shiftParseVo);
                        validTimeVos.add(validTimeVo);
                    }
                }
            }
            vo.setVaEntryValidTimeVoList(validTimeVos);
        }

        return results;
    }




    /**
     * 解析哺乳假分录
     */
    private List<VaEntryValidTimeVo> parseVaSubEntry(List<VaBillSubEntryVo> vaSubEntryVoList, Map<Date, ShiftParseVo> shiftMap) {
        // 遍历每个子分录，然后返回，返回后，添加到 哺乳假明细中。或者可以通过 entry 的start 和结束时间判断
        List<VaEntryValidTimeVo> vos = Lists.newArrayListWithCapacity(vaSubEntryVoList.size());
        // 遍历分录
        for (VaBillSubEntryVo subEntryVo : vaSubEntryVoList) {
            // Each sub-entry is intersected on its own and the results are concatenated in
            // sub-entry order; a sub-entry with no overlap adds nothing.
            List<VaEntryValidTimeVo> vaEntryValidTimeVos = parseValidTimeVo(subEntryVo.getStartDateTime(), subEntryVo.getEndDateTime(), shiftMap);
            if (!CollectionUtils.isEmpty(vaEntryValidTimeVos)) {
                vos.addAll(vaEntryValidTimeVos);
            }
        }
        return vos;
    }

    /**
     * 获取时间段内，可以计算的有效时间
     */
    private List<VaEntryValidTimeVo> parseValidTimeVo(Date startDateTime, Date endDateTime, Map<Date, ShiftParseVo> shiftMap) {
        List<VaEntryValidTimeVo> vos = Lists.newArrayListWithCapacity(10);

        // 跨天班次 这里根据需要扫描跨天的班次信息
        LocalDate localDate = WTCDateUtils.toLocalDate(startDateTime);
        // Looks back two days because a shift rostered on an earlier day can end after midnight
        // inside the requested range; dates outside the map return nothing.
        LocalDate minStart = localDate.plusDays(-2);
        LocalDate maxEnd = WTCDateUtils.toLocalDate(endDateTime);

        // 先获取对应的排班
        List<ShiftParseVo> shiftList = Lists.newArrayListWithExpectedSize(shiftMap.size());
        // 获取班次日期下，有排班 也有休息日 或者是 班次信息  (只添加有效的日期，这里最小的时间，可能会添加重复的时间)
        for (LocalDate date = minStart; !date.isAfter(maxEnd); date = date.plusDays(1)) {
            ShiftParseVo shiftParseVo = shiftMap.get(WTCDateUtils.toDate(date));
            if (shiftParseVo != null) {
                shiftList.add(shiftParseVo);
            }
        }
        // prev is the previous shift found in the list, not necessarily the previous calendar day,
        // because dates without a shift are skipped.
        ShiftParseVo prev = null;
        // 遍历获取的班次  取交集时间，并获取可以识别的开始和结束
        for (ShiftParseVo value : shiftList) {
            Date start, end;

            // 处理顺延的逻辑，
            boolean offNoPlan = value.getOffNoPlan();
            // A carried-over rest day has no working hours of its own, so it spans from
            // getOffNoPlanStart to the end of its roster day, one day after the roster date.
            if (offNoPlan) {
                // 休息顺延，需要遍历他的前一天,获取他的
                Date offNoPlanStart = getOffNoPlanStart(value, prev);
                // 休息顺延日期会自增加一天，所以不需要判断顺延跨天，实际上也不应该
                Date offNoPlanEnd = WTCDateUtils.addDays(value.getRosterDate(), 1);

                start = WTCDateUtils.getMaxDate(startDateTime, offNoPlanStart);
                end = WTCDateUtils.getMinDate(endDateTime, offNoPlanEnd);

            } else {
                // Example: a request for 09:00–18:00 against a 08:30–17:30 shift gives
                // 09:00–17:30.
                start = WTCDateUtils.getMaxDate(startDateTime, value.getStartDateTime());
                end = WTCDateUtils.getMinDate(endDateTime, value.getEndDateTime());
            }

            // The strict check drops shifts that merely touch or miss the request; for example, a
            // previous-day shift ending before 09:00 yields start after end and is skipped.
            if (start.before(end)) {
                vos.add(new VaEntryValidTimeVo(start, end, value));
            }
            // Updated for every shift, kept or not, so the next carried-over rest day starts after
            // this shift.
            prev = value;
        }
        return vos;
    }

    /**
     * 如果班次是顺延的，则需要获取顺延的开始时间
     *
     * @param shiftParseVo 顺延班次
     * @param prev 前班次
     */
    private Date getOffNoPlanStart(ShiftParseVo shiftParseVo, ShiftParseVo prev) {
        // 假设 12号顺延1天，13号又顺延3天 , 12号顺延情况
        // 12号 ~ 15号
        // [13号  ~ 16号]

        // prev 为 null 时，则 开始时间应该是当天 （这个逻辑不能漏掉），
        if (prev == null) {
            // With no earlier shift in the scanned window, the rest day starts at its own roster
            // date.
            return shiftParseVo.getRosterDate();
        }

        // Example: the previous shift ends at 02:00 on day D after overnight work and the rest day
        // is rostered on D, so the maximum gives 02:00 on D, and time already in the previous
        // shift is not counted twice.
        Date prevEndDateTime = prev.getEndDateTime();

        // A previous carried-over rest day is pushed one day forward, matching the one-day span
        // its own interval is given.
        if (prev.getOffNoPlan()) {
            prevEndDateTime = WTCDateUtils.addDays(prev.getEndDateTime(),1);
        }
        // 返回 最大日期
        return WTCDateUtils.getMaxDate(prevEndDateTime, shiftParseVo.getRosterDate());
    }


    /**
     * Returns null when the date has no duty shift or no shift history; the caller leaves such
     * days out of the map.
     */
    private ShiftParseVo toShiftParseVo(DutyShiftResponse shiftResponse, Date date, long attFileBoid, boolean expandOffNonPlan) {
        // 获取当前日期的排班，按理都会有排班信息
        Optional<DutyShift> dutyShiftOption = shiftResponse.getDutyShift(attFileBoid, date);
        ShiftParseVo vo = null;
        if (dutyShiftOption.isPresent()) {
            // 获取到对应的班次日期，前一天获取班次结束时间，
            Date prevEndDate = date;
            Optional<DutyShift> prevDutyShiftOption = shiftResponse.getDutyShift(attFileBoid, WTCDateUtils.addDays(date, -1));
            if (prevDutyShiftOption.isPresent()) {
                DutyShift prevDutyShift = prevDutyShiftOption.get();
                Optional<Shift> prevShiftHis = shiftResponse.getCurrShiftHis(attFileBoid, WTCDateUtils.addDays(date, -1));

                if (prevShiftHis.isPresent()) {
                    Shift prevShift = prevShiftHis.get();
                    // 处理顺延的情况
                    if (!prevShift.getOffNonPlan()) {
                        // 非顺延班次，整理结束时间
                        prevEndDate = ShiftParseUtil.getRosterEndDate(prevShift, prevDutyShift.getRosterDate(), expandOffNonPlan);
                    }
                }
            }


            DutyShift dutyShift = dutyShiftOption.get();
            Optional<Shift> currShiftHis = shiftResponse.getCurrShiftHis(attFileBoid, date);
            if (currShiftHis.isPresent()) {
                vo = new ShiftParseVo();

                Shift shift = currShiftHis.get();
                // 设置日期
                vo.setRosterDate(dutyShift.getRosterDate());
                // The carried-over flag is always set, even when the times below are left unset.
                vo.setOffNoPlan(shift.getOffNonPlan());
                // Times are resolved only for ordinary shifts or when expansion is requested;
                // otherwise start, end and midpoint stay unset, and parseValidTimeVo bounds such
                // days by roster date instead.
                if (!shift.getOffNonPlan() || expandOffNonPlan) {
                    // 开始结束时间解析
                    Date rosterStartDate = ShiftParseUtil.getRosterStartDate(shift, dutyShift.getRosterDate(), prevEndDate);
                    Date rosterEndDate = ShiftParseUtil.getRosterEndDate(shift, dutyShift.getRosterDate(), expandOffNonPlan);
                    Date middleDate = ShiftParseUtil.getMiddleDate(shift, dutyShift.getRosterDate());

                    vo.setStartDateTime(rosterStartDate);
                    vo.setEndDateTime(rosterEndDate);
                    vo.setShiftMiddleDateTime(middleDate);
                }
            }
        }
        return vo;
    }


}
