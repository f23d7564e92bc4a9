/*
 * Reads attendance-file versions and attendance-period data, and checks whether a person's bill
 * dates are covered by attendance periods and fall within allowed period limits. getPerAttPeriods
 * fetches period data for up to 1000 people in batches of 500 and merges the batches into one
 * PeriodBillCheckResult. checkBillPeriod and getPeriodStartAndEnd then read that result per
 * person: a date maps to a tuple whose value keys a list of PeriodEntryBaseModel. checkBillPeriod
 * splits the sorted dates into past and today-or-later parts, reports uncovered spans, and
 * otherwise compares period offsets from the current period with the after, advance and
 * max-advance limits. The version helpers group versions by boid, pick the one version covering a
 * day, or pair versions with plan rows.
 */
package kd.wtc.wtbs.business.web.billservice.attfile;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.web.attperiod.AttPeriodCommonService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.billservice.BillAttFileVersionPlanInfo;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoQuery;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.period.PeriodBillCheckResult;
import kd.wtc.wtbs.common.model.period.PeriodEntryBaseModel;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class BillAttFileService {

    /**
     * Shared static logger; getBillPeriodKeyInfoLog also reads its debug level, whatever log it is
     * given.
     */
    private static final Log LOG = LogFactory.getLog(BillPlanService.class);
    /**
     * Resolved once, when the class initialises, from the application context; getInstance hands
     * out this bean.
     */
    private static final BillAttFileService INS = WTCAppContextHelper.getBean(BillAttFileService.class);

    public static BillAttFileService getInstance() {
        return INS;
    }

    /**
     * Queries every version of the given boids through getAttFileQuery and groups the rows by
     * their "boid" value. For example, rows with boid 7, 7 and 9 give {7=[v1, v2], 9=[v3]}. An
     * empty id set or an empty query result returns an immutable empty map.
     */
    public Map<Long, List<DynamicObject>> getAllAttFileVersion(Set<Long> attFileBoIds){
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            return Collections.emptyMap();
        }
        List<DynamicObject> attFileVersionList = AttFileQueryServiceImpl.getInstance().queryAttFiles(this.getAttFileQuery(attFileBoIds));
        if(CollectionUtils.isEmpty(attFileVersionList)){
            return Collections.emptyMap();
        }
        return attFileVersionList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * Returns the single version whose history range covers queryDate. It returns null for empty
     * input, a null date or no match, and throws KDBizException when more than one version
     * matches, because overlapping versions for one day cannot be resolved.
     */
    public DynamicObject getAttFileVersionByDate(List<DynamicObject> attFileVersionDyList, java.util.Date queryDate) {
        if (CollectionUtils.isEmpty(attFileVersionDyList) || queryDate == null) {
            return null;
        }
        IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();
        // queryDate is cut to the start of its day before being passed to the range filter, so any
        // time of day on the same date gives the same result.
        Date dayStartTime = WTCDateUtils.getDayStart(queryDate);
        Date dayEndTime = WTCDateUtils.getDayStart(queryDate);
        List<DynamicObject> attFileDyList = queryService.filterAttFileByHisDateRange(attFileVersionDyList, dayStartTime, dayEndTime);
        if (CollectionUtils.isEmpty(attFileDyList)) {
            LOG.warn("BillPlanService_getAttFile 档案版本切分为空", attFileDyList.size());
            return null;
        }
        // Two or more versions covering the same day are treated as a data error, and the whole
        // call aborts instead of picking one.
        if (attFileDyList.size() > 1) {
            LOG.warn("BillPlanService_getAttFile 档案版本切分错误 ,attFileDy.sie={}", attFileDyList.size());
            throw new KDBizException(
                new MultiLangEnumBridge("档案版本切分错误", "BillAttFileService_0", "wtc-wtbs-business")
                    .loadKDString());
        }
        return attFileDyList.get(0);
    }

    /**
     * Builds a query for all versions of the given boids: the authorisation check is turned off,
     * and the current-version and attendance-status filters are set to null.
     */
    private AttFileQueryParam getAttFileQuery(Set<Long> attFileBoIdSet) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(null);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetBoIds(attFileBoIdSet);
        return attFileQueryParam;
    }


    /**
     * Returns one BillAttFileVersionPlanInfo per version, in input order, holding the version id
     * and the plan rows that the schedule service groups under that id for scheduleEnum. Without
     * versions the result is empty. Without plans, each version gets an empty plan list and the
     * schedule service is not called.
     */
    public List<BillAttFileVersionPlanInfo> getRelationByAttFileVersionAndPlan(
        List<DynamicObject> attFileVersionList, List<DynamicObject> attFilePlanDyList, AttFileScheduleEnum scheduleEnum) {
        if (CollectionUtils.isEmpty(attFileVersionList)) {
            return Collections.emptyList();
        }
        if (CollectionUtils.isEmpty(attFilePlanDyList)) {
            return attFileVersionList.stream().map(att -> {
                BillAttFileVersionPlanInfo versionPlanInfo = new BillAttFileVersionPlanInfo();
                versionPlanInfo.setAttFileVid(att.getLong("id"));
                versionPlanInfo.setPlanDyInAttFileVid(Collections.emptyList());
                return versionPlanInfo;
            }).collect(Collectors.toList());
        }
        // Presized to the version count, since exactly one entry is added per version.
        List<BillAttFileVersionPlanInfo> result = Lists.newArrayListWithExpectedSize(attFileVersionList.size());
        Map<Long, List<DynamicObject>> invokeResult = AttFileScheduleServiceImpl.getInstance()
            .queryAttFileScheduleGroupByFileVersion(scheduleEnum, attFileVersionList, attFilePlanDyList);
        for (DynamicObject attFileVersion : attFileVersionList) {
            BillAttFileVersionPlanInfo versionPlanInfo = new BillAttFileVersionPlanInfo();
            long attFileVid = attFileVersion.getLong("id");
            versionPlanInfo.setAttFileVid(attFileVid);
            List<DynamicObject> plan = invokeResult.get(attFileVid);
            // A version that the schedule service did not group gets an empty list rather than
            // null, so every entry can be iterated without a null check.
            plan = plan == null ? Collections.emptyList() : plan;
            versionPlanInfo.setPlanDyInAttFileVid(plan);
            result.add(versionPlanInfo);
        }
        return result;
    }

    /**
     * Returns the parts of [startLocalDate, endLocalDate] that getTimeCross finds between the
     * request range and the bsed..bsled range of qualifying versions, merged into runs of
     * consecutive days. A version qualifies when its bsed is not after the first version's enddate
     * and its "empposorgrel.datastatus" is "-1". Null dates, an empty list or no qualifying
     * version give an empty list.
     */
    public List<Tuples.Tuple2<LocalDate, LocalDate>> missWorkExperience(
        LocalDate startLocalDate, LocalDate endLocalDate, List<DynamicObject> attFileVersionInOneBo) {
        if (startLocalDate == null|| endLocalDate == null|| WTCCollections.isEmpty(attFileVersionInOneBo)) {
            return Collections.emptyList();
        }

        LOG.info("BillAttFileService_missWorkExperience startLocalDate = {},endLocalDate ={},attFileVersionInOneBo.size = {}",startLocalDate,endLocalDate,attFileVersionInOneBo.size());

        // Element 0 is read through an Optional helper, so the order of the input list decides
        // which version supplies the cutoff date.
        Optional<DynamicObject> eleFromList = WTCCollectionIndexUtil.getEleFromList(attFileVersionInOneBo, 0);

        if (!eleFromList.isPresent()) {
            return Collections.emptyList();
        }

        DynamicObject firstAttFileVersion = eleFromList.get();

        // The first version's enddate is the cutoff for the filter below. A null enddate ends the
        // method with an empty list.
        Date endDate = firstAttFileVersion.getDate("enddate");
        if(endDate==null){
            return Collections.emptyList();
        }

        List<DynamicObject> inEffectTimeDy =new ArrayList<>(10);

        // Keeps versions that start on or before the cutoff; a version starting the same day as
        // the cutoff is kept.
        for (DynamicObject dynamicObject : attFileVersionInOneBo) {
            java.util.Date hisStartDate = dynamicObject.getDate("bsed");
            if(!hisStartDate.after(endDate)){
                inEffectTimeDy.add(dynamicObject);
            }
        }

        LOG.info("BillAttFileService_missWorkExperience after inEffectTimeDy = {}",inEffectTimeDy.size());

        // 只保留任职数据状态为 -1 的档案版本
        Iterator<DynamicObject> iterator = inEffectTimeDy.iterator();
        while (iterator.hasNext()){
            DynamicObject next = iterator.next();
            String empStatus = next.getString("empposorgrel.datastatus");
            if(!"-1".equals(empStatus)){
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing from the list inside a for-each loop would raise.
                iterator.remove();
            }
        }

        LOG.info("BillAttFileService_missWorkExperience after datastatus.size = {}",inEffectTimeDy.size());

        if(WTCCollections.isEmpty(inEffectTimeDy)){
            return Collections.emptyList();
        }

        List<Tuples.Tuple2<LocalDate, LocalDate>> timeCross =new ArrayList<>(10);

        // Versions missing either bsed or bsled are skipped, and each remaining version adds
        // whatever spans getTimeCross returns for the request range and that version's range.
        for (DynamicObject dynamicObject : inEffectTimeDy) {
            java.util.Date hisStartDate = dynamicObject.getDate("bsed");
            java.util.Date hisEndDate = dynamicObject.getDate("bsled");
            if(hisStartDate!=null&&hisEndDate!=null){
                List<Tuples.Tuple2<LocalDate, LocalDate>> timeCrossTmp = WTCDateUtils.getTimeCross(new Tuples.Tuple2<>(startLocalDate, endLocalDate), new Tuples.Tuple2<>(WTCDateUtils.toLocalDate(hisStartDate), WTCDateUtils.toLocalDate(hisEndDate)));
                if(WTCCollections.isNotEmpty(timeCrossTmp)){
                    timeCross.addAll(timeCrossTmp);
                }
            }
        }

        if(WTCCollections.isEmpty(timeCross)){
            return timeCross;
        }

        // Passing true joins spans only when one starts exactly the day after the previous one
        // ends.
        return this.optimizationTimeLine(timeCross,true);
    }


    /***
     * 获取考勤期间
     */
    public Optional<PeriodBillCheckResult> getPerAttPeriods(Map<Long, List<LocalDate>> needQueryPeriodPersonMap){
        // A null map gives an empty Optional. More than 1000 people is rejected with
        // KDBizException before any query runs.
        if (needQueryPeriodPersonMap == null) {
            return Optional.empty();
        }
        if(needQueryPeriodPersonMap.size()>1000){
            LOG.info("BillAttFileService_getPerAttPeriods max support 1000 person period query");
            throw new KDBizException(ResManager.loadKDString("最多支持1000个考勤人的考勤期间查询。", "BillAttFileService_9", "wtc-wtbs-business"));
        }
        // Splits the people into groups of 500. For example, 750 people give groups of 500 and
        // 250. With exactly 500, the loop flushes one group of 500 and the final add then appends
        // an empty map.
        List<Map<Long, List<LocalDate>>> group = new ArrayList<>(16);
        int num = 0;
        Map<Long, List<LocalDate>> newMap = new HashMap<>(16);
        for (Map.Entry<Long, List<LocalDate>> personIdAndQueryDate : needQueryPeriodPersonMap.entrySet()) {
            newMap.put(personIdAndQueryDate.getKey(), personIdAndQueryDate.getValue());
            if (++num >= 500) {
                // A copy is stored because newMap is cleared and reused for the next group.
                group.add(Maps.newHashMap(newMap));
                newMap.clear();
                num = 0;
            }
        }
        // The remainder is always added, so even an empty input map leads to one call with an
        // empty group.
        group.add(Maps.newHashMap(newMap));
        AttPeriodCommonService commonService = new AttPeriodCommonService();
        List<PeriodBillCheckResult> periodBillCheckResultList = new ArrayList<>(10);

        LOG.info("BillAttFileService_getPerAttPeriods needQueryPeriodPersonMap.size = {}, group.size = {}",needQueryPeriodPersonMap.size() ,group.size());

        for (Map<Long, List<LocalDate>> requestPeriodDate : group) {

            // Each group is resolved with its own call; the result is logged and dropped if null.
            PeriodBillCheckResult periodBillCheckResult = commonService.getPeriodBillCheckResult(requestPeriodDate);
            getBillPeriodKeyInfoLog(periodBillCheckResult,LOG);

            if(periodBillCheckResult!=null){
                periodBillCheckResultList.add(periodBillCheckResult);
            }
        }

        // No non-null group result means no period data at all, reported as an empty Optional.
        Optional<PeriodBillCheckResult> firstOption = WTCCollectionIndexUtil.getEleFromList(periodBillCheckResultList, 0);

        if(!firstOption.isPresent()){
            return Optional.empty();
        }else {

            // The first result acts as the accumulator. The maps of later results are putAll-ed
            // into its own maps in place, so a key repeated in a later batch overwrites the
            // earlier entry.
            PeriodBillCheckResult first = firstOption.get();

            Map<Long, Map<LocalDate, Tuple<Long, Long>>> personToDateToPeriodEntryTupleMap = first.getPersonToDateToPeriodEntryTupleMap();

            Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelList = first.getPeriodEntryBaseModelList();

            for (int index = 1; index < periodBillCheckResultList.size(); index++) {

                PeriodBillCheckResult checkResult = periodBillCheckResultList.get(index);

                if(checkResult!=null){

                    Map<Long, Map<LocalDate, Tuple<Long, Long>>> newPersonPeriod = checkResult.getPersonToDateToPeriodEntryTupleMap();

                    Map<Long, List<PeriodEntryBaseModel>> newPeriodEntry = checkResult.getPeriodEntryBaseModelList();

                    if(newPersonPeriod!=null){
                        personToDateToPeriodEntryTupleMap.putAll(newPersonPeriod);
                    }

                    if(newPeriodEntry!=null){
                        periodEntryBaseModelList.putAll(newPeriodEntry);
                    }

                }

            }

            // The returned object is the first batch result, now holding the merged data of every
            // batch.
            return Optional.of(first);
        }

    }

    /***
     * 获取目标日期所在考勤期间的起止日期
     */
    public Optional<Tuples.Tuple2<LocalDate,LocalDate>> getPeriodStartAndEnd(PeriodBillCheckResult periodBillCheckResult, long personId, LocalDate periodListDate, LocalDate targetDate){

        // Resolves the period that contains targetDate. periodListDate picks the person's date
        // tuple, whose value keys the list of periods, and the list is scanned for the first entry
        // whose start and end enclose targetDate, as tested by betweenTimeEquals. Any missing link
        // gives an empty Optional.
        if(periodBillCheckResult==null||periodListDate==null||targetDate==null){
            LOG.info("BillAttFileService_checkBillPeriod getPeriodStartAndEnd == null  || queryDate == null || targetDate == null");
            return Optional.empty();
        }

        Map<LocalDate, Tuple<Long, Long>> dateAndPeriodInfo = periodBillCheckResult.getPersonToDateToPeriodEntryTupleMap().get(personId);

        if (WTCCollections.isEmpty(dateAndPeriodInfo)) {
            LOG.info("BillAttFileService_checkBillPeriod dateAndPeriodInfo == null,personid={}", personId);
            return Optional.empty();
        }

        getBillPeriodKeyInfoLog(periodBillCheckResult,LOG);

        // A date that is absent from the map, or present with a null tuple, both end the lookup
        // here.
        Tuple<Long, Long> periodInfo = dateAndPeriodInfo.get(periodListDate);
        if(periodInfo==null){
            return Optional.empty();
        }

        // The tuple's value is the key into periodEntryBaseModelList; its key is not used in this
        // method.
        Long value = periodInfo.getValue();

        Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelList = periodBillCheckResult.getPeriodEntryBaseModelList();
        if (WTCCollections.isEmpty(periodEntryBaseModelList)) {
            LOG.info("BillAttFileService_checkBillPeriod periodEntryBaseModelList is empty");
            return Optional.empty();
        }

        List<PeriodEntryBaseModel> periodEntryBaseModels = periodEntryBaseModelList.get(value);

        if(WTCCollections.isEmpty(periodEntryBaseModels)){
            return Optional.empty();
        }

        for (PeriodEntryBaseModel periodEntryBaseModel : periodEntryBaseModels) {
            LocalDate startDate = periodEntryBaseModel.getStartDate();
            LocalDate endDate = periodEntryBaseModel.getEndDate();
            // A period without start or end date aborts the whole lookup instead of being skipped.
            if (startDate == null || endDate == null) {
                throw new KDBizException(ResManager.loadKDString("考勤期间的startDate、endDate 不能为空，请联系管理员。","BillAttFileService_12", "wtc-wtbs-business"));
            }
            if(LOG.isDebugEnabled()){
                LOG.debug("BillAttFileService_checkBillPeriod  targetDate={},startDate = {} , endDate = {}",targetDate,startDate,endDate);
            }
            // Only the first enclosing period in list order is returned.
            if(WTCDateUtils.betweenTimeEquals(WTCDateUtils.toDate(targetDate),WTCDateUtils.toDate(startDate),WTCDateUtils.toDate(endDate))){
                LOG.info("BillAttFileService_checkBillPeriod  targetDate={},startDate = {} , endDate = {}",targetDate,startDate,endDate);
                return Optional.of(new Tuples.Tuple2<>(startDate,endDate));
            }
        }
        LOG.info("BillAttFileService_checkBillPeriod  not match");
        return Optional.empty();
    }

    /***
     * 考勤期间校验
     */
    public BillPeriodInfoResp checkBillPeriod(BillPeriodInfoQuery billPeriodInfoQuery) {
        // A null query fails everything with person id 0, since no person id is available.
        if (billPeriodInfoQuery == null) {
            LOG.info("BillAttFileService_checkBillPeriod billPeriodInfoQuery == null");
            return BillPeriodInfoResp.failAll(0,ResManager.loadKDString("无可用考勤期间。", "BillAttFileService_1", "wtc-wtbs-business"));
        }

        long personId = billPeriodInfoQuery.getPersonId();
        Set<LocalDate> verifyDate = billPeriodInfoQuery.getVerifyDate();

        // With nothing to verify, the person passes without the period data being examined.
        if (WTCCollections.isEmpty(verifyDate)) {
            LOG.info("BillAttFileService_checkBillPeriod verifydate is empty");
            return BillPeriodInfoResp.success(billPeriodInfoQuery.getPersonId());
        }

        // Without a check result or its period lists, every date fails with the "no period"
        // message.
        if(billPeriodInfoQuery.getPeriodBillCheckResult()==null||billPeriodInfoQuery.getPeriodBillCheckResult().getPeriodEntryBaseModelList()==null){
            LOG.info("BillAttFileService_checkBillPeriod billPeriodInfoQuery.getPeriodBillCheckResult() == null || billPeriodInfoQuery.getPeriodBillCheckResult().getPeriodEntryBaseModelList() == null");
            return BillPeriodInfoResp.failAll(0,ResManager.loadKDString("无可用考勤期间。", "BillAttFileService_1", "wtc-wtbs-business"));
        }

        LOG.info("BillAttFileService_checkBillPeriod personId = {},verifyDate = {},maxAdvance = {},advance = {},after = {},PeriodBillCheckResult = {}", personId, verifyDate,billPeriodInfoQuery.getMaxAdvance(),billPeriodInfoQuery.getAdvance(),billPeriodInfoQuery.getAfter());

        PeriodBillCheckResult periodBillCheckResult = billPeriodInfoQuery.getPeriodBillCheckResult();

        // A person absent from the date map, or mapped to an empty map, has no periods and fails.
        Map<LocalDate, Tuple<Long, Long>> dateAndPeriodInfo = periodBillCheckResult.getPersonToDateToPeriodEntryTupleMap().get(personId);

        if (WTCCollections.isEmpty(dateAndPeriodInfo)) {
            LOG.info("BillAttFileService_checkBillPeriod dateAndPeriodInfo == null,personid={}", personId);
            return BillPeriodInfoResp.failAll(personId,ResManager.loadKDString("无可用考勤期间。", "BillAttFileService_1", "wtc-wtbs-business"));
        }

        getBillPeriodKeyInfoLog(periodBillCheckResult,LOG);

        // Sorting ascending lets getAfterAndAdvMissPeriod take the earliest date at index 0 and
        // the latest at the end.
        List<LocalDate> needVerifyDateAfterSort = sortAsc(verifyDate);

        Integer after = billPeriodInfoQuery.getAfter();
        Integer maxAdvance = billPeriodInfoQuery.getMaxAdvance();
        Integer advance = billPeriodInfoQuery.getAdvance();

        boolean isCheckAdvance = billPeriodInfoQuery.isCheckAdvance();
        boolean isCheckAfter = billPeriodInfoQuery.isCheckAfter();
        Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelList = periodBillCheckResult.getPeriodEntryBaseModelList();
        periodEntryBaseModelList = periodEntryBaseModelList == null ? Collections.emptyMap() : periodEntryBaseModelList;

        // Item1 is the period list for the earliest past date, item2 the period list for the
        // latest today-or-later date, and item3 the date spans not covered by any period.
        Tuples.Tuple3<List<PeriodEntryBaseModel>, List<PeriodEntryBaseModel>, List<Tuples.Tuple2<LocalDate, LocalDate>>> afterAndAdvMissPeriod = this.getAfterAndAdvMissPeriod(needVerifyDateAfterSort, dateAndPeriodInfo, periodEntryBaseModelList);

        List<PeriodEntryBaseModel> periodEntryBaseModelsAfter =  afterAndAdvMissPeriod.item1;
        List<PeriodEntryBaseModel> periodEntryBaseModelsAdv =  afterAndAdvMissPeriod.item2;
        List<Tuples.Tuple2<LocalDate, LocalDate>> missPeriod =  afterAndAdvMissPeriod.item3;

        // Any uncovered span fails the whole request, and the limit checks are skipped. Spans are
        // merged only where they overlap or start on the same day another ends.
        if(WTCCollections.isNotEmpty(missPeriod)){

            // 优化时间线
            List<Tuples.Tuple2<LocalDate, LocalDate>> optimziaMissPeriods = this.optimizationTimeLine(missPeriod,false);
            // fillPutRespInfo builds the tip text from the response's missing periods, which it
            // merges again before formatting.
            BillPeriodInfoResp billPeriodInfoResp = BillPeriodInfoResp.failAll(personId, optimziaMissPeriods);
            billPeriodInfoResp.setCheckAdvance(isCheckAdvance);
            billPeriodInfoResp.setCheckAfter(isCheckAfter);
            this.fillPutRespInfo(billPeriodInfoResp, after, maxAdvance, advance);
            return billPeriodInfoResp;

        }else {

            // 校验补提及提前的考勤期间数
            BillPeriodInfoResp resp = BillPeriodInfoResp.success(personId);
            resp.setCheckAdvance(isCheckAdvance);
            resp.setCheckAfter(isCheckAfter);

            // Each limit is checked only when its flag is on and its value is non-null.
            if (isCheckAfter && after != null) {
                this.setAfter(resp, after, verifyDate, periodEntryBaseModelsAfter);
            }

            // Max-advance and advance both use the period list of the latest date, and both are
            // governed by the single advance flag.
            if (isCheckAdvance && maxAdvance != null) {
                this.setMaxAdvance(resp, maxAdvance, verifyDate, periodEntryBaseModelsAdv);
            }

            if (isCheckAdvance && advance != null) {
                this.setAdvance(resp, advance, verifyDate, periodEntryBaseModelsAdv);
            }

            // Builds the tip from whichever checks failed; when all enabled checks pass, no tip is
            // set here.
            this.fillPutRespInfo(resp, after, maxAdvance, advance);

            return resp;
        }
    }

    /**
     * Sets the tip text: a list of uncovered spans when the existence check failed, otherwise a
     * limit message when an enabled limit check failed.
     */
    private void fillPutRespInfo(BillPeriodInfoResp resp,Integer after,Integer maxAdvance,Integer advance) {
        if(!resp.isPassPeriodExistCheck()){
            List<Tuples.Tuple2<LocalDate, LocalDate>> missPeriods = this.optimizationTimeLine(resp.getMissPeriods(),false);//优化时间线
            resp.setTipInfo(this.getMissErrorInfo(missPeriods));
        }else{

            boolean afterPeriodCheck = resp.isAfterPeriodCheck();
            boolean advancePeriodCheck = resp.isAdvancePeriodCheck();
            boolean maxAdvancePeriodCheck = resp.isMaxAdvancePeriodCheck();

            // A disabled check counts as passed, so only enabled checks can produce a tip. The
            // advance flag controls both advance checks.
            boolean passAfter = !resp.isCheckAfter() || afterPeriodCheck;
            boolean passAdvance = !resp.isCheckAdvance() || advancePeriodCheck;
            boolean passMaxAdvance = !resp.isCheckAdvance() || maxAdvancePeriodCheck;

            if(!(passAfter&&passAdvance&&passMaxAdvance)){
                String tip = this.outputTip(passAfter, passAdvance, passMaxAdvance, after, advance, maxAdvance);
                resp.setTipInfo(tip);
            }
        }
    }

    /**
     * Picks one of seven messages according to which of the three checks failed, and fills in only
     * the limits that failed. A null limit is shown as -1. When nothing failed, the generic
     * out-of-range message is returned.
     */
    private String outputTip(boolean passAfter,boolean passAdvance,boolean passMaxAdvance,Integer afterNum,Integer advanceNum,Integer maxAdvanceNum){

        afterNum = afterNum == null ? -1 : afterNum;
        advanceNum = advanceNum == null ? -1 : advanceNum;
        maxAdvanceNum = maxAdvanceNum == null ? -1 : maxAdvanceNum;

        // All three checks failed: the placeholders take after, advance and max-advance in that
        // order.
        if (!passAfter && !passAdvance && !passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，最多允许补提{0}个考勤期间内的申请，" +
                "至少需要提前{1}个考勤期间提交申请，同时最多只能提交{2}个考勤期间的申请。", "BillAttFileService_13",
                "wtc-wtbs-business");
            return MessageFormat.format(tip, afterNum, advanceNum, maxAdvanceNum);
        }

        // After and advance failed, max-advance passed.
        if (!passAfter && !passAdvance && passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，最多允许补提{0}个考勤期间内的申请，" +
                    "同时至少需要提前{1}个考勤期间提交申请。", "BillAttFileService_14",
                "wtc-wtbs-business");
            return MessageFormat.format(tip, afterNum, advanceNum);
        }

        // After and max-advance failed; {1} takes maxAdvanceNum here, not advanceNum.
        if (!passAfter && passAdvance && !passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，最多允许补提{0}个考勤期间内的申请，" +
                    "同时最多只能提交{1}个考勤期间的申请。", "BillAttFileService_15",
                "wtc-wtbs-business");
            return MessageFormat.format(tip, afterNum, maxAdvanceNum);
        }

        // Advance and max-advance failed; {0} is advance and {1} is max-advance.
        if (passAfter && !passAdvance && !passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，至少需要提前{0}个考勤期间提交申请，" +
                    "同时最多只能提交{1}个考勤期间的申请。", "BillAttFileService_16",
                "wtc-wtbs-business");
            return MessageFormat.format(tip, advanceNum, maxAdvanceNum);
        }

        // The remaining three branches each handle exactly one failed check.
        if (!passAfter && passAdvance && passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，最多允许补提{0}个考勤期间内的申请。", "BillAttFileService_17",
                "wtc-wtbs-business");
            return MessageFormat.format(tip, afterNum);
        }

        if (passAfter && !passAdvance && passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，至少需要提前{0}个考勤期间提交申请。", "BillAttFileService_18",
                "wtc-wtbs-business");
            return MessageFormat.format(tip, advanceNum);
        }

        if (passAfter && passAdvance && !passMaxAdvance) {
            String tip = ResManager.loadKDString("已超出提单日期范围限制，最多只能提交{0}个考勤期间的申请。", "BillAttFileService_19",
                "wtc-wtbs-business");
            return MessageFormat.format(tip, maxAdvanceNum);
        }

        return ResManager.loadKDString("申请不符合考勤期间的范围。", "BillAttFileService_20", "wtc-wtbs-business");
    }

    // 优化时间线
    private List<Tuples.Tuple2<LocalDate, LocalDate>> optimizationTimeLine(List<Tuples.Tuple2<LocalDate, LocalDate>> dates,boolean isLinkNextDate){

        // Sorts the given list in place by start date, then sweeps it, merging each range into the
        // open one or starting a new one. With isLinkNextDate false, a range merges when its start
        // is not after the open end: [1–5],[3–8],[10–12] give [1–8],[10–12]. With true, it merges
        // only when it starts exactly the day after the open end: [1–5],[6–8] give [1–8], while
        // [1–5],[3–8] stay separate.
        if (WTCCollections.isEmpty(dates)) {
            return Collections.emptyList();
        }

        // The caller's list itself is reordered. A null tuple or null start is compared as the
        // maximum end date, so it sorts last.
        dates.sort(new Comparator<Tuples.Tuple2<LocalDate, LocalDate>>() {
            @Override
            public int compare(Tuples.Tuple2<LocalDate, LocalDate> o1, Tuples.Tuple2<LocalDate, LocalDate> o2) {
                LocalDate item1 = (o1 == null || o1.item1 == null) ? (WTCDateUtils.toLocalDate(WTCDateUtils.getMaxEndDate())) : (o1.item1);
                LocalDate item2 = (o2 == null || o2.item1 == null) ? (WTCDateUtils.toLocalDate(WTCDateUtils.getMaxEndDate())) : (o2.item1);
                return item1.compareTo(item2);
            }
        });

        List<Tuples.Tuple2<LocalDate, LocalDate>> optimizationResult = new ArrayList<>(10);

        Tuples.Tuple2<LocalDate, LocalDate> lastTmp = dates.get(0);

        // A single range is returned alone in a new list, skipping the sweep.
        if(dates.size()==1){
            optimizationResult.add(lastTmp);
            return optimizationResult;
        }

        LocalDate tmpStart = lastTmp.item1;
        LocalDate tmpEnd = lastTmp.item2;

        for (int index = 1; index < dates.size(); index++) {
            Tuples.Tuple2<LocalDate, LocalDate> next = dates.get(index);

            LocalDate nextStart = next.item1;
            LocalDate nextEnd = next.item2;

            // link true means the next range cannot join the open one and a new range begins.
            boolean link = true;

            if(!isLinkNextDate){
                link = nextStart.isAfter(tmpEnd) ;
            }else {
                // In adjacency mode, only a start equal to the open end plus one day counts as
                // continuous.
                LocalDate nextDate = tmpEnd.plusDays(1);
                link = !nextStart.isEqual(nextDate);
            }

            //不连续区间
            if(link){
                optimizationResult.add(new Tuples.Tuple2<>(tmpStart, tmpEnd));
                tmpStart = nextStart;
                tmpEnd =  nextEnd;
            }else {
                // The open range keeps the later of the two ends, so a range nested inside it
                // cannot shorten it.
                tmpEnd = tmpEnd.isAfter(nextEnd)?tmpEnd:nextEnd;
            }
        }

        // The last open range is never flushed inside the loop, so it is added here.
        optimizationResult.add(new Tuples.Tuple2<>(tmpStart, tmpEnd));
        return optimizationResult;
    }


    /**
     * Formats each missing span and inserts the joined list into the localised "no attendance
     * period" message. A one-day span is formatted with WTCDateUtils.format. Longer spans use the
     * localised "%1$s至%2$s" template, with both ends converted at the system zone's start of day
     * and formatted in the user's date format. Spans are joined with the language's caesura
     * symbol.
     */
    private String getMissErrorInfo(List<Tuples.Tuple2<LocalDate, LocalDate>> missPeriods) {
        List<String> dateInfo = new ArrayList<>(10);
        ZoneId zoneId = WTCInteDateUtil.getSysTimeZone().getTimeZone().toZoneId();
        for (Tuples.Tuple2<LocalDate, LocalDate> missPeriod : missPeriods) {
            // A span with a null end is a broken input and aborts with an exception instead of
            // being left out of the message.
            if ((missPeriod.item1 == null) || (missPeriod.item2 == null) || (missPeriod.item1.atStartOfDay(zoneId)) == null ||(missPeriod.item2.atStartOfDay(zoneId)) == null) {
                throw new KDBizException(ResManager.loadKDString("时间对不能为空。", "BillAttFileService_21", "wtc-wtbs-business"));
            }
            if(missPeriod.item1.isEqual(missPeriod.item2)){
                dateInfo.add(WTCDateUtils.format(missPeriod.item1));
            }else {
                // 不是一天
                String getTo = String.format(Locale.ROOT,ResManager.loadKDString("%1$s至%2$s","BillAttFileService_7","wtc-wtbs-business")
                    , WTCInteDateUtil.formatDateBySysTzAndUserFmt(
                        Date.from(missPeriod.item1.atStartOfDay(zoneId).toInstant())),
                    WTCInteDateUtil.formatDateBySysTzAndUserFmt(
                        Date.from(missPeriod.item2.atStartOfDay(zoneId).toInstant())));
                dateInfo.add(getTo);
            }
        }

        String fixInfo = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), dateInfo);
        String errorInfo = ResManager.loadKDString("{0}没有考勤期间，请调整时间或设置考勤期间。",
            "BillAttFileService_8", "wtc-wtbs-business");
        return MessageFormat.format(errorInfo, fixInfo);
    }

    /**
     * Checks the dates before today: each must satisfy offset >= -afterVerify, so it lies at most
     * that many periods before the current one. For example, with afterVerify 2 and today in
     * period index 5, a date in index 3 gives -2 and passes, and index 2 gives -3 and fails. The
     * loop stops at the first failure, and with no past dates the check passes.
     */
    private void setAfter(BillPeriodInfoResp resp, Integer afterVerify, Set<LocalDate> needVerifyDate,
        List<PeriodEntryBaseModel> periodEntryBaseModelsAfter) {
        LocalDate now = LocalDate.now();
        List<LocalDate> afterDate = needVerifyDate.stream().filter(nv -> nv.isBefore(now))
            .collect(Collectors.toList());
        if (WTCCollections.isEmpty(afterDate)) {
            resp.setAfterPeriodCheck(true);
            return;
        }

        boolean checkResult = true;

        for (LocalDate localDate : afterDate) {
            //校验
            int offSet = this.getOffSet(localDate, periodEntryBaseModelsAfter);
            checkResult = -afterVerify <= offSet;
            if(!checkResult){
                break;
            }
        }
        resp.setAfterPeriodCheck(checkResult);
    }

    /**
     * Checks the dates from today on: each offset must be at least the given minimum. For example,
     * with a minimum of 1, a date in today's period gives 0 and fails, and one in the next period
     * gives 1 and passes. No such dates means the check passes.
     */
    private void setAdvance(BillPeriodInfoResp resp, Integer afterVerify, Set<LocalDate> needVerifyDate,
        List<PeriodEntryBaseModel> periodEntryBaseModelsAfter) {
        LocalDate now = LocalDate.now();
        // Today itself counts as an advance date, because only dates strictly before today are
        // excluded.
        List<LocalDate> advDate = needVerifyDate.stream().filter(nv -> !nv.isBefore(now)).collect(Collectors.toList());
        if (WTCCollections.isEmpty(advDate)) {
            resp.setAdvancePeriodCheck(true);
            return;
        }
        boolean checkResult = true;
        for (LocalDate localDate : advDate) {
            int offSet = this.getOffSet(localDate, periodEntryBaseModelsAfter);
            checkResult = afterVerify <= offSet;
            if(!checkResult){
                break;
            }
        }
        resp.setAdvancePeriodCheck(checkResult);
    }

    /**
     * Checks the dates from today on: each offset must not exceed the given maximum. For example,
     * with 2 and today in index 5, a date in index 8 gives 3 and fails. The first failure stops
     * the loop.
     */
    private void setMaxAdvance(BillPeriodInfoResp resp, Integer afterVerify, Set<LocalDate> needVerifyDate,
        List<PeriodEntryBaseModel> periodEntryBaseModelsAfter) {
        LocalDate now = LocalDate.now();
        List<LocalDate> maxAdvDate = needVerifyDate.stream().filter(nv -> !nv.isBefore(now))
            .collect(Collectors.toList());
        if (WTCCollections.isEmpty(maxAdvDate)) {
            resp.setMaxAdvancePeriodCheck(true);
            return;
        }
        boolean checkResult = true;
        for (LocalDate localDate : maxAdvDate) {
            //校验
            int offSet = this.getOffSet(localDate, periodEntryBaseModelsAfter);
            checkResult = afterVerify >= offSet;
            if(!checkResult){
                break;
            }
        }
        resp.setMaxAdvancePeriodCheck(checkResult);
    }

    /**
     * Returns the position of the period containing verifyDate minus the position of the period
     * containing today, counted in list order. It therefore counts periods only when the list is
     * in date order. If several entries enclose a date, the last one wins. A date found in no
     * entry keeps index -1, so with verifyDate at 3 and today missing the result is 4.
     */
    private int getOffSet(LocalDate verifyDate, List<PeriodEntryBaseModel> periodEntryBaseModels){

        LocalDate now = LocalDate.now();
        int verifyIndex = -1;
        int nowDateIndex = -1;

        for (int index = 0; index < periodEntryBaseModels.size(); index++) {
            PeriodEntryBaseModel periodEntryBaseModel = periodEntryBaseModels.get(index);

            LocalDate startDate = periodEntryBaseModel.getStartDate();
            LocalDate endDate = periodEntryBaseModel.getEndDate();

            if (startDate == null || endDate == null) {
                throw new KDBizException(ResManager.loadKDString("考勤期间的startDate、endDate 不能为空，请联系管理员。","BillAttFileService_12", "wtc-wtbs-business"));
            }

            if(WTCDateUtils.betweenTimeEquals(WTCDateUtils.toDate(verifyDate),WTCDateUtils.toDate(startDate),WTCDateUtils.toDate(endDate))){
                verifyIndex = index;
            }

            if(WTCDateUtils.betweenTimeEquals(WTCDateUtils.toDate(now),WTCDateUtils.toDate(startDate),WTCDateUtils.toDate(endDate))){
                nowDateIndex = index;
            }
        }

        return verifyIndex - nowDateIndex;
    }

    /**
     * Expects a non-empty ascending list. When the earliest date is before today, it looks for
     * gaps between that date and today in the earliest date's period list. When the latest date is
     * today or later, it looks for gaps from today to that date in the latest date's period list.
     * For example, with dates Mar 1 and Mar 20 and today Mar 10, it checks Mar 1–10 and Mar 10–20.
     * Dates between the two ends are not looked up.
     */
    private Tuples.Tuple3<List<PeriodEntryBaseModel>, List<PeriodEntryBaseModel>, List<Tuples.Tuple2<LocalDate, LocalDate>>> getAfterAndAdvMissPeriod(
        List<LocalDate> needVerifyDate, Map<LocalDate, Tuple<Long, Long>> dateAndPeriodInfo,
        Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelList){

        LocalDate localDateStart = needVerifyDate.get(0);
        LocalDate localDateEnd = needVerifyDate.get(needVerifyDate.size() - 1);

        List<Tuples.Tuple2<LocalDate, LocalDate>> missPeriod = new ArrayList<>(10);
        List<PeriodEntryBaseModel> periodEntryBaseModelsAfter = Collections.emptyList();
        LocalDate now = LocalDate.now();

        if (localDateStart.isBefore(now)) {
            // An absent key is a data error and throws. A key present with a null tuple means the
            // date has no period, so the whole span counts as missing.
            if (!dateAndPeriodInfo.containsKey(localDateStart)) {
                throw new KDBizException(ResManager.loadKDString("数据错误，dateAndPeriodInfo数据没有查询到日期数据，请联系管理员。","BillAttFileService_10", "wtc-wtbs-business"));
            }
            Tuple<Long, Long> after = dateAndPeriodInfo.get(localDateStart);
            if(after==null){
                missPeriod.add(new Tuples.Tuple2<>(localDateStart, now));
            }else {
                // Stays an empty list when the date has no past-side tuple, which the later offset
                // checks then scan.
                periodEntryBaseModelsAfter = periodEntryBaseModelList.get(after.getValue());
                missPeriod.addAll(this.getMissingPeriod(localDateStart, now, periodEntryBaseModelsAfter));
            }
        }
        List<PeriodEntryBaseModel> periodEntryBaseModelsAdv = Collections.emptyList();
        if (!localDateEnd.isBefore(now)) {
            if (!dateAndPeriodInfo.containsKey(localDateEnd)) {
                throw new KDBizException(ResManager.loadKDString("数据错误，dateAndPeriodInfo数据没有查询到日期数据，请联系管理员。","BillAttFileService_10", "wtc-wtbs-business"));
            }

            Tuple<Long, Long> advance = dateAndPeriodInfo.get(localDateEnd);
            if(advance==null){
                missPeriod.add(new Tuples.Tuple2<>(now, localDateEnd));
            }else {
                periodEntryBaseModelsAdv = periodEntryBaseModelList.get(advance.getValue());
                missPeriod.addAll(this.getMissingPeriod(now, localDateEnd, periodEntryBaseModelsAdv));
            }
        }
        // Both branches can run in one call, and both include today in their span.
        return new Tuples.Tuple3<>(periodEntryBaseModelsAfter,periodEntryBaseModelsAdv,missPeriod);
    }

    /**
     * Keeps the periods that overlap [startDate, endDate], then reports the uncovered days: before
     * the first kept period, between consecutive kept periods that do not touch, and after the
     * last one. Gaps are computed in list order. For example, with span Mar 1–31 and periods Mar
     * 5–15 and Mar 20–Apr 10, the result is Mar 1–4 and Mar 16–19. With no overlapping period, the
     * whole span is returned.
     */
    private List<Tuples.Tuple2<LocalDate, LocalDate>> getMissingPeriod(LocalDate startDate, LocalDate endDate,
        List<PeriodEntryBaseModel> periodEntryBaseModels) {
        List<Tuples.Tuple2<LocalDate, LocalDate>> result = new ArrayList<>(10);
        // 数据库中出现的考勤期间
        periodEntryBaseModels = periodEntryBaseModels == null ? Collections.emptyList() : periodEntryBaseModels;

        List<PeriodEntryBaseModel> afterFilter = new ArrayList<>(16);

        Date startDateToDate = WTCDateUtils.toDate(startDate);
        Date endDateToDate = WTCDateUtils.toDate(endDate);

        for (PeriodEntryBaseModel periodEntryBaseModel : periodEntryBaseModels) {
            LocalDate startDateFirst = periodEntryBaseModel.getStartDate();
            LocalDate endDateFirst = periodEntryBaseModel.getEndDate();
            if (startDateFirst == null || endDateFirst == null) {
                throw new KDBizException(ResManager.loadKDString("考勤期间的startDate、endDate 不能为空，请联系管理员。","BillAttFileService_12", "wtc-wtbs-business"));
            }

            Date start = WTCDateUtils.toDate(startDateFirst);
            Date end = WTCDateUtils.toDate(endDateFirst);

            //保留与待验证范围有交集的考勤期间
            if(nullPeriodCollection(startDateToDate,endDateToDate,start,end)){
                // Only overlapping periods stay, so gaps are measured against periods that touch
                // the checked span.
                afterFilter.add(periodEntryBaseModel);
            }
        }
        if(WTCCollections.isEmpty(afterFilter)){
            result.add(new Tuples.Tuple2<>(startDate,endDate));
            return result;
        }

        PeriodEntryBaseModel periodEntryBaseModelFirst = afterFilter.get(0);
        LocalDate startDateFirst = periodEntryBaseModelFirst.getStartDate();
        LocalDate endDateFirst = periodEntryBaseModelFirst.getEndDate();
        if (startDateFirst == null || endDateFirst == null) {
            throw new KDBizException(ResManager.loadKDString("考勤期间的startDate、endDate 不能为空，请联系管理员。","BillAttFileService_12", "wtc-wtbs-business"));
        }



        // 考勤期间起始日期
        if (startDate.isBefore(startDateFirst)) {
            // The gap before the first kept period runs up to the day before that period starts.
            result.add(new Tuples.Tuple2<>(startDate, startDateFirst.plusDays(-1)));
        }
        LocalDate endTmp = endDateFirst;

        if (afterFilter.size() > 1) {
            for (int index = 1; index < afterFilter.size(); index++) {
                PeriodEntryBaseModel periodEntryBaseModel = afterFilter.get(index);
                LocalDate startDatePeriod = periodEntryBaseModel.getStartDate();
                LocalDate endDatePeriod = periodEntryBaseModel.getEndDate();
                if (startDatePeriod == null || endDatePeriod == null) {
                    throw new KDBizException(ResManager.loadKDString("考勤期间的startDate、endDate 不能为空，请联系管理员。","BillAttFileService_12", "wtc-wtbs-business"));
                }

                // A gap exists when the next period does not start the day after the previous one
                // ends. The gap's end is clipped to endDate.
                if(!endTmp.plusDays(1).isEqual(startDatePeriod)){
                    LocalDate sub = startDatePeriod.plusDays(-1);
                    LocalDate lastEndDesc = sub.isAfter(endDate)?endDate:sub;
                    result.add(new Tuples.Tuple2<>(endTmp.plusDays(1), lastEndDesc));
                }
                // endTmp follows the last period in list order, not the largest end seen so far.
                endTmp = endDatePeriod;
            }
        }

        // 考勤期间结束日期
        if (endTmp.isBefore(endDate)) {
            // Days after the last period's end up to endDate are uncovered.
            result.add(new Tuples.Tuple2<>(endTmp.plusDays(1), endDate));
        }
        return result;
    }

    /**
     * Returns true when either range has an endpoint inside the other, as tested by
     * betweenTimeEquals. These two tests together catch partial overlap and either range fully
     * containing the other.
     */
    private boolean nullPeriodCollection(Date startDate,Date endDate,Date periodStartDate,Date periodEndDate){

        //待验证范围的起止日期落在考勤期间内
        if(WTCDateUtils.betweenTimeEquals(startDate,periodStartDate,periodEndDate)
            ||WTCDateUtils.betweenTimeEquals(endDate,periodStartDate,periodEndDate)){
            return true;
        }
        //考勤期间的起止日期落在待验证范围内
        return WTCDateUtils.betweenTimeEquals(periodStartDate,startDate,endDate)
            ||WTCDateUtils.betweenTimeEquals(periodEndDate,startDate,endDate);
    }

    /**
     * Returns a new ArrayList in ascending order, which the caller indexes by position. A null
     * date is compared as the minimum end date, so it sorts first.
     */
    private List<LocalDate> sortAsc(Set<LocalDate> dates) {
        return dates.stream().sorted((o1, o2) -> {
            o1 = o1 == null ? WTCDateUtils.toLocalDate(WTCDateUtils.getMinEndDate()) : o1;
            o2 = o2 == null ? WTCDateUtils.toLocalDate(WTCDateUtils.getMinEndDate()) : o2;
            return o1.compareTo(o2);
        }).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Writes the map as JSON. Any serialisation failure is caught and logged as a warning, so
     * logging never breaks the caller.
     */
    public static void getQueryLog(Map<Long, List<LocalDate>> dateListMap,Log log){
        try {
            log.info("getQueryLog dateListMap = {} ",JSON.toJSONString(dateListMap));
        } catch (Exception ex) {
            log.warn("make getBillPeriodKeyInfoLog info error");
        }
    }

    /**
     * Logs diagnostic data about a period check result. A null log makes it do nothing.
     */
    public static void getBillPeriodKeyInfoLog(PeriodBillCheckResult periodBillCheckResult,Log log){
        try {

            if(log==null){
                return;
            }

            if(periodBillCheckResult==null){
                log.info("PeriodBillCheckResult is null");
                return;
            }

            // The debug level is read from this class's LOG, while the JSON dumps go to the log
            // that was passed in.
            if(LOG.isDebugEnabled()) {
                log.debug("debug info >>>>>> getPersonToDateToPeriodEntryTupleMap = {} ",
                        JSON.toJSONString(periodBillCheckResult.getPersonToDateToPeriodEntryTupleMap()));
                log.debug("debug info >>>>>> PeriodBillCheckResult_keySet = {} ",
                        JSON.toJSONString(periodBillCheckResult));
            }

            // A null period map throws here, and that exception is caught by the handler below and
            // logged as a warning.
            Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelList = periodBillCheckResult.getPeriodEntryBaseModelList();
            Set<Long> keySet = periodEntryBaseModelList.keySet();
            log.info("periodEntryBaseModelList_keySet = {}", keySet);

            Map<Long, Map<LocalDate, Tuple<Long, Long>>> personData = periodBillCheckResult.getPersonToDateToPeriodEntryTupleMap();
            if(personData==null){
                log.info("personData is null");
            }else {
                for (Map.Entry<Long, Map<LocalDate, Tuple<Long, Long>>> longMapEntry : personData.entrySet()) {
                    Map<LocalDate, Tuple<Long, Long>> value = longMapEntry.getValue();
                    for (Map.Entry<LocalDate, Tuple<Long, Long>> localDateTupleEntry : value.entrySet()) {
                        // Only person and date pairs whose tuple is null are logged; those dates
                        // have no attendance period.
                        if(localDateTupleEntry.getValue()==null){
                            log.info("Map<LocalDate, Tuple<Long, Long>>> is null,personId = {},LocalDate = {}",longMapEntry.getKey(),localDateTupleEntry.getKey());
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.warn("make getBillPeriodKeyInfoLog info error");
        }
    }

}
