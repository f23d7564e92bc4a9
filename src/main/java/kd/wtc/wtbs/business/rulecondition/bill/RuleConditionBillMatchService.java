/*
 * Matches rule conditions against attendance bills in three modes: bill-level limits from a
 * unified bill context, time intervals on bill entries, and bill types with no date range. Each
 * mode turns its input DTOs into RuleConditionRetrieval objects and clears their match flag when
 * no condition is configured or a precondition fails. It attaches standard retrievals, each a
 * getter function paired with the object it reads. Bill-level and typeless modes read an
 * AttfileLimitScope built from the attendance file and batched personnel queries; the
 * time-interval mode reads a DateRangeDto. Every mode ends by passing the whole list to the
 * external match service in beginRetrievalMatch.
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import com.alibaba.fastjson.JSON;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.model.attendperson.HRPIEntityPropertyConst;
import kd.wtc.wtbs.business.rulecondition.IRuleConditionMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.RuleConditionStandardRetrieval;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtbs.common.enums.TimeBucketPositionEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.TimeIntervalResult;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 单据规则条件匹配服务
 */
public class RuleConditionBillMatchService {
    private static final Log LOG = LogFactory.getLog(RuleConditionBillMatchService.class);
    private static final String I_SHIFT_SPLIT_SERVICE = "IShiftSplitService";
    private static final String SHIFT_SPLIT_SIMPLE = "shiftSplitSimple";
    /**
     * Maps a condition param, with its prefix stripped by
     * RuleConditionCommonService.getParamNoPrefix, to a getter on the AttfileLimitScope built in
     * initAttfileLimitScope. initRetrievalFunc looks a param up here, so a param with no key gets
     * a standard retrieval whose function is null.
     */
    private static final Map<String, Function<Object, Object>> LIMITRETRIEVALFUNCMAP = new HashMap<>(16);

    static {
        LIMITRETRIEVALFUNCMAP.put("gender.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getGender());
        LIMITRETRIEVALFUNCMAP.put("age",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getAge());
        LIMITRETRIEVALFUNCMAP.put("beginservicedate",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getBeginservicedate());
        LIMITRETRIEVALFUNCMAP.put("entrydate",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getEntrydate());
        LIMITRETRIEVALFUNCMAP.put("regulardate",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getRegulardate());
        // This key and "regulardate" both read getRegulardate, which initAttfileLimitScope fills
        // from the trial-period field realregulardate.
        LIMITRETRIEVALFUNCMAP.put("realregulardate",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getRegulardate());
        LIMITRETRIEVALFUNCMAP.put("laborrelstatus.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getLaborrelstatus());
        LIMITRETRIEVALFUNCMAP.put("joblevel.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getJoblevel());
        LIMITRETRIEVALFUNCMAP.put("jobgrade.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getJobgrade());
        LIMITRETRIEVALFUNCMAP.put("obseq.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getObseq());
        // "jobseq.id" and "obseq.id" resolve to the same getter; the scope fills it from
        // attperson.jobhr.jobseq.id.
        LIMITRETRIEVALFUNCMAP.put("jobseq.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getObseq());
        LIMITRETRIEVALFUNCMAP.put("workplace.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getWorkplace());
        LIMITRETRIEVALFUNCMAP.put("dependencytype.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getDependencytype());
        LIMITRETRIEVALFUNCMAP.put("dependency.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getDependency());
        LIMITRETRIEVALFUNCMAP.put("empgroup.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getEmpGroup());
        LIMITRETRIEVALFUNCMAP.put("org.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getOrg());
        LIMITRETRIEVALFUNCMAP.put("affiliateadminorg.id",
            (Function<Object, Object>)item -> ((AttfileLimitScope)item).getAffiliateadminorg());
    }

    /**
     * Getter functions for time-interval conditions, each reading a DateRangeDto that pairs the
     * bill's TimeInterval with one TimeIntervalResult. billDateRangeMatchStandardRetrievals uses
     * only params found here; other params fall back to the precomputed date-type-pattern results.
     */
    private static final Map<String, Function<Object, Object>> DATERANGERETRIEVALFUNCMAP = new HashMap<>(16);

    static {
        DATERANGERETRIEVALFUNCMAP.put("datetype.id",
            (Function<Object, Object>)item -> ((DateRangeDto)item).getTimeInterval()
            .getDateType());
        DATERANGERETRIEVALFUNCMAP.put("shifttimebucketproperty",
            (Function<Object, Object>)item -> ((DateRangeDto)item).getTimeIntervalResult()
            .getShiftTimeBucketProperty());
        DATERANGERETRIEVALFUNCMAP.put("timebucketposition",
            (Function<Object, Object>)item -> ((DateRangeDto)item).getTimeIntervalResult()
            .getTimeBucketPosition());
        // Without a shift spec the interval counts as not off: the function returns Boolean.FALSE
        // rather than null, so it still yields a value.
        DATERANGERETRIEVALFUNCMAP.put("off", (Function<Object, Object>)item -> {
            TimeInterval timeInterval = ((DateRangeDto)item).getTimeInterval();
            Shift shiftSpec = timeInterval.getShiftSpec();
            return shiftSpec == null ? Boolean.FALSE : shiftSpec.isOff();
        });
        // Returns null when no shift spec is attached, so a shiftspec.id condition gets no id to
        // compare.
        DATERANGERETRIEVALFUNCMAP.put("shiftspec.id", (Function<Object, Object>)item -> {
            TimeInterval timeInterval = ((DateRangeDto)item).getTimeInterval();
            Shift shiftSpec = timeInterval.getShiftSpec();
            return shiftSpec == null ? null : shiftSpec.getBoId();
        });
        DATERANGERETRIEVALFUNCMAP.put("dateattribute",
            (Function<Object, Object>)item -> ((DateRangeDto)item).getTimeInterval()
            .getDateAttribute());
    }

    /**
     * 单据主题规则条件检索匹配
     *
     * @param billLimitDto
     *            入参Dto
     * @return 检索匹配结果
     */
    public static List<RuleConditionRetrieval> billLimitMatch(RuleConditionBillLimitDto billLimitDto) {
        // 获取单据结果
        UnifyBillInfoContext unifyBillInfoContext = billLimitDto.getUnifyBillInfoContext();
        // Every unified bill result contributes its entries; each entry can expand into several
        // retrievals, one per duty info and matching rule calendar.
        List<UnifyBillResult> billResults = unifyBillInfoContext.getBillResult();
        List<RuleConditionRetrieval> ruleConditionRetrievals = new ArrayList<>(16);
        // One set is shared across all entries so the person attribute queries in
        // fillStandardRetrieval run once as batches, not once per retrieval.
        Set<Long> attPersonIds = Sets.newHashSetWithExpectedSize(billResults.size());
        for (UnifyBillResult billResult : billResults) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                // buildRuleConditionRetrieval both returns the retrievals for this entry and adds
                // to attPersonIds the persons whose conditions need extra personnel data.
                List<RuleConditionRetrieval> retrievalList = buildRuleConditionRetrieval(billResult, entryResult,
                    billLimitDto, attPersonIds);
                ruleConditionRetrievals.addAll(retrievalList);
            }
        }
        // 填充标准字段检索方法
        fillStandardRetrieval(ruleConditionRetrievals, attPersonIds);
        // 执行规则条件匹配
        beginRetrievalMatch(ruleConditionRetrievals);
        return ruleConditionRetrievals;
    }

    /**
     * 单据时间区间规则条件检索匹配
     *
     * @param dateRangeDtos
     *            匹配入参Dto
     * @return 匹配结果
     */
    public static List<RuleConditionRetrieval>
        billDateRangeMatch(List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        // 预先处理dateTypePattern参数
        // 1.查询参数
        Map<Long, DynamicObject> dataTypePatternMap = queryDateTypePattern(dateRangeDtos);
        // 2.校验参数
        initDateTypePatternResult(dataTypePatternMap, dateRangeDtos);
        // 查询档案
        Map<Long, DynamicObject> attFileMap = queryAttFileMap(dateRangeDtos);
        // For each DTO the loop adds either one unmatched placeholder or one retrieval per
        // time-interval result left after the overtime filter. Skipped DTOs, with no interval or
        // an empty condition, add nothing.
        List<RuleConditionRetrieval> ruleConditionRetrievals = new ArrayList<>(16);
        for (RuleConditionBillDateRangeDto matchBillDateRangeDto : dateRangeDtos) {
            TimeInterval timeInterval = matchBillDateRangeDto.getTimeInterval();
            String condition = matchBillDateRangeDto.getCondition();
            // DTOs without a time interval or a condition string produce no retrieval at all, so
            // the output list can be shorter than the input.
            if (timeInterval == null || HRStringUtils.isEmpty(condition)) {
                continue;
            }
            List<TimeIntervalResult> timeIntervalResultList = Lists.newArrayListWithExpectedSize(16);
            // 判断是否需要执行班次切分
            if (!isNeedQueryShiftSplitSimple(timeInterval, condition)) {
                TimeIntervalResult timeIntervalResult = new TimeIntervalResult();
                Shift shiftSpec = timeInterval.getShiftSpec();
                timeIntervalResult.setShiftSpec(shiftSpec);
                timeIntervalResult.setDateType(timeInterval.getDateType());
                timeIntervalResult.setDateAttribute(timeInterval.getDateAttribute());
                // A shift that is off and flagged getOffNonPlan marks the whole interval as
                // non-plan time in both position and property, so bucket conditions still see a
                // value without splitting.
                if (shiftSpec != null && shiftSpec.getOffNonPlan() && shiftSpec.isOff()) {
                    timeIntervalResult.setTimeBucketPosition(TimeBucketPositionEnum.NON_PLAN_TIME.getCode());
                    timeIntervalResult.setShiftTimeBucketProperty(ShiftTimeBucketPropertyEnum.NON_PLAN_TIME.getCode());
                }
                timeIntervalResultList.add(timeIntervalResult);
            } else {
                // Splitting goes to the remote IShiftSplitService; it is called only with both
                // interval dates and at least one overtime bound, the same test
                // isNeedQueryShiftSplitSimple applied.
                if (timeInterval.getStartDate() != null && timeInterval.getEndDate() != null
                    && (timeInterval.getOtStartDate() != null || timeInterval.getOtEndDate() != null)) {
                    timeIntervalResultList =
                        (List<TimeIntervalResult>)WTCServiceHelper.invokeBizService("wtc", "wtes", I_SHIFT_SPLIT_SERVICE,
                            SHIFT_SPLIT_SIMPLE, timeInterval);
                }
            }

            //检查时间区间是否在加班时段内
            boolean matchResult = true;
            // Drops result segments lying wholly outside the overtime window. An empty result
            // means the interval is reported as unmatched below instead of being evaluated.
            List<TimeIntervalResult> afterFilterOTTime = filterNotInOTTime(timeIntervalResultList, timeInterval);
            if (WTCCollections.isEmpty(afterFilterOTTime)) {
                matchResult = false;
            }

            // 通过一条单据明细分录构建retrieval对象
            // 获取档案过滤
            DynamicObject attFile = matchBillDateRangeDto.getAttFileV();
            // A preloaded attendance file version on the DTO wins; otherwise the id is read from
            // the bill's attfilebasef7 field and resolved against the batch loaded by
            // queryAttFileMap. The map lookup may still return null.
            if (attFile == null) {
                long attFileVId = matchBillDateRangeDto.getBillDy().getLong("attfilebasef7.id");
                attFile = attFileMap.get(attFileVId);
            }
            //检查结果为false时候
            if (!matchResult) {
                // The placeholder keeps only the dimension key, with matching disabled and the
                // result forced to false, so callers still receive one answer for this dimension.
                RuleConditionRetrieval ruleConditionRetrieval = new RuleConditionRetrieval();
                ruleConditionRetrieval.setDimensionKey(matchBillDateRangeDto.getDimensionKey());
                ruleConditionRetrieval.setNeedExecuteMatch(false);
                ruleConditionRetrieval.setMatchResult(false);
                ruleConditionRetrievals.add(ruleConditionRetrieval);
                continue;
            }

            for (TimeIntervalResult timeIntervalResult : afterFilterOTTime) {
                RuleConditionRetrieval ruleConditionRetrieval = new RuleConditionRetrieval();
                AccessDto accessDto = matchBillDateRangeDto.getAccessDto();
                // 如果规则条件配置了值则添加
                if (accessDto != null && !WTCCollections.isEmpty(accessDto.getConditionList())) {
                    ruleConditionRetrieval.setAccessDto(accessDto);
                } else {
                    ruleConditionRetrieval.setNeedExecuteMatch(false);
                }
                ruleConditionRetrieval.setDimensionKey(matchBillDateRangeDto.getDimensionKey());
                if (ruleConditionRetrieval.isNeedExecuteMatch() && accessDto != null
                    && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
                    // Bill info is copied before the standard retrievals, and the dimension key is
                    // set again from the same DTO.
                    setRetrievalBillInfo(ruleConditionRetrieval, matchBillDateRangeDto);
                    DateRangeDto dateRangeDto = new DateRangeDto();
                    // 将班次和时间区间结果放入retrieval参数对象（因为不同状态下检索方法的参数统一，所以统一放入）
                    dateRangeDto.setTimeInterval(timeInterval);
                    dateRangeDto.setTimeIntervalResult(timeIntervalResult);
                    // 填充标准字段时间区间结果检索方法，dateTypePattern在之前已经校验完，放到ruleConditionRetrieval对象中，不需要再匹配
                    billDateRangeMatchStandardRetrievals(accessDto, dateRangeDto, matchBillDateRangeDto,
                        ruleConditionRetrieval);
                    ruleConditionRetrieval.setBillBusType(matchBillDateRangeDto.getBillBusType());
                    // 设置档案信息
                    setAttFilePersonInfo(attFile, ruleConditionRetrieval);
                }
                ruleConditionRetrievals.add(ruleConditionRetrieval);
            }
        }
        // 执行检索匹配
        beginRetrievalMatch(ruleConditionRetrievals);
        return ruleConditionRetrievals;
    }

    /**
     * 单据主题内无时间区间规则条件检索匹配
     *
     * @param noDateLimitDtos
     *            入参Dto
     * @return 检索匹配结果
     */
    public static List<RuleConditionRetrieval>
        billLimitMatchForType(List<RuleConditionBillNoDateLimitDto> noDateLimitDtos) {
        List<RuleConditionRetrieval> ruleConditionRetrievals = new ArrayList<>(16);
        // Sized from the DTO count; filled only by collectQueryAgePersonIds for retrievals that
        // will be matched.
        Set<Long> attPersonIds = Sets.newHashSetWithExpectedSize(noDateLimitDtos.size());
        for (RuleConditionBillNoDateLimitDto noDateLimitDto : noDateLimitDtos) {
            RuleConditionRetrieval ruleConditionRetrieval = new RuleConditionRetrieval();
            AccessDto accessDto = noDateLimitDto.getAccessDto();
            // 如果规则条件未配置值则不执行匹配
            if (accessDto == null || WTCCollections.isEmpty(accessDto.getConditionList())) {
                ruleConditionRetrieval.setNeedExecuteMatch(false);
            }
            ruleConditionRetrieval.setAccessDto(accessDto);
            ruleConditionRetrieval.setDimensionKey(noDateLimitDto.getDimensionKey());
            // Entered only when the check above left the match flag set; only such retrievals get
            // bill, date and file data.
            if (ruleConditionRetrieval.isNeedExecuteMatch()) {
                ruleConditionRetrieval.setBillDy(noDateLimitDto.getBillDy());
                ruleConditionRetrieval.setEntryKey(noDateLimitDto.getEntryKey());
                ruleConditionRetrieval.setIndex(noDateLimitDto.getIndex());
                if (noDateLimitDto.getDutyDate() != null) {
                    ruleConditionRetrieval.setOwnDate(noDateLimitDto.getDutyDate());
                } else {
                    // 没有上班时间的默认当日
                    ruleConditionRetrieval.setOwnDate(WTCDateUtils.toDate(LocalDate.now()));
                }
                // 设置档案信息
                DynamicObject attFileV = noDateLimitDto.getAttFileV();
                if (attFileV != null) {
                    // A null file leaves the person fields unset; fillStandardRetrieval later
                    // skips retrievals without a file, so their conditions get no standard
                    // retrievals.
                    setAttFilePersonInfo(attFileV, ruleConditionRetrieval);
                }
                // 设置考勤人员ID
                ruleConditionRetrieval.setAttPersonId(noDateLimitDto.getAttPersonId());
                ruleConditionRetrieval.setBillBusType(noDateLimitDto.getBillBusType());
                // 判断是否需要查询人员年龄
                collectQueryAgePersonIds(attPersonIds, ruleConditionRetrieval);
            }
            ruleConditionRetrievals.add(ruleConditionRetrieval);
        }
        // 填充标准字段检索方法
        fillStandardRetrieval(ruleConditionRetrievals, attPersonIds);
        // 执行检索匹配
        beginRetrievalMatch(ruleConditionRetrievals);
        return ruleConditionRetrievals;
    }

    /**
     * 构建规则条件检索对象
     */
    private static List<RuleConditionRetrieval> buildRuleConditionRetrieval(UnifyBillResult billResult,
        UnifyBillEntryResult entryResult, RuleConditionBillLimitDto billLimitDto, Set<Long> attPersonIds) {
        UnifyBillInfoContext unifyBillInfoContext = billLimitDto.getUnifyBillInfoContext();
        Map<UnifyBillDutyInfoResult, List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap =
            billLimitDto.getRuleCalIdAndMatchRuleCalMap();
        List<UnifyBillDutyInfoResult> dutyInfos = entryResult.getDutyInfos();
        List<RuleConditionRetrieval> ruleConditionRetrievals = new ArrayList<>(16);
        for (UnifyBillDutyInfoResult dutyInfoResult : dutyInfos) {
            // 根据上班时间获取对应的规则引用ID和档案
            List<MatchRuleCal> matchRuleCals = ruleCalIdAndMatchRuleCalMap.get(dutyInfoResult);
            if (WTCCollections.isEmpty(matchRuleCals)) {
                continue;
            }
            for (MatchRuleCal matchRuleCal : matchRuleCals) {
                RuleConditionRetrieval billRetrieval = new RuleConditionRetrieval();
                AccessDto accessDto = (AccessDto)matchRuleCal.getAccessDto();
                // 如果规则条件配置了值则添加
                if (accessDto != null && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
                    billRetrieval.setAccessDto(accessDto);
                } else {
                    billRetrieval.setNeedExecuteMatch(false);
                }
                billRetrieval.setDimensionKey(matchRuleCal.getDimensionKey());
                // 比较当前规则ID是否与当前规则匹配表的类型ID一致，若不一致，则不需往下跑后续流程
                boolean typeEquals = matchRuleCal.getRuleCalTypeId() == matchRuleCal.getNeedMatchTypeId().longValue();
                if (!typeEquals) {
                    billRetrieval.setMatchResult(false);
                    billRetrieval.setNeedExecuteMatch(false);
                }
                // Reached only when conditions are configured and the type ids agree; only then is
                // bill, file and date data attached.
                if (billRetrieval.isNeedExecuteMatch()) {
                    billRetrieval.setBillDy(billResult.getBillDy());
                    billRetrieval.setEntryKey(entryResult.getEntryKey());
                    billRetrieval.setIndex(entryResult.getEntryIndex());
                    // 设置档案信息
                    DynamicObject attFileVersionDy = matchRuleCal.getAttFileVersionDy();
                    if (attFileVersionDy != null) {
                        setAttFilePersonInfo(attFileVersionDy, billRetrieval);
                    }
                    // 判断是否需要查询人员年龄
                    collectQueryAgePersonIds(attPersonIds, billRetrieval);
                    Date dutyDate = dutyInfoResult.getDutyDate();
                    // Falls back to the entry's duty-date query start when the duty info has no
                    // date, so the retrieval always gets a date from the bill data if either is
                    // set.
                    if (dutyDate == null) {
                        dutyDate = entryResult.getDutyDateQueryStartTime();
                    }
                    billRetrieval.setOwnDate(dutyDate);
                    // The bill type enum's name becomes the business-type string used during
                    // matching.
                    billRetrieval.setBillBusType(unifyBillInfoContext.getBillType().name());
                }
                ruleConditionRetrievals.add(billRetrieval);
            }
        }
        return ruleConditionRetrievals;
    }

    /**
     * 填充单据子表时间匹配的标准字段检索方法
     */
    private static void billDateRangeMatchStandardRetrievals(AccessDto accessDto, DateRangeDto dateRangeDto,
        RuleConditionBillDateRangeDto matchBillDateRangeDto, RuleConditionRetrieval ruleConditionRetrieval) {
        // Sized to the condition count as an upper bound; only params with a date-range getter are
        // added.
        List<RuleConditionStandardRetrieval> standardRetrievals =
            new ArrayList<>(accessDto.getConditionList().size());
        for (ConditionDto conditionDto : accessDto.getConditionList()) {
            String retrievalWay = conditionDto.getRetrievalWay();
            // Conditions with a non-empty retrieval way other than STANDARD are left to other
            // retrieval mechanisms and skipped here; an empty retrieval way counts as standard.
            if (!HRStringUtils.isEmpty(retrievalWay)
                && !RetrievalTypeEnum.STANDARD.getValue().equals(retrievalWay)) {
                continue;
            }
            String paramNoPrefix = RuleConditionCommonService.getParamNoPrefix(conditionDto.getParam());
            Function<Object, Object> function = DATERANGERETRIEVALFUNCMAP.get(paramNoPrefix);
            // Params with a getter are evaluated later by the match service against the
            // DateRangeDto; the continue keeps them out of the pattern-result lookup below.
            if (function != null) {
                RuleConditionStandardRetrieval standardRetrieval = new RuleConditionStandardRetrieval();
                standardRetrieval.setConditionParamKey(conditionDto.getParam());
                // 如果是单据子表时间区间类型，则检索参数是DateRangeDto
                standardRetrieval.setRetrievalObj(dateRangeDto);
                standardRetrieval.setRetrievalFunc(function);
                standardRetrievals.add(standardRetrieval);
                continue;
            }
            // 如果检索方法不存在，检查前面匹配的结果
            Map<String, Boolean> dateTypePatternMatchResult =
                matchBillDateRangeDto.getDateTypePatternMatchResult();
            if (WTCCollections.isNotEmpty(dateTypePatternMatchResult)) {
                String paramUniqueKey = RuleConditionCommonService.getConditionParamUniqueKey(conditionDto);
                Boolean result = dateTypePatternMatchResult.get(paramUniqueKey);
                // A param with neither a getter nor a stored outcome gets nothing here.
                if (result != null) {
                    ruleConditionRetrieval.addParamResult(paramUniqueKey, result);
                }
            }
        }
        // 将标准字段检索方法加入检索对象中
        ruleConditionRetrieval.setStandardRetrievals(standardRetrievals);
    }

    /**
     * 填充标准字段检索方法
     *
     * @param ruleConditionRetrievals
     *            检索对象
     * @param attPersonIds
     *            需要查询人员属性的人员ID集合
     */
    public static void fillStandardRetrieval(List<RuleConditionRetrieval> ruleConditionRetrievals,
        Set<Long> attPersonIds) {
        // An empty or null list skips all personnel queries; the three batch lookups each return
        // an empty map when attPersonIds is empty.
        if (WTCCollections.isNotEmpty(ruleConditionRetrievals)) {
            // All three lookups use the same id set, keyed by person id; a person missing from any
            // of them yields null, which initAttfileLimitScope accepts.
            Map<Long, Map<String, Object>> pernontspropMap = getPernontsprop(attPersonIds);
            Map<Long, DynamicObject> trialPeriodMap = getTrialPeriod(attPersonIds);
            Map<Long, DynamicObject> empJobRelMap = getEmpJobRel(attPersonIds);
            for (RuleConditionRetrieval retrieval : ruleConditionRetrievals) {
                // Retrievals already decided, or with no conditions, get no standard retrievals.
                if (!retrieval.isNeedExecuteMatch()) {
                    continue;
                }
                DynamicObject attFileV = retrieval.getAttFileV();
                // Without an attendance file there is nothing to build the limit scope from, so
                // the retrieval keeps no standard retrievals from this step.
                if (attFileV != null) {
                    // 人员属性按人员ID汇总
                    long personId = retrieval.getPersonId();
                    Map<String, Object> pernontsprop = pernontspropMap.get(personId);
                    DynamicObject trialPeriodDynamicObject = trialPeriodMap.get(personId);
                    DynamicObject empJobRelDynamicObject = empJobRelMap.get(personId);
                    initRetrievalFunc(retrieval, attFileV, pernontsprop, trialPeriodDynamicObject,
                        empJobRelDynamicObject);
                }
            }
        }
    }

    /**
     * Every public match path ends here. The match service is looked up by class name and updates
     * the given retrievals; this method returns nothing.
     */
    public static void beginRetrievalMatch(List<RuleConditionRetrieval> ruleConditionRetrievals) {
        try {
            String classPath = "kd.wtc.wtbd.business.rulecondition.RuleConditionMatchService";
            IRuleConditionMatchService matchService = WTCAppContextHelper.getBean(classPath,
                IRuleConditionMatchService.class);
            matchService.matchRuleCondition(ruleConditionRetrievals);
        } catch (KDBizException exception) {
            throw exception;
        } catch (Exception exception) {
            LOG.warn("RuleConditionBillMatchService.beginRetrievalMatch exception", exception);
            throw new KDBizException("Retrieval Fail");
        }
    }

    private static void setRetrievalBillInfo(RuleConditionRetrieval ruleConditionRetrieval,
        RuleConditionBillDateRangeDto matchBillDateRangeDto) {
        ruleConditionRetrieval.setBillDy(matchBillDateRangeDto.getBillDy());
        ruleConditionRetrieval.setEntryKey(matchBillDateRangeDto.getEntryKey());
        ruleConditionRetrieval.setIndex(matchBillDateRangeDto.getIndex());
        ruleConditionRetrieval.setDimensionKey(matchBillDateRangeDto.getDimensionKey());
        // Unlike the other builders, there is no fallback here: a null duty date on the DTO leaves
        // the own date null.
        ruleConditionRetrieval.setOwnDate(matchBillDateRangeDto.getDutyDate());
    }

    private static void setAttFilePersonInfo(DynamicObject attFile, RuleConditionRetrieval retrieval) {
        // Does nothing if either argument is null, so callers can pass an unresolved file without
        // checking.
        if (attFile != null && retrieval != null) {
            // The attendance person id comes from the attperson base-data reference via
            // WTCDynamicObjectUtils; the other ids are read straight from the file's fields.
            long attPersonId = WTCDynamicObjectUtils.getBaseDataId(attFile, "attperson");
            retrieval.setAttFileVId(attFile.getLong("id"));
            retrieval.setAttPersonId(attPersonId);
            retrieval.setAttFileBoId(attFile.getLong("boid"));
            retrieval.setPersonId(attFile.getLong("person.id"));
            retrieval.setEmployeeId(attFile.getLong("employee.id"));
            retrieval.setDempempId(attFile.getLong("depemp.id"));
            retrieval.setAttFileV(attFile);
        }
    }

    private static Map<Long, DynamicObject>
        queryAttFileMap(List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        // Only DTOs without a preloaded file are collected; the set removes repeated ids so each
        // file version is loaded once.
        Set<Long> attFileIds = dateRangeDtos.stream().filter(item -> item.getAttFileV() == null)
            .map(item -> item.getBillDy().getLong("attfilebasef7.id")).collect(Collectors.toSet());
        return getAttFileByIds(attFileIds);
    }

    /**
     * Precomputes, per DTO, whether each date-type-pattern condition matches the overtime window
     * on the roster date. The outcome is stored on the DTO under the condition's unique key for
     * billDateRangeMatchStandardRetrievals to copy later.
     */
    private static void initDateTypePatternResult(Map<Long, DynamicObject> dataTypePatternMap,
        List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        for (RuleConditionBillDateRangeDto billDateRangeDto : dateRangeDtos) {
            String condition = billDateRangeDto.getCondition();
            TimeInterval timeInterval = billDateRangeDto.getTimeInterval();
            // The condition string is parsed once more here; DTOs whose condition gives no
            // conditions, or with no time interval, get no pattern outcomes.
            AccessDto ruleConditionInfo =
                ConditionValidateService.getRuleConditionInfo(condition);
            if (timeInterval == null || ruleConditionInfo == null
                || WTCCollections.isEmpty(ruleConditionInfo.getConditionList())) {
                continue;
            }
            List<ConditionDto> conditionList = ruleConditionInfo.getConditionList();
            // Selects params containing the substring datetypepattern; the params must be
            // non-null, since contains is called on each.
            List<ConditionDto> dateTypePatternParams = conditionList.stream().filter(
                item -> item.getParam().contains("datetypepattern"))
                .collect(Collectors.toList());
            for (ConditionDto conditionDto : dateTypePatternParams) {
                // The value is a comma-separated list of pattern ids; each part must parse as a
                // long, or Long.parseLong throws NumberFormatException.
                String strIds = conditionDto.getValue();
                String[] split = strIds.split(",");
                // Starts false, so a condition whose ids all miss the loaded map, or whose
                // patterns have another data type, records false.
                boolean matchResult = false;
                for (String strId : split) {
                    long longId = Long.parseLong(strId);
                    DynamicObject dataTypePatternDy = dataTypePatternMap.get(longId);
                    if (dataTypePatternDy != null) {
                        String datatype = dataTypePatternDy.getString("datatype");
                        // The pattern is tested against the overtime start and end, placed
                        // relative to the roster date. A null OT bound makes timeIntersect return
                        // false.
                        LocalDate shiftDate = WTCDateUtils.toLocalDate(timeInterval.getRosterDate());
                        LocalDateTime startTime = WTCDateUtils.toLocalDateTime(timeInterval.getOtStartDate());
                        LocalDateTime endTime = WTCDateUtils.toLocalDateTime(timeInterval.getOtEndDate());
                        // Data type "2" patterns are checked through their fixed-time rows and "3"
                        // patterns through their weekday rows; any other data type leaves
                        // matchResult false.
                        if (HRStringUtils.equals(datatype, "2")) {
                            matchResult = fixIntersect(startTime, endTime, shiftDate, dataTypePatternDy);
                        } else if (HRStringUtils.equals(datatype, "3")) {
                            matchResult = weekIntersect(startTime, endTime, shiftDate, dataTypePatternDy);
                        }
                        // The ids are alternatives: the first matching pattern ends the scan and
                        // the condition records true.
                        if (matchResult) {
                            break;
                        }
                    }
                }
                billDateRangeDto.addDateTypePatternMatchResult(
                    RuleConditionCommonService.getConditionParamUniqueKey(conditionDto), matchResult);
            }
        }
    }

    private static Map<Long, DynamicObject>
        queryDateTypePattern(List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        // Collects pattern ids from all DTOs first so one query loads every pattern; a repeated id
        // stays in the list, and the merge below keeps one object per id.
        List<Long> dateTypePatternIds = new ArrayList<>(dateRangeDtos.size());
        for (RuleConditionBillDateRangeDto billDateRangeDto : dateRangeDtos) {
            String condition = billDateRangeDto.getCondition();
            AccessDto ruleConditionInfo =
                ConditionValidateService.getRuleConditionInfo(condition);
            if (ruleConditionInfo != null && WTCCollections.isNotEmpty(ruleConditionInfo.getConditionList())) {
                List<ConditionDto> conditionList = ruleConditionInfo.getConditionList();
                // Uses the same substring filter and comma-separated parsing as
                // initDateTypePatternResult, so both walk the same ids.
                List<String> strIds = conditionList.stream()
                    .filter(item -> item.getParam().contains("datetypepattern"))
                    .map(ConditionDto::getValue).collect(Collectors.toList());
                for (String id : strIds) {
                    String[] split = id.split(",");
                    dateTypePatternIds
                        .addAll(Arrays.stream(split).map(Long::parseLong).collect(Collectors.toList()));
                }
            }
        }
        if (WTCCollections.isNotEmpty(dateTypePatternIds)) {
            // Loads full pattern objects, including the fixed-time and weekday entry collections
            // used by fixIntersect and weekIntersect.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_datetypeper");
            DynamicObject[] dateTypePatternDys = serviceHelper
                .loadDynamicObjectArray(new QFilter("id", "in", dateTypePatternIds).toArray());
            // ID重复时保留第一条
            return Arrays.stream(dateTypePatternDys).collect(
                Collectors.toMap(item -> item.getLong("id"), Function.identity(),
                    (o1, o2) -> o1));
        }
        // Returned when no DTO has a pattern condition; initDateTypePatternResult still runs
        // against it, and any pattern condition it meets records false.
        return Maps.newHashMap();
    }

    /**
     * Builds one AttfileLimitScope per retrieval and pairs it with a LIMITRETRIEVALFUNCMAP getter
     * for each standard condition. The scope is also stored as ext data on the retrieval.
     */
    private static void initRetrievalFunc(RuleConditionRetrieval retrieval, DynamicObject attFile,
        Map<String, Object> pernontsprop, DynamicObject trialPeriodDynamicObject,
        DynamicObject empJobRelDynamicObject) {
        AccessDto accessDto = retrieval.getAccessDto();
        if (accessDto != null && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
            AttfileLimitScope attfileLimitScope = initAttfileLimitScope(attFile, pernontsprop,
                trialPeriodDynamicObject, empJobRelDynamicObject);
            List<RuleConditionStandardRetrieval> standardRetrievals =
                new ArrayList<>(accessDto.getConditionList().size());
            for (ConditionDto conditionDto : accessDto.getConditionList()) {
                // An empty retrieval way counts as standard, as in
                // billDateRangeMatchStandardRetrievals.
                String retrievalWay = conditionDto.getRetrievalWay();
                if (!HRStringUtils.isEmpty(retrievalWay)
                    && !RetrievalTypeEnum.STANDARD.getValue().equals(retrievalWay)) {
                    continue;
                }
                String param = conditionDto.getParam();
                String paramNoPrefix = RuleConditionCommonService.getParamNoPrefix(param);
                // Unlike the date-range builder, a param with no getter is still added, with a
                // null function.
                Function<Object, Object> func = LIMITRETRIEVALFUNCMAP.get(paramNoPrefix);
                RuleConditionStandardRetrieval standardRetrieval = new RuleConditionStandardRetrieval();
                standardRetrieval.setRetrievalObj(attfileLimitScope);
                standardRetrieval.setRetrievalFunc(func);
                standardRetrieval.setConditionParamKey(param);
                standardRetrievals.add(standardRetrieval);
            }
            retrieval.setExtData(attfileLimitScope);
            retrieval.setStandardRetrievals(standardRetrievals);
        }
    }

    /**
     * Adds the retrieval's person id when any condition needs data not on the attendance file:
     * age, trial-period dates, or job level or grade. fillStandardRetrieval batches these queries.
     */
    private static void collectQueryAgePersonIds(Set<Long> attPersonIds, RuleConditionRetrieval billRetrieval) {
        boolean needExecuteMatch = billRetrieval.isNeedExecuteMatch();
        AccessDto accessDto = billRetrieval.getAccessDto();
        if (needExecuteMatch && accessDto != null
            && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
            // 收集需要查询年龄的人员
            for (ConditionDto conditionDto : accessDto.getConditionList()) {
                String param = conditionDto.getParam();
                // Plain substring tests, so any param whose text contains age, entrydate,
                // regulardate, joblevel or jobgrade qualifies; realregulardate matches through
                // regulardate.
                if (HRStringUtils.isNotEmpty(param) && (param.contains("age") || param.contains("entrydate")
                    || param.contains("regulardate") || param.contains("joblevel") || param.contains("jobgrade"))) {
                    attPersonIds.add(billRetrieval.getPersonId());
                }
            }
        }
    }

    // 初始化档案维度相关属性
    private static AttfileLimitScope initAttfileLimitScope(DynamicObject attFile,
        Map<String, Object> pernontsprop, DynamicObject trialPeriodDynamicObject,
        DynamicObject empJobRelDynamicObject) {
        // A null file yields an empty scope, so every getter returns null.
        if (attFile == null) {
            return new AttfileLimitScope();
        }
        AttfileLimitScope attfileLimitScope = new AttfileLimitScope();
        // getLongDefaultValue turns a zero id into null, so an unset reference reads as absent
        // rather than as id 0.
        attfileLimitScope
            .setGender(getLongDefaultValue(attFile.get("attperson.gender.id")));
        // Age comes only from the non-sensitive personnel attributes; a missing map or an age of 0
        // gives null.
        attfileLimitScope
            .setAge(pernontsprop == null ? null : getIntegerDefaultValue(pernontsprop.get("age")));
        attfileLimitScope.setBeginservicedate(attFile.getDate("attperson.beginservicedate"));
        // Entry and regular dates come only from the trial-period record, not from the attendance
        // file, even though the file query loads attperson.entrydate and attperson.regulardate.
        if (trialPeriodDynamicObject != null) {
            attfileLimitScope.setEntrydate(trialPeriodDynamicObject.getDate("entrydate"));
            attfileLimitScope.setRegulardate(trialPeriodDynamicObject.getDate("realregulardate"));
        }
        attfileLimitScope.setLaborrelstatus(
            getLongDefaultValue(attFile.get("attperson.laborrelstatus.id")));
        // Job level and grade come from the employment-job relation chosen in getEmpJobRel;
        // without one they stay null.
        if (empJobRelDynamicObject != null) {
            attfileLimitScope
                .setJoblevel(getLongDefaultValue(empJobRelDynamicObject.get("joblevel.id")));
            attfileLimitScope
                .setJobgrade(getLongDefaultValue(empJobRelDynamicObject.get("jobgrade.id")));
        }
        attfileLimitScope
            .setObseq(getLongDefaultValue(attFile.get("attperson.jobhr.jobseq.id")));
        attfileLimitScope.setWorkplace(getLongDefaultValue(attFile.get("workplace.id")));
        attfileLimitScope
            .setDependencytype(getLongDefaultValue(attFile.get("dependencytype.id")));
        attfileLimitScope
            .setDependency(getLongDefaultValue(attFile.get("dependency.id")));
        attfileLimitScope.setEmpGroup(getLongDefaultValue(attFile.get("empgroup.id")));
        attfileLimitScope.setOrg(getLongDefaultValue(attFile.get("org.id")));
        attfileLimitScope
            .setAffiliateadminorg(getLongDefaultValue(attFile.get("affiliateadminorg.id")));
        // Serializing the scope to JSON is skipped unless debug logging is enabled.
        if (LOG.isDebugEnabled()) {
            LOG.debug("RuleConditionBillMatchService.initAttfileLimitScope,SCOPE:{}",
                JSON.toJSONString(attfileLimitScope));
        }
        return attfileLimitScope;
    }

    /**
     * 根据档案版本ID查询档案详情
     */
    public static Map<Long, DynamicObject> getAttFileByIds(Set<Long> attFileVIds) {
        // Empty or null input returns an immutable empty map without querying.
        if (WTCCollections.isEmpty(attFileVIds)) {
            return Collections.emptyMap();
        }
        // The field list must include every path read by setAttFilePersonInfo and
        // initAttfileLimitScope; a path left out would make those reads fail or return nothing.
        String queryProp =
            "id,boid,attperson,attperson.gender.id,attperson.beginservicedate,attperson.entrydate,attperson.laborrelstatus.id,"
                + "attperson.joblevel.id,attperson.jobgrade.id,attperson.jobhr.jobseq.id,attperson.regulardate,workplace.id,"
                + "dependencytype.id,person.id,employee.id,depemp.id,dependency.id,empgroup.id,org.id,affiliateadminorg.id";
        List<DynamicObject> attFiles = AttFileQueryHelper.queryAttFileByIds(queryProp, Lists.newArrayList(attFileVIds));
        // Keyed by the version's own id; if the query returns duplicates, the later element wins.
        return attFiles.stream().collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(),
                (o1, o2) -> o2));
    }

    private static Map<Long, DynamicObject> getTrialPeriod(Set<Long> personIds) {
        if (WTCCollections.isEmpty(personIds)) {
            return Collections.emptyMap();
        }
        // Queries trial-period records for all collected persons in one call, with the field list
        // taken from HRPIEntityPropertyConst.
        QFilter personQFilter = new QFilter("person", "in", personIds);
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        DynamicObject[] trialPeriodArr = hrpimService.listFieldsFilterInfo(
            StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.TRIALPERIOD_FIELDS), ","), personQFilter,
            "hrpi_trialperiod");
        // Keeps, per person, the record with the later bsed date; on a tie the first one stays.
        // Both dates must be non-null for compareTo.
        Map<Long, DynamicObject> trialPeriodGroupBy =
            Arrays.stream(trialPeriodArr).collect(Collectors.toMap(d -> d.getLong("person.id"),
                Function.identity(), (item1, item2) -> item1.getDate("bsed").compareTo(item2.getDate("bsed")) >= 0
                    ? item1 : item2));
        return trialPeriodGroupBy;
    }

    private static Map<Long, Map<String, Object>> getPernontsprop(Set<Long> personIds) {
        if (WTCCollections.isEmpty(personIds)) {
            return Collections.emptyMap();
        }
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        // Passes null as the second argument to listBatchPersonAttachs; rows without person_id are
        // dropped before the map is built.
        List<Map<String, Object>> perNotProp = hrpimService
            .listBatchPersonAttachs(Lists.newArrayList(personIds), null, "hrpi_pernontsprop");
        return perNotProp.stream().filter(info -> info.get("person_id") != null)
            .collect(Collectors.toMap(info -> (Long)info.get("person_id"), Function.identity(), (a1, b1) -> a1));
    }

    private static Map<Long, DynamicObject> getEmpJobRel(Set<Long> personIds) {
        if (WTCCollections.isEmpty(personIds)) {
            return Collections.emptyMap();
        }
        QFilter personQFilter = new QFilter("person", "in", personIds);
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        DynamicObject[] empJobRelArr = hrpimService.listFieldsFilterInfo(
            StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPJOBREL_FIELDS), ","), personQFilter,
            "hrpi_empjobrel");
        Map<Long, DynamicObject> empJobRelGroupBy = Arrays.stream(empJobRelArr)
            .filter(d -> "1".equals(d.getString("businessstatus"))).collect(
                Collectors.toMap(d -> d.getLong("person.id"), Function.identity(),
                    (item1, item2) -> item1.getDate("bsed").compareTo(item2.getDate("bsed")) >= 0 ? item1
                        : item2));
        return empJobRelGroupBy;
    }

    private static Integer getIntegerDefaultValue(Object obj) {
        // Casts to Integer and maps both null and 0 to null; a non-Integer value throws
        // ClassCastException.
        return obj != null && (Integer)obj != 0 ? (Integer)obj : null;
    }

    private static Long getLongDefaultValue(Object obj) {
        // Same rule for ids: null and 0L give null, so an empty base-data reference never yields a
        // usable id.
        return obj != null && (Long)obj != 0L ? (Long)obj : null;
    }

    private static boolean isNeedQueryShiftSplitSimple(TimeInterval interval, String conditionJson) {
        // Splitting needs both interval dates and at least one overtime bound; without them the
        // interval is evaluated whole.
        if (!(interval.getStartDate() != null && interval.getEndDate() != null
            && (interval.getOtStartDate() != null || interval.getOtEndDate() != null))){
            return false;
        }
        // A condition string that cannot be parsed disables splitting instead of failing the
        // match.
        Optional<AccessDto> optional = getAccessDto(conditionJson);
        if(!optional.isPresent()){
            return false;
        }
        List<ConditionDto> conditionList = optional.get().getConditionList();
        if (WTCCollections.isEmpty(conditionList)) {
            return false;
        }
        // Splitting pays off only when a condition tests bucket position or bucket property, since
        // those values come from the split results.
        List<ConditionDto> result = conditionList.stream()
            .filter(dto -> dto.getParam().contains("timebucketposition")
                || dto.getParam().contains("shifttimebucketproperty"))
            .collect(Collectors.toList());
        if (WTCCollections.isEmpty(result)) {
            return false;
        }
        return true;
    }

    private static Optional<AccessDto> getAccessDto(String conditionJson){
        try{
            // Optional.of throws NullPointerException when deserialization returns null; the catch
            // turns that into an empty Optional as well.
            return Optional.of(SerializationUtils.fromJsonString(conditionJson, AccessDto.class));
        }catch (Exception exception){
            LOG.warn("规则条件转换失败，conditionJson：{}，exception:{}", conditionJson, exception.getMessage());
            return Optional.empty();
        }
    }

    private static List<TimeIntervalResult> filterNotInOTTime(
        List<TimeIntervalResult> timeIntervalResultList, TimeInterval interval) {
        List<TimeIntervalResult> intervalResults = Lists.newArrayListWithExpectedSize(10);
        // Works on a copy, so the caller's list, possibly returned by the remote split service, is
        // not changed.
        intervalResults.addAll(timeIntervalResultList);
        Date otStartDate = interval.getOtStartDate();
        Date otEndDate = interval.getOtEndDate();
        Iterator<TimeIntervalResult> iterator = intervalResults.iterator();
        while (iterator.hasNext()) {
            TimeIntervalResult timeIntervalResult = iterator.next();
            Date startDate = timeIntervalResult.getIntervalStartDate();
            Date endDate = timeIntervalResult.getIntervalEndDate();
            // A segment is removed only when it ends at or before the overtime start, or starts at
            // or after the overtime end. With overtime from 18:00 to 20:00, a 12:00–18:00 segment
            // is dropped and 17:00–19:00 stays. Segments without dates are always kept.
            if (startDate != null && endDate != null
                    && ((otStartDate != null && endDate.getTime() <= otStartDate.getTime())
                    || (otEndDate != null && startDate.getTime() >= otEndDate.getTime()))) {
                iterator.remove();
            }
        }
        return intervalResults;
    }

    /**
     * Tries each fixed-time row of the pattern; the first row whose window intersects the overtime
     * span makes the pattern match.
     */
    private static boolean fixIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate,
        DynamicObject dynamicObject) {
        boolean flag = false;
        DynamicObjectCollection fixtimeentity =
            dynamicObject.getDynamicObjectCollection("fixtimeentity");
        for (DynamicObject fixtime : fixtimeentity) {
            String stagdate = fixtime.getString("stagdate");
            int begintime = fixtime.getInt("begintime");
            String etagdate = fixtime.getString("etagdate");
            int endtime = fixtime.getInt("endtime");
            // begintime and endtime are seconds from the start of the roster date: 64800 seconds
            // gives 18:00 that day.
            LocalDateTime enableStart = shiftDate.atStartOfDay().plusSeconds(begintime);
            LocalDateTime enableEnd = shiftDate.atStartOfDay().plusSeconds(endtime);
            // A C tag moves the bound one day later and a Q tag one day earlier; any other tag
            // keeps the roster date.
            if ("C".equals(stagdate)) {
                enableStart = enableStart.plusDays(1);
            } else if ("Q".equals(stagdate)) {
                enableStart = enableStart.plusDays(-1);
            }
            if ("C".equals(etagdate)) {
                enableEnd = enableEnd.plusDays(1);
            } else if ("Q".equals(etagdate)) {
                enableEnd = enableEnd.plusDays(-1);
            }
            flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
            if (flag) {
                break;
            }
        }
        return flag;
    }

    private static boolean weekIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate,
        DynamicObject dynamicObject) {
        boolean flag = false;
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday and is compared as a
        // string with each row's weekday.
        DayOfWeek dayOfWeek = shiftDate.getDayOfWeek();
        DynamicObjectCollection weekentry =
            dynamicObject.getDynamicObjectCollection("weekentry");
        List<DynamicObject> dayenable = weekentry.stream()
            .filter(item -> item.getBoolean("dayenable")
                && item.getString("weekday").equals(String.valueOf(dayOfWeek.getValue())))
            .collect(Collectors.toList());
        // Only the first enabled row for the roster weekday is used; with none the pattern does
        // not match.
        if (!CollectionUtils.isEmpty(dayenable)) {
            DynamicObject currentWeekDay = dayenable.get(0);
            String timetype = currentWeekDay.getString("timetype");
            // Time type "1" uses the whole roster day, from midnight to the value
            // WTCDateUtils.getDayLastDate returns; any other type checks the five custom slots.
            if (timetype.equals("1")) {
                LocalDateTime enableStart = shiftDate.atStartOfDay();
                LocalDateTime enableEnd = WTCDateUtils.toLocalDateTime(
                    WTCDateUtils.getDayLastDate(WTCDateUtils.toDate(shiftDate)));
                flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
            } else {
                flag = defineIntersect(startTime, endTime, shiftDate, currentWeekDay);
            }
        }
        return flag;
    }

    private static boolean defineIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate,
        DynamicObject currentWeekDay) {
        boolean flag = false;
        // Tries five start/end slots; a slot with both values at zero or below is taken as unset
        // and skipped.
        for (int i = 1; i <= 5; i++) {
            int startSecond = currentWeekDay.getInt("start" + i);
            int endSecond = currentWeekDay.getInt("end" + i);
            if (startSecond > 0 || endSecond > 0) {
                // Seconds are split into hour, minute and second, so 30600 becomes 08:30:00 on the
                // roster date.
                LocalDateTime enableStart =
                    shiftDate.atTime(startSecond / 3600, startSecond % 3600 / 60, startSecond % 3600 % 60);
                LocalDateTime enableEnd =
                    shiftDate.atTime(endSecond / 3600, endSecond % 3600 / 60, endSecond % 3600 % 60);
                flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
                if (flag) {
                    break;
                }
            }
        }
        return flag;
    }

    private static boolean timeIntersect(LocalDateTime startTime, LocalDateTime endTime,
        LocalDateTime otStartTime, LocalDateTime otendTime) {
        // Null bounds never intersect. The first window must start strictly before the second
        // ends, and its end may equal the second's start: a 08:00–18:00 window and 18:00–20:00
        // overtime count as intersecting.
        return startTime != null && endTime != null && otStartTime != null && otendTime != null
            && startTime.isBefore(otendTime) && !endTime.isBefore(otStartTime);
    }

}
