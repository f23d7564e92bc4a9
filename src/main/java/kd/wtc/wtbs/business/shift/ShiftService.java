/*
 * Builds Shift and TakeCardRule evaluation models from platform DynamicObject records of the shift
 * and take-card rule entities, and formats shift times as text. The query methods load records by
 * version id, by QFilter or by business object id, and each record then goes through
 * getShiftByDynamicObj. That method copies header fields, builds the middle-point rule, the
 * attached take-card rule and the detail rows, and derives a standard work time. Times are held as
 * seconds from midnight, and a next-day reference adds 86400 so that spans crossing midnight
 * subtract correctly. The only shared state is static: a logger, a singleton and two helpers bound
 * to entity names.
 */
package kd.wtc.wtbs.business.shift;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.model.evaluation.BaseDataVo;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.model.sign.TakeCardRule;
import kd.wtc.wtbs.common.model.sign.TimeSeq;
import kd.wtc.wtbs.common.util.TimeUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

/**
 * 班次相关
 */

public class ShiftService {

    private static final Log LOG = LogFactory.getLog(ShiftService.class);
    /**
     * Single shared instance returned by getInstance; the class declares no instance fields, so
     * every caller works through the same object without per-call state.
     */
    private static final ShiftService INS = new ShiftService();
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtbd_shift");
    private static final HRBaseServiceHelper TAKE_CARD_RULE_HELPER = new HRBaseServiceHelper("wtbd_takecardrule");

    public static ShiftService getInstance() {
        return INS;
    }

    /**
     * 根据考勤打卡制度id集合获取考勤打卡制度对象
     *
     * @param takeCardRuleIds 考勤打卡制度id集合
     * @return 考勤打卡制度map
     */
    public Map<Long, TakeCardRule> getTaleCardRuleMap(Collection<Long> takeCardRuleIds) {
        // Loads full rule records by primary key; the collection is turned into an array because
        // the helper takes the ids that way.
        DynamicObject[] takeCardRuleDys = TAKE_CARD_RULE_HELPER.loadDynamicObjectArray(takeCardRuleIds.toArray());
        // The merge function keeps the later record when an id repeats, so duplicates do not make
        // Collectors.toMap throw IllegalStateException.
        return Arrays.stream(takeCardRuleDys).collect(Collectors.toMap(dy -> dy.getLong("id"), this::getTakeCardRule, (k1, k2) -> k2));
    }

    /**
     * 获取符合查询条件的班次
     *
     * @param qFilter qFilter
     * @return 班次信息
     */
    public Map<Long, Shift> getShiftEvalVoMapByQFilter(QFilter qFilter) {
        LOG.info("getShiftEvalVoMapByQFilter.params:{}", qFilter);
        // Only the id column is queried here; the full records are reloaded by
        // getShiftEvalVoMapByVids, so the result is keyed by shift id exactly as that method
        // returns it.
        DynamicObjectCollection dycoll = HELPER.queryOriginalCollection("id", qFilter.toArray());
        if (dycoll != null) {
            return this.getShiftEvalVoMapByVids(dycoll.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        }
        // A null query result gives an empty map rather than null.
        return new HashMap<>(0);
    }

    /**
     * 根据班次vid批量获取班次
     *
     * @param shiftVIds 班次vid集合
     * @return 班次信息
     */
    public Map<Long, Shift> getShiftEvalVoMapByVids(Collection<Long> shiftVIds) {
        // Parameters are logged only for at most 10 ids, which keeps large batch calls out of the
        // log.
        if (LOG.isInfoEnabled() && shiftVIds.size() <= 10) {
            LOG.info("getShiftEvalVoMapByVids.params:{}", shiftVIds);
        }
        // Presized to the id count, since each id matches at most one record.
        Map<Long, Shift> resultMap = Maps.newHashMapWithExpectedSize(shiftVIds.size());
        QFilter qFilter = new QFilter("id", "in", shiftVIds);
        DynamicObject[] shiftDyArr = HELPER.loadDynamicObjectArray(qFilter.toArray());
        for (DynamicObject shiftDy : shiftDyArr) {
            Shift shift = getShiftByDynamicObj(shiftDy);
            // Keyed by the record's own id, so an id that is passed twice still yields one entry.
            resultMap.put(shift.getId(), shift);
        }
        // The result is logged only when it holds at most one shift.
        if (LOG.isInfoEnabled() && resultMap.size() <= 1) {
            LOG.info("getShiftEvalVoMapByVids.result:{}", resultMap);
        }
        return resultMap;
    }

    /**
     * 批量获取班次历史版本
     *
     * @param shiftBoIds 班次
     * @return 班次信息
     */
    public Map<Long, Map<Long, Shift>> getShiftEvalVoHisMapByBoIds(Collection<Long> shiftBoIds) {
        LOG.info("getShiftEvalVoHisMapByBoIds.params:{}", shiftBoIds);
        Map<Long, Map<Long, Shift>> resultMap = Maps.newHashMapWithExpectedSize(shiftBoIds.size());
        // Adds the history data-status filter to the business object match, so only versions that
        // pass it are loaded.
        QFilter qFilter = new QFilter("boid", "in", shiftBoIds).and(WTCHisServiceHelper.dataStatusValidQFilter());
        DynamicObject[] shiftDyArr = HELPER.loadDynamicObjectArray(qFilter.toArray());
        for (DynamicObject shiftDy : shiftDyArr) {
            Shift shift = getShiftByDynamicObj(shiftDy);
            long boId = shiftDy.getLong("boid");
            // Groups versions under their business object: for example, boid 7 with versions 101
            // and 102 gives {7: {101: shift, 102: shift}}. An inner map is created only on the
            // first version of each boid.
            Map<Long, Shift> shiftMap = resultMap.computeIfAbsent(boId, key -> Maps.newHashMap());
            shiftMap.put(shift.getId(), shift);
        }
        // Unlike the by-vids method, the whole result is logged unconditionally.
        LOG.info("getShiftEvalVoHisMapByBoIds.result:{}", resultMap);
        return resultMap;
    }

    /**
     * 根据班次对象获取班次信息
     *
     * @param shiftDy 班次
     * @return 班次信息
     */
    public Shift getShiftByDynamicObj(DynamicObject shiftDy) {
        Shift shift = new Shift();
        shift.setId(shiftDy.getLong("id"));
        shift.setBoId(shiftDy.getLong("boid"));
        // 班次类型
        shift.setShiftType(shiftDy.getString("shifttype"));
        // 打卡次数
        shift.setCheckCardTimes(shiftDy.getLong("cardsnum"));
        // 班次颜色
        shift.setShiftColor(shiftDy.getString("shiftcolor"));
        shift.setName(shiftDy.getString("name"));
        ILocaleString localeString = shiftDy.getLocaleString("name");
        // Chinese name stays null when the record has no locale string for the name.
        shift.setChineseName(localeString != null ? localeString.getLocaleValue_zh_CN() : null);
        shift.setNumber(shiftDy.getString("number"));
        shift.setOff(shiftDy.getBoolean("isoff"));
        shift.setOffNonPlan(shiftDy.getBoolean("offnonplan"));
        // These header fields hold the overall shift range in seconds plus reference-day codes;
        // genShiftPeriodDesc formats the two second values later.
        shift.setLastRefStartDay(shiftDy.getString("referencestartday"));
        shift.setLastRefEndDay(shiftDy.getString("referenceendday"));
        shift.setLastShiftStartDate(shiftDy.getInt("shiftstart"));
        shift.setLastShiftEndDate(shiftDy.getInt("shiftend"));
        // The rule id is read straight from the reference; the full rule object is built
        // separately in handleTakeCardRule.
        shift.setClockRuleId(shiftDy.getLong("clockrule.id"));
        shift.setBsed(shiftDy.getDate("bsed"));
        shift.setBsled(shiftDy.getDate("bsled"));
        // 中点规则
        ShiftMiddleRule shiftMiddleRule = new ShiftMiddleRule();
        // The middle-point rule is built from header fields and attached to the shift.
        shiftMiddleRule.setMiddlepoint(shiftDy.getInt("middlepoint"));
        shiftMiddleRule.setAllday(shiftDy.getBigDecimal("allday"));
        shiftMiddleRule.setAlldayhour(shiftDy.getBigDecimal("alldayhour"));
        shiftMiddleRule.setHalfday(shiftDy.getBigDecimal("halfday"));
        shiftMiddleRule.setHalfdayhour(shiftDy.getBigDecimal("halfdayhour"));
        shiftMiddleRule.setMiddleRefDate(RefDateType.from(shiftDy.getString("refmiddlepoint")));
        shift.setShiftMiddleRule(shiftMiddleRule);
        // 单次打卡时间判定
        shift.setOneCardType(shiftDy.getString("onecardtype"));
        // 考勤打卡制度
        this.handleTakeCardRule(shiftDy, shift);
        // 班次明细，分柔性班次和普通班次处理
        this.handleShiftDetail(shiftDy, shift);
        // Standard time is computed from the raw record, not from the detail list built above, so
        // both read the same entry rows independently.
        shift.setStandardTime(this.getStandardTime(shiftDy));
        return shift;
    }

    /**
     * 处理考勤打卡制度
     *
     * @param shiftDy 班次对象
     * @param shift   班次
     */
    private void handleTakeCardRule(DynamicObject shiftDy, Shift shift) {
        DynamicObject clockRule = shiftDy.getDynamicObject("clockrule");
        // With no clock rule referenced, no take-card rule is set on the shift.
        if (clockRule != null) {
            TakeCardRule takeCardRule = this.getTakeCardRule(clockRule);
            shift.setTakeCardRule(takeCardRule);
        }
    }

    /**
     * 获取考勤打卡制度类
     *
     * @param clockRule 考勤打卡制度对象
     * @return 考勤打卡制度
     */
    private TakeCardRule getTakeCardRule(DynamicObject clockRule) {
        TakeCardRule takeCardRule = new TakeCardRule();
        takeCardRule.setId(clockRule.getLong("id"));
        // Uses 0 when no take-card configuration is referenced, instead of reading a nested id
        // through a null reference.
        takeCardRule.setConfigId(null != clockRule.get("takecardconfig") ? clockRule.getLong("takecardconfig.id") : 0L);
        takeCardRule.setOffShift(clockRule.getBoolean("isoff"));
        takeCardRule.setOffShiftTaskCardMode(clockRule.getString("offmode"));
        takeCardRule.setContinueCard(clockRule.getBoolean("iscontinuecard"));
        takeCardRule.setOvertimeTakeCardMode(clockRule.getBoolean("isotapplytakecard"));
        takeCardRule.setCardShare(clockRule.getBoolean("iscardshare"));
        takeCardRule.setOffShiftStart(clockRule.getInt("takecardstarttime"));
        takeCardRule.setOffShiftEnd(clockRule.getInt("takecardendtime"));
        // 设置所有时间序号
        DynamicObjectCollection ruleEntry = clockRule.getDynamicObjectCollection("wtbd_tcardruleentry");
        // One TimeSeq per entry row, kept in the collection's order.
        List<TimeSeq> timeSeqList = new ArrayList<>(ruleEntry.size());
        for (DynamicObject entry : ruleEntry) {
            TimeSeq timeSeq = new TimeSeq();
            timeSeq.setTimeSeq(entry.getInt("timeseq"));
            timeSeq.setStartBeforeScope(entry.getInt("sbeforescope"));
            timeSeq.setStartAfterScope(entry.getInt("safterscope"));
            timeSeq.setStartTakeCardRule(entry.getString("stakecardrule"));
            timeSeq.setStartTakeCardSameLen((String) entry.get("stakecardsamelen"));
            timeSeq.setEndBeforeScope(entry.getInt("ebeforescope"));
            timeSeq.setEndAfterScope(entry.getInt("eafterscope"));
            timeSeq.setEndTakeCardRule(entry.getString("etakecardrule"));
            timeSeq.setEndTakeCardSameLen((String) entry.get("etakecardsamelen"));
            // 所有时间段
            timeSeqList.add(timeSeq);
        }
        takeCardRule.setTimeSeqList(timeSeqList);
        return takeCardRule;
    }

    /**
     * 获取班次明细信息
     *
     * @param shiftDy 班次对象
     * @param shift   班次
     */
    private void handleShiftDetail(DynamicObject shiftDy, Shift shift) {
        List<ShiftDetail> shiftDetailList = this.getShiftDetailList(shiftDy);
        // The flex list holds only the CORE_TIME rows of the same detail objects; it is empty when
        // there are none.
        shift.setFlexShift(this.getShiftCoreDetailList(shiftDetailList));
        shift.setShiftDetailList(shiftDetailList);
    }

    /**
     * 获取班次明细
     *
     * @param shiftDy 班次单据
     * @return 班次明细集合
     */
    public List<ShiftDetail> getShiftDetailList(DynamicObject shiftDy) {
        DynamicObjectCollection entryEntity = shiftDy.getDynamicObjectCollection("entryentity");
        List<ShiftDetail> shiftDetailList = Lists.newArrayListWithCapacity(entryEntity.size());
        for (DynamicObject entry : entryEntity) {
            ShiftDetail shiftDetail = new ShiftDetail();
            shiftDetail.setOutWorkType(entry.getString("outworktype"));
            shiftDetail.setRefStartDay(entry.getString("refstartday"));
            shiftDetail.setRefEndDay(entry.getString("refendday"));
            shiftDetail.setShiftStartDate(entry.getInt("shiftstartdate"));
            shiftDetail.setShiftEndDate(entry.getInt("shiftenddate"));
            // The start and end seconds are also kept as hour-minute text for display.
            shiftDetail.setShiftStartDateStr(new TimeUtils(0, 0, 0, shiftDetail.getShiftStartDate()).getHourMinuteString());
            shiftDetail.setShiftEndDateStr(new TimeUtils(0, 0, 0, shiftDetail.getShiftEndDate()).getHourMinuteString());
            shiftDetail.setWorkTimeStart(entry.getBoolean("isworktimestart"));
            shiftDetail.setWorkTimeEnd(entry.getBoolean("isworktimeend"));
            shiftDetail.setWorkTime(entry.getBigDecimal("worktime"));
            long shiftPeriodId = entry.getLong("shiftperiod.id");
            // A shift period is attached only when the row references one with a nonzero id.
            if (shiftPeriodId != 0) {
                BaseDataVo shiftPeriod = new BaseDataVo();
                shiftPeriod.setId(shiftPeriodId);
                shiftPeriod.setNumber(entry.getString("shiftperiod.number"));
                shiftDetail.setShiftPeriod(shiftPeriod);
            }
            // Added before the punch points are filled in; later setters change the same object
            // that is already in the list.
            shiftDetailList.add(shiftDetail);
            DynamicObject obj = entry.getDynamicObject("punchcardpairid");
            if (null != obj) {
                // 打卡点：第一条对应上班，第二条对应下班
                if (shiftDetail.isWorkTimeStart()) {
                    // Punch pairs are positional: a start row needs at least one entry in the pair
                    // and an end row needs at least two, otherwise get throws
                    // IndexOutOfBoundsException.
                    DynamicObject startPunchCardPoint = obj.getDynamicObjectCollection("entryentity").get(0);
                    shiftDetail.setStartPunchCardPointEntryId(startPunchCardPoint.getLong("id"));
                    shiftDetail.setStartPunchCardPoint(startPunchCardPoint.getString("punch"));
                }
                if (shiftDetail.isWorkTimeEnd()) {
                    DynamicObject endPunchCardPoint = obj.getDynamicObjectCollection("entryentity").get(1);
                    shiftDetail.setEndPunchCardPointEntryId(endPunchCardPoint.getLong("id"));
                    shiftDetail.setEndPunchCardPoint(endPunchCardPoint.getString("punch"));
                }
            }
        }
        return shiftDetailList;
    }

    /**
     * 获取班次核心明细
     *
     * @param shiftDetailList 班次明细
     * @return 核心班次明细
     */
    public List<ShiftDetail> getShiftCoreDetailList(List<ShiftDetail> shiftDetailList) {
        // Matches on the type code string, so rows with a null or unknown type are left out.
        return shiftDetailList.stream()
                .filter(shiftDetail -> OutWorkType.CORE_TIME.code.equals(shiftDetail.getOutWorkType()))
                .collect(Collectors.toList());
    }

    /**
     * 秒数转为 HH:mm 格式时间
     *
     * @param seconds 秒数
     * @return 时间字符串
     */
    public String seconds2Time(int seconds) {
        // 计算分钟
        int minute = seconds / 60;
        // 计算小时
        int hour = 0;
        // Leftover seconds are dropped by integer division. For example, 30600 gives 510 minutes,
        // so hour 8 and minute 30, giving "08:30". Hours are not wrapped at 24, so 90000 gives
        // "25:00".
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return String.format("%02d:%02d", hour, minute);
    }

    /**
     * 生成班次时段描述
     *
     * @param shift     {@link Shift}
     * @param delimiter 班次开始与班次结束之间的分隔符
     * @return 班次时段描述
     */
    public String genShiftPeriodDesc(Shift shift, String delimiter) {
        // Uses the header seconds without next-day adjustment, so an overnight shift 79200 to
        // 21600 reads "22:00", then the delimiter, then "06:00".
        String shiftStartStr = this.seconds2Time(shift.getLastShiftStartDate());
        String shiftEndStr = this.seconds2Time(shift.getLastShiftEndDate());
        return shiftStartStr + delimiter + shiftEndStr;
    }

    /**
     * 获取标准工时；注意，此时不考虑核心时间
     *
     * @param shift 班次
     * @return 标准工时
     */
    public int getStandardTime(DynamicObject shift) {
        // 班次起点、终点
        int shiftEnd = this.getRefTime(shift.getInt("shiftend"), shift.getString("referenceendday"));
        // Example: start 28800, end 61200 and one break 43200 to 46800 give 61200 - 28800 - 3600 =
        // 28800 seconds. For an overnight shift, start 79200 and next-day end 21600 + 86400 =
        // 108000 give the same 28800 before breaks. Only BREAK rows are subtracted, and the sum is
        // 0 when there are none.
        int shiftStart = this.getRefTime(shift.getInt("shiftstart"), shift.getString("referencestartday"));
        // 休息时间
        int restTime = shift.getDynamicObjectCollection("entryentity").stream()
                .filter(detail -> OutWorkType.BREAK.code.equals(detail.getString("outworktype")))
                .map(detail -> this.getRefTime(detail.getInt("shiftenddate"), detail.getString("refendday"))
                        - this.getRefTime(detail.getInt("shiftstartdate"), detail.getString("refstartday")))
                .reduce(Integer::sum).orElse(0);
        // 班次时段时间-休息时间
        return shiftEnd - shiftStart - restTime;
    }

    /**
     * 根据参照日期得到调整后的时间，次日加一天的秒数
     *
     * @param seconds     秒数
     * @param refDateType {@link RefDateType}
     * @return 调整后的秒数
     */
    private int getRefTime(int seconds, String refDateType) {
        // Only the next-day code shifts the value by one day of seconds; any other code, including
        // null, returns the value unchanged.
        if (RefDateType.NEXTDAY.code.equals(refDateType)) {
            return seconds + 86400;
        }
        return seconds;
    }

    /**
     * 获取班次ToolTip
     *
     * @param shiftDy       班次对象
     * @param lineSeparator 换行符
     * @return 班次描述
     */
    public String getShiftEntryTip(DynamicObject shiftDy, String lineSeparator) {
        // Each entry row becomes one line of the form type name, colon, start, optional next-day
        // label, "~", end, optional label, and a duration in parentheses.
        StringBuilder sb = new StringBuilder();
        DynamicObjectCollection shiftEntryDys = shiftDy.getDynamicObjectCollection("entryentity");
        String symbol = WTCSymbolMultiLanguageUtil.getColonSymbol();
        for (DynamicObject shiftEntryDy : shiftEntryDys) {
            // The separator goes only between lines, so the text has no leading separator.
            if (sb.length() != 0) {
                sb.append(lineSeparator);
            }
            String outWorkType = shiftEntryDy.getString("outworktype");
            OutWorkType outWorkTypeEnum = OutWorkType.from(outWorkType);
            // Falls back to the raw code when it matches no enum constant.
            sb.append(outWorkTypeEnum != null ? outWorkTypeEnum.getName() : outWorkType).append(symbol);
            int startTime = shiftEntryDy.getInt("shiftstartdate");
            int endTime = shiftEntryDy.getInt("shiftenddate");
            sb.append(WTCDateUtils.secondToTime(startTime, "h:m"));
            String refStart = shiftEntryDy.getString("refstartday");
            if (RefDateType.NEXTDAY.code.equals(refStart)) {
                // The label comes from the combo item configured on the row's own field metadata,
                // so the text follows that field's item names.
                ComboProp refDayProp = ((ComboProp) shiftEntryDy.getDataEntityType().getProperties().get("refstartday"));
                sb.append(String.format(WTCBaseKDString.bracket(), refDayProp.getItemByName(refStart)));
                // The adjustment happens after the time is appended, so the displayed time stays
                // unadjusted while the later gap uses the adjusted value.
                startTime = RefDateType.NEXTDAY.getAdjustSecond(startTime);
            }
            sb.append("~").append(WTCDateUtils.secondToTime(endTime, "h:m"));
            String refEnd = shiftEntryDy.getString("refendday");
            if (RefDateType.NEXTDAY.code.equals(refEnd)) {
                ComboProp refDayProp = ((ComboProp) shiftEntryDy.getDataEntityType().getProperties().get("refendday"));
                sb.append(String.format(WTCBaseKDString.bracket(), refDayProp.getItemByName(refEnd)));
                endTime = RefDateType.NEXTDAY.getAdjustSecond(endTime);
            }
            int gap = endTime - startTime;
            // Whole-hour gaps use the "hh" pattern and all others use "hhmm". For example, 08:00
            // to 17:30 gives a gap of 34200, and 34200 % 3600 = 1800, so "hhmm" is used.
            sb.append("(").append(WTCDateUtils.secondToTime(gap, gap % 3600 == 0 ? "hh" : "hhmm")).append(")");
        }
        return sb.toString();
    }
}
