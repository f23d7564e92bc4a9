/*
 * Works out, for each attendance duty date on the bills in the shared context, whether it passes
 * the "advance" rule (applied enough ahead of the date) and the "after" rule (applied soon enough
 * after it). The result is stored on the duty date and can be read back per date. matchProcess
 * first runs two batch lookups and keeps their results in instance maps: attendance periods for
 * duty dates whose rule unit is the period, and workday offsets for those whose unit is the
 * workday. It then walks every bill entry's duty infos and builds an UnifyBillAdvanceAfterInfo
 * from each matched base set. Day units are compared with today directly, workday units use the
 * stored offsets, and period units are left unresolved (null). Both lookups must finish before the
 * walk, because the walk reads their maps.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBaseSetEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 提前后续校验
 */
public class UnifyARCAdvanceAndAfterService extends AbstractUnifyARCService<Map<Date, UnifyBillAdvanceAfterInfo>> {
    private static final Log LOG = LogFactory.getLog(UnifyARCAdvanceAndAfterService.class);

    /**
     * 存放每个明细考勤期间校验结果
     */
    private Map<UnifyBillDutyInfoResult, PeriodBillCheckResult> dutyInfoAndPeriodMap = new HashMap<>(16);

    /**
     * 存放考勤时间维度对应的工作日偏移查询参数
     */
    private Map<UnifyBillDutyInfoResult, RosterRepairAndAdvance> dutyInfoAndRosterMap = new HashMap<>(16);

    /**
     * 存放具体偏移值
     */
    private Map<RosterRepairAndAdvance, Integer> rosterAndOffset = new HashMap<>(16);

    public UnifyARCAdvanceAndAfterService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    /**
     * 查询考勤期间及工作日偏移，并将提前/后续校验结果设置到考勤时间维度上
     */
    @Override
    protected void matchProcess() {
        long costStart = System.currentTimeMillis();
        // The two lookups run first because setAdvanceAndAfterToDutyInfo and the match methods
        // read dutyInfoAndPeriodMap, dutyInfoAndRosterMap and rosterAndOffset.
        getAllPeriodCheckInfo();
        getWeekDayInfo();

        // 获取当前考勤业务面板综合规则设置实体
        UnifyBillEnum unifyBillEnum = getOperator().getUnifyBillEnum();
        // Resolves the field names used to read the advance and after settings out of each duty
        // info's matched base set.
        UnifyBaseSetEnum baseSetEnum = unifyBillEnum.getUnifyPlanEnum()
                .getRuleEnum()
                .getUnifyRuleCalEntryEnum()
                .getBaseSetEnum();
        // 将当前单据的综合规则校验结果设置到考勤时间维度上面去
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            long attFileBoId = billServiceResult.getAttFileBoId();
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                setAdvanceAndAfterToDutyInfo(baseSetEnum, billServiceEntryResult, attFileBoId);
            }
        }
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyARCAdvanceAndAfterService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, costEnd - costStart);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAdvanceAndAfter;
    }

    @Override
    protected Map<Date, UnifyBillAdvanceAfterInfo> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        if (dutyDateQueryStartTime != null && dutyDateQueryEndTime != null) {
            List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime,
                    dutyDateQueryEndTime, needMatchTypeId, getBillInfoContext().getBillResult());
            if (matchResult != null) {
                // Insertion order follows the match list. If two duty infos share a duty date, the
                // later one overwrites the earlier.
                return matchResult.stream().collect(LinkedHashMap::new,
                        (result, item) -> {
                            UnifyBillAdvanceAfterInfo info = result.put(item.getDutyDate(), item.getAdvanceAfterCheckErrorInfo());
                        },
                        HashMap::putAll);
            } else {
                return Collections.emptyMap();
            }
        } else {
            return Collections.emptyMap();
        }
    }

    @Override
    protected Map<Date, UnifyBillAdvanceAfterInfo> getResult(long billId, int entryIndex) {
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex,
                getBillInfoContext().getBillResult());
        if (matchResult != null) {
            return matchResult.stream().collect(LinkedHashMap::new,
                    (result, item) -> {
                        UnifyBillAdvanceAfterInfo info = result.put(item.getDutyDate(), item.getAdvanceAfterCheckErrorInfo());
                    },
                    HashMap::putAll);
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * 查询最大范围的考勤期间校验结果，并建立满足人员与自然日的关系
     */
    private void getAllPeriodCheckInfo() {
        // 获取所有结算单位为考勤期间的考勤时间维度，按人员汇总对应日期
        Map<Long, List<UnifyBillDutyInfoResult>> dutyInfoByAttFile = getDutyInfoByUnitType(BaseSetUnitTypeEnum.PERIOD);
        // Keyed by person id rather than attendance file. Several attendance files of one person
        // therefore merge into a single date list for the query.
        Map<Long, List<LocalDate>> dateListMap = new HashMap<>(16);
        for (Map.Entry<Long, List<UnifyBillDutyInfoResult>> attFileAndInfo : dutyInfoByAttFile.entrySet()) {
            Long attFileBoId = attFileAndInfo.getKey();
            List<UnifyBillDutyInfoResult> infoLists = attFileAndInfo.getValue();
            Long personId = getOperator().getPersonIdByAttFileBoId(attFileBoId);
            List<LocalDate> localDates = dateListMap.computeIfAbsent(personId, key -> new ArrayList<>(10));
            for (UnifyBillDutyInfoResult dutyInfoResult : infoLists) {
                Date dutyDate = dutyInfoResult.getDutyDate();
                // Null duty dates are skipped, and each date is kept only once per person, so the
                // query carries no repeated dates.
                if (dutyDate != null && !localDates.contains(WTCDateUtils.toLocalDate(dutyDate))) {
                    localDates.add(WTCDateUtils.toLocalDate(dutyDate));
                }
            }
        }
        // 获取日期结果
        Optional<PeriodBillCheckResult> periodBillCheckResultOptional = BillAttFileService.getInstance().getPerAttPeriods(dateListMap);
        // An empty Optional becomes null, which is then stored for every period-unit duty info.
        PeriodBillCheckResult periodBillCheckResult = periodBillCheckResultOptional.orElse(null);
        // 放入期间查询结果
        for (Map.Entry<Long, List<UnifyBillDutyInfoResult>> attFileAndInfo : dutyInfoByAttFile.entrySet()) {
            List<UnifyBillDutyInfoResult> infoLists = attFileAndInfo.getValue();
            for (UnifyBillDutyInfoResult dutyInfoResult : infoLists) {
                // Each duty info receives the whole batch result, not a slice for its own person.
                dutyInfoAndPeriodMap.put(dutyInfoResult, periodBillCheckResult);
            }
        }
        BillAttFileService.getQueryLog(dateListMap, LOG);
        BillAttFileService.getBillPeriodKeyInfoLog(periodBillCheckResult, LOG);
    }

    /**
     * 获取工作日信息并放入对应Map中
     */
    private void getWeekDayInfo() {
        Map<Long, List<UnifyBillDutyInfoResult>> dutyInfoByAttFile = getDutyInfoByUnitType(BaseSetUnitTypeEnum.WEEKDAY);
        // 构建日期查询参数，用于后续批量获取对应偏移间隔
        Set<RosterRepairAndAdvance> query = new HashSet<>(16);
        // All parameters share one baseline, the start of today. Offsets are therefore measured
        // from today to each duty date.
        Date now = WTCDateUtils.getDayStartTime(new Date());
        for (Map.Entry<Long, List<UnifyBillDutyInfoResult>> entry : dutyInfoByAttFile.entrySet()) {
            List<UnifyBillDutyInfoResult> dutyInfoResults = entry.getValue();
            for (UnifyBillDutyInfoResult dutyInfoResult : dutyInfoResults) {
                RosterRepairAndAdvance repairParam = new RosterRepairAndAdvance();
                repairParam.setAttFileBoId(entry.getKey());
                repairParam.setBaselineDate(now);
                repairParam.setCompareDate(WTCDateUtils.getDayStartTime(dutyInfoResult.getDutyDate()));
                // Collected in a set, so equal parameters are sent to the service only once.
                query.add(repairParam);
                dutyInfoAndRosterMap.put(dutyInfoResult, repairParam);
            }
        }
        // 批量查询两个日期间的间隔偏移天数
        rosterAndOffset = EvaluationServiceHelper.getWorkDaysBetween2Date(query);
        // The null guard keeps later get calls from failing on the map itself. A single get can
        // still return null when no offset came back for a parameter.
        rosterAndOffset = rosterAndOffset == null ? Collections.emptyMap() : rosterAndOffset;
        if (LOG.isInfoEnabled()) {
            LOG.info("UnifyARCAdvanceAndAfterService.getWeekDayInfo rosterAndOffset = {}", JSON.toJSONString(rosterAndOffset));
        }

    }

    private Map<Long, List<UnifyBillDutyInfoResult>> getDutyInfoByUnitType(BaseSetUnitTypeEnum unitTypeEnum) {
        // Groups duty infos by attendance file. An entry adds all of its duty infos when at least
        // one of them uses the given unit, so a list may also hold duty infos with other units. A
        // file with no qualifying entries still gets an empty list, because computeIfAbsent runs
        // before the check. Bills that share a file append to one list.
        Map<Long, List<UnifyBillDutyInfoResult>> attFileBoIdAndDutyInfo = new HashMap<>(16);
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            long attFileBoId = billServiceResult.getAttFileBoId();
            List<UnifyBillDutyInfoResult> unifyBillDutyInfoResults = attFileBoIdAndDutyInfo.computeIfAbsent(attFileBoId, key -> new ArrayList<>(10));
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                boolean checkNeedQueryRegion = this.checkNeedQueryRegion(billServiceEntryResult, unitTypeEnum);
                if (checkNeedQueryRegion) {
                    unifyBillDutyInfoResults.addAll(billServiceEntryResult.getDutyInfos());
                }
            }
        }
        return attFileBoIdAndDutyInfo;
    }

    /**
     * 判断明细是否需要进行日期查询
     *
     * @param billServiceEntryResult 明细实体
     * @param unitTypeEnum           查询单位
     * @return true or false
     */
    private boolean checkNeedQueryRegion(UnifyBillEntryResult billServiceEntryResult, BaseSetUnitTypeEnum unitTypeEnum) {
        List<UnifyBillDutyInfoResult> filteredDutyInfos = this.filterDutyInfoByUnitType(billServiceEntryResult, unitTypeEnum);
        // True when at least one duty info of the entry has a base set whose advance unit or after
        // unit is the requested unit.
        return filteredDutyInfos.size() > 0;
    }

    /**
     * 根据结算周期筛选考勤时间维度实体
     */
    private List<UnifyBillDutyInfoResult> filterDutyInfoByUnitType(UnifyBillEntryResult billServiceEntryResult, BaseSetUnitTypeEnum unitTypeEnum) {
        UnifyBaseSetEnum baseSetEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum()
                .getRuleEnum()
                .getUnifyRuleCalEntryEnum()
                .getBaseSetEnum();
        List<UnifyBillDutyInfoResult> data = new ArrayList<>(10);
        // 根据明细校验结果过滤得到对应单位的日期
        for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
            DynamicObject baseSet = dutyInfo.getMatchBaseSet();
            // A duty info qualifies if either its advance unit or its after unit equals the unit
            // code. Duty infos without a matched base set never qualify.
            if (baseSet != null && (unitTypeEnum.getCode().equals(baseSet.get(baseSetEnum.getFieldAdvanceUnitInBaseSet()))
                    || unitTypeEnum.getCode().equals(baseSet.get(baseSetEnum.getFieldAfterUnitInBaseSet())))) {
                data.add(dutyInfo);
            }
        }
        return data;
    }

    /**
     * 根据单据明细校验结果，设置考勤时间维度提前/后续校验结果
     */
    private void setAdvanceAndAfterToDutyInfo(UnifyBaseSetEnum baseSetEnum, UnifyBillEntryResult billServiceEntryResult, long attFileBoId) {
        for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
            DynamicObject baseSetDy = dutyInfo.getMatchBaseSet();
            // Duty infos without a matched base set get no advance/after info at all.
            if (baseSetDy == null) {
                continue;
            }
            boolean advanceNeed = baseSetDy.getBoolean(baseSetEnum.getFieldAdvanceNeedInBaseSet());
            String advanceUnit = baseSetDy.getString(baseSetEnum.getFieldAdvanceUnitInBaseSet());
            Object advanceNumberObj = baseSetDy.get(baseSetEnum.getFieldAdvanceNumberInBaseSet());
            // A missing advance number counts as 0. A non-null value must be an Integer, or the
            // cast fails.
            Integer advanceNumber = advanceNumberObj == null ? 0 : (Integer) advanceNumberObj;

            UnifyBillAdvanceAfterInfo advanceAfterInfo = new UnifyBillAdvanceAfterInfo();
            // This is null unless the duty info was collected as period-unit, or when the period
            // query returned nothing.
            advanceAfterInfo.setPeriodBillCheckResult(dutyInfoAndPeriodMap.get(dutyInfo));
            advanceAfterInfo.setPersonId(getOperator().getPersonIdByAttFileBoId(attFileBoId));
            RosterRepairAndAdvance rosterRepairAndAdvance = dutyInfoAndRosterMap.get(dutyInfo);
            // The offset is null unless the duty info was collected as workday-unit and the
            // service returned a value for its parameter.
            advanceAfterInfo.setWeekDayOffSet(rosterAndOffset.get(rosterRepairAndAdvance));
            // 设置是否通过提前规则校验
            matchAdvanceInfo(advanceAfterInfo, dutyInfo, advanceNeed, advanceUnit, advanceNumber);

            boolean afterNeed = baseSetDy.getBoolean(baseSetEnum.getFieldAfterNeedInBaseSet());
            String afterUnit = baseSetDy.getString(baseSetEnum.getFieldAfterUnitInBaseSet());
            Object afterNumberObj = baseSetDy.get(baseSetEnum.getFieldAfterNumberInBaseSet());
            Integer afterNumber = afterNumberObj == null ? 0 : (Integer) afterNumberObj;
            // 设置是否通过后续校验规则
            matchAfterInfo(advanceAfterInfo, dutyInfo, afterNeed, afterUnit, afterNumber);

            dutyInfo.setAdvanceAfterCheckInfo(advanceAfterInfo);
        }
    }

    /**
     * 设置提前校验结果
     */
    private void matchAdvanceInfo(UnifyBillAdvanceAfterInfo billAdvanceAfterInfo, UnifyBillDutyInfoResult billDutyDateInfo, boolean need, String unit,
                                  Integer advanceNumber) {
        UnifyAdvanceAndAfterDetail unifyAdvanceAndAfterDetail = new UnifyAdvanceAndAfterDetail();
        unifyAdvanceAndAfterDetail.setNeedVerify(need);
        unifyAdvanceAndAfterDetail.setAdvanceAfterUnit(unit);
        unifyAdvanceAndAfterDetail.setAdvanceAfterNum(advanceNumber);
        // When the advance check is not required, the date passes. The detail still records the
        // configured unit and number.
        if (!need) {
            billAdvanceAfterInfo.setPassAdvance(true);
            billAdvanceAfterInfo.setAdvanceInfo(unifyAdvanceAndAfterDetail);
            return;
        }
        // Stays true when the unit matches none of the three codes below.
        Boolean verifyResult = true;
        // 按自然日计算提前天数
        if (HRStringUtils.equals(BaseSetUnitTypeEnum.DAY.getCode(), unit)) {
            Date today = WTCDateUtils.getDayStartTime(new Date());
            Date dutyDate = WTCDateUtils.getDayStartTime(billDutyDateInfo.getDutyDate());
            // Counts whole days from today to the duty date using integer division. Example: a
            // duty date three days ahead gives 259200000 / 86400000 = 3. With advanceNumber 2 it
            // passes (3 >= 2); with advanceNumber 4 it fails. Past dates give negative days and
            // fail for any advance number of 0 or more.
            int days = (int) ((dutyDate.getTime() - today.getTime()) / 86400000L);
            verifyResult = days >= advanceNumber;
        } else if (HRStringUtils.equals(BaseSetUnitTypeEnum.PERIOD.getCode(), unit)) {
            // 考勤期间单位此处不判定结果
            verifyResult = null;
        } else if (HRStringUtils.equals(BaseSetUnitTypeEnum.WEEKDAY.getCode(), unit)) {
            // Uses the workday offset from today to the duty date that was fetched in
            // getWeekDayInfo.
            verifyResult = this.verifyWeekDay(dutyInfoAndRosterMap.get(billDutyDateInfo), advanceNumber, true);
        }
        billAdvanceAfterInfo.setPassAdvance(verifyResult);
        billAdvanceAfterInfo.setAdvanceInfo(unifyAdvanceAndAfterDetail);
    }

    /**
     * 设置后续校验结果
     */
    private void matchAfterInfo(UnifyBillAdvanceAfterInfo billAdvanceAfterInfo, UnifyBillDutyInfoResult billDutyDateInfo, boolean need, String unit, Integer afterNumber) {
        UnifyAdvanceAndAfterDetail unifyAdvanceAndAfterDetail = new UnifyAdvanceAndAfterDetail();
        unifyAdvanceAndAfterDetail.setNeedVerify(need);
        // Not required means pass. Unlike the advance detail, unit and number are recorded only on
        // the required path further below.
        if (!need) {
            billAdvanceAfterInfo.setPassAfter(true);
            billAdvanceAfterInfo.setAfterInfo(unifyAdvanceAndAfterDetail);
            return;
        }
        Boolean verifyResult = true;
        Date today = WTCDateUtils.getDayStartTime(new Date());
        Date dutyDate = WTCDateUtils.getDayStartTime(billDutyDateInfo.getDutyDate());
        // A duty date equal to today skips this branch, so verifyResult stays true. Otherwise days
        // counts from the duty date to today. Example: a duty date two days ago gives 2, which
        // passes with afterNumber 2 and fails with afterNumber 1. Future duty dates give negative
        // days and pass.
        if (HRStringUtils.equals(unit, BaseSetUnitTypeEnum.DAY.getCode()) && today.compareTo(dutyDate) != 0) {
            int days = (int) ((today.getTime() - dutyDate.getTime()) / 86400000L);
            verifyResult = days <= afterNumber;
        } else if (HRStringUtils.equals(unit, BaseSetUnitTypeEnum.PERIOD.getCode())) {
            // 考勤期间单位此处不判定结果
            verifyResult = null;
        } else if (HRStringUtils.equals(BaseSetUnitTypeEnum.WEEKDAY.getCode(), unit) && today.compareTo(dutyDate) != 0) {
            verifyResult = this.verifyWeekDay(dutyInfoAndRosterMap.get(billDutyDateInfo), afterNumber, false);
        }
        billAdvanceAfterInfo.setPassAfter(verifyResult);
        unifyAdvanceAndAfterDetail.setAdvanceAfterUnit(unit);
        unifyAdvanceAndAfterDetail.setAdvanceAfterNum(afterNumber);
        billAdvanceAfterInfo.setAfterInfo(unifyAdvanceAndAfterDetail);
    }

    /**
     * 验证提前/后续
     */
    private boolean verifyWeekDay(RosterRepairAndAdvance rosterRepairAndAdvance, Integer offsetNumber, boolean ifAdvance) {
        // Callers pass rosterAndOffset-derived checks here only for workday-unit duty infos.
        if (LOG.isInfoEnabled()) {
            LOG.info("UnifyARCAdvanceAndAfterService.verifyWeekDay rosterRepairAndAdvance = {},offsetNumber={},ifAdvance={}"
                    , JSON.toJSONString(rosterRepairAndAdvance), offsetNumber, ifAdvance);
        }
        if (rosterRepairAndAdvance != null) {
            // The stored offset runs from today to the duty date, so it is positive for future
            // dates and negative for past ones. Advance passes when the offset is at least
            // offsetNumber: with offsetNumber 2, an offset of 3 passes and 1 fails. After passes
            // when the offset is at least -offsetNumber: with offsetNumber 2, an offset of -2
            // passes and -3 fails.
            if (ifAdvance) {
                //在前
                return offsetNumber <= rosterAndOffset.get(rosterRepairAndAdvance);
            } else {
                //在后
                return -offsetNumber <= rosterAndOffset.get(rosterRepairAndAdvance);
            }
        } else {
            // 未找到工作日偏移查询参数
            LOG.error("UnifyARCAdvanceAndAfterService.verifyWeekDay 无法找到对应工作日返回");
            // A duty info with no workday query parameter aborts the whole match with a business
            // exception instead of yielding a result.
            throw new KDBizException(ResManager.loadKDString("无法找到对应工作日返回", "UnifyARCAdvanceAndAfterService_1", "wtc-wtbs-business", new Object[0]));

        }
    }

}
