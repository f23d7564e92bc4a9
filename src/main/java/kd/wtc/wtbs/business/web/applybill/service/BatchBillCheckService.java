/*
 * Builds the error message shown when some days of an apply bill have no attendance rule, or an
 * empty string when there is nothing to report. checkEverDayHasRule first collects the days whose
 * rule value is null. It then flattens the per-day duty results that the operator's info context
 * holds for the given attendance file. From these it decides between three messages: days with no
 * matching rule (dated range), days lacking the target type, or days outside the type limit. The
 * helpers read the context and share no state between calls.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 申请单使用的一些通用验证方法，比如校验每天是否被规则覆盖
 *
 */
public class BatchBillCheckService {

    /**
     * Created eagerly when the class loads and returned by getInstance; the class keeps no
     * per-call fields, so the one instance can be reused.
     */
    private static BatchBillCheckService batchBillCheckService = new BatchBillCheckService();

    public static BatchBillCheckService getInstance(){
        return batchBillCheckService;
    }


    /**
     * 检查申请单开始结束期间是否每一天都设置考勤规则
     * @param billCheckParam
     * @param ruleDy 规则数据
     * @param billEntry 分录数据
     * @return
     */
    public String checkEverDayHasRule(BatchBillCheckParam billCheckParam, Map<Date, DynamicObject> ruleDy, DynamicObject billEntry){
        long attFileBoId = billCheckParam.getAttFileBoId();
        WtcAbstractUnityBillOperator operator = billCheckParam.getOperator();
        ApplyBillCheckEnum checkEnum = billCheckParam.getCheckEnum();
        UnifyBillEnum unifyBillEnum = billCheckParam.getUnifyBillEnum();
        String errorMsg = "";

        // A map without null values means every day has a rule, so errorMsg stays empty and is
        // returned as is.
        if(ruleDy.containsValue(null)){
            List<Date> nonRuleDayList;
            // 1、查询不存在考勤规则日期
            nonRuleDayList = getNonRuleDays(ruleDy);

            if(WTCCollections.isEmpty(nonRuleDayList)){
                return "";
            }

            // Start and end are the first and last null-rule days in the map's iteration order;
            // they bound the range searched by getNoRuleDates.
            Date startNonRuleDay = nonRuleDayList.get(0);
            Date endNonRuleDay = nonRuleDayList.get(nonRuleDayList.size()-1);

            // 3、规则结果中获取无班日期
            Map<Date, UnifyBillDutyInfoResult> unifyBillDutyInfoResults;
            // May return null or an empty map; in both cases noRuleDates and noTypeDates stay
            // empty and the notInLimit message is chosen.
            unifyBillDutyInfoResults = getUnifyBillDutyInfoResults(attFileBoId, operator);

            List<Date> noRuleDates = Lists.newArrayList();;
            if(WTCCollections.isNotEmpty(unifyBillDutyInfoResults)){
                noRuleDates = this.getNoRuleDates(unifyBillDutyInfoResults, startNonRuleDay, endNonRuleDay);
            }

            // Empty noRuleDates means every null-rule day in the range has a duty result with a
            // matched rule, so the message turns to whether the target type is allowed.
            if(WTCCollections.isEmpty(noRuleDates)){
                // 未查到无班日期
                // 4、获取目标类型id
                long targetTypeId = billEntry.getLong(checkEnum.getType()+".id");
                String targetTypeName = billEntry.getString(checkEnum.getType()+".name");

                List<Date> noTypeDates = Lists.newArrayList();;
                if(WTCCollections.isNotEmpty(unifyBillDutyInfoResults)){
                    noTypeDates = this.getNoTypeDates(unifyBillDutyInfoResults, nonRuleDayList, targetTypeId);
                }

                // No day is missing the type, so the notInLimit message is used; if at least one
                // null-rule day lacks it, noHaveType is used.
                if (WTCCollections.isEmpty(noTypeDates)) {
                    // 不在类型限定
                    errorMsg = BatchBillKDString.notInLimit(targetTypeName);
                }
                else{
                    errorMsg = BatchBillKDString.noHaveType( targetTypeName);
                }
            }
            else{
                // 未在规则覆盖日期中
                List<Date> sortedDate = noRuleDates.stream().sorted().collect(Collectors.toList());
                Date startDate = sortedDate.get(0);
                Date endDate = sortedDate.get(sortedDate.size()-1);
                // SimpleDateFormat is not thread-safe, so a new one is made per call.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                if(startDate.compareTo(endDate) == 0){
                    errorMsg = String.format(ResManager.loadKDString("%1$s未设置%2$s规则，无法申请。",
                            "BillCommonCheckerService_18", "wtc-wtbs-business"),
                            simpleDateFormat.format(startDate), unifyBillEnum.getDescriptionStr());
                }
                else {
                    errorMsg = String.format(ResManager.loadKDString("%1$s至%2$s未设置%3$s规则，无法申请。",
                            "BillCommonCheckerService_19", "wtc-wtbs-business"),
                            simpleDateFormat.format(startDate), simpleDateFormat.format(endDate), unifyBillEnum.getDescriptionStr());
                }
            }
        }
        return errorMsg;
    }

    /**
     * Returns the null-rule days whose duty result is missing, or whose getRuleCalIds lacks
     * targetTypeId. For example, days 2 and 3 where only day 2 lists the id give a list holding
     * day 3. A null map returns every day.
     */
    private List<Date> getNoTypeDates(Map<Date, UnifyBillDutyInfoResult> unifyBillDutyInfoResults, List<Date> nonRuleDayList, long targetTypeId) {

        List<Date> noTypeDates = new ArrayList<>(nonRuleDayList.size());
        if(unifyBillDutyInfoResults == null){
            noTypeDates.addAll(nonRuleDayList);
        }
        else{
            for(Date date: nonRuleDayList){
                UnifyBillDutyInfoResult dutyInfoResult = unifyBillDutyInfoResults.get(date);
                if(dutyInfoResult != null && dutyInfoResult.getRuleCalIds().contains(targetTypeId)){
                    continue;
                }
                noTypeDates.add(date);
            }
        }
        return noTypeDates;
    }

    /**
     * Both range ends are inclusive, so a day equal to startNonRuleDay or endNonRuleDay is kept.
     */
    private List<Date> getNoRuleDates(Map<Date, UnifyBillDutyInfoResult> unifyBillDutyInfoResults, Date startNonRuleDay, Date endNonRuleDay) {
        if(unifyBillDutyInfoResults == null)
            return Collections.emptyList();

        // A day counts as having no rule when its duty result is null or has no matched rule
        // object; the result is unsorted.
        List<Date> noRuleDates = unifyBillDutyInfoResults.entrySet().stream().filter(item -> item.getKey().compareTo(startNonRuleDay)>=0
         && item.getKey().compareTo(endNonRuleDay)<=0).filter(item -> item.getValue() == null || item.getValue().getMatchRuleDy() == null)
                .map(Map.Entry::getKey).collect(Collectors.toList());

        return noRuleDates;

    }

    // 获取不存在考勤规则日期
    private List<Date> getNonRuleDays(Map<Date, DynamicObject> ruleDyMap){
        // Holds the keys whose value is null, in the map's iteration order.
        List<Date> list = new ArrayList<>(4);
        Iterator<Map.Entry<Date, DynamicObject>> iterator = ruleDyMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Date, DynamicObject> next = iterator.next();
            if(Objects.isNull(next.getValue())){
                list.add(next.getKey());
            }
        }
        return list;
    }



    // 获取计算结果
    private Map<Date, UnifyBillDutyInfoResult> getUnifyBillDutyInfoResults(long attFileBoId, WtcAbstractUnityBillOperator operator){
        // Returns null when there is no context, no bill results, or the matched result has no
        // entries. An empty map is returned when no result matches attFileBoId, or when no entry
        // has duty infos.
        UnifyBillInfoContext infoContext = operator.getInfoContext();

        if(infoContext == null){
            return null;
        }

        List<UnifyBillResult> billResult = infoContext.getBillResult();
        if(WTCCollections.isEmpty(billResult)){
            return null;
        }

        // Only the first bill result for this attendance file is used; any later ones with the
        // same id are ignored.
        Optional<UnifyBillResult> first = billResult.stream().filter(item -> item.getAttFileBoId() == attFileBoId).findFirst();

        List<UnifyBillDutyInfoResult> dutyInfoResults = new ArrayList<>(16);
        if(first.isPresent()){
            UnifyBillResult unifyBillResult = first.get();
            List<UnifyBillEntryResult> entryResultList = unifyBillResult.getEntryResultList();

            if(WTCCollections.isEmpty(entryResultList)){
                return null;
            }

            for (UnifyBillEntryResult unifyBillEntryResult: entryResultList){
                // Null entries and entries with no duty infos are skipped instead of ending the
                // search.
                if(unifyBillEntryResult == null){
                    continue;
                }

                List<UnifyBillDutyInfoResult> dutyInfos = unifyBillEntryResult.getDutyInfos();
                if(WTCCollections.isEmpty(dutyInfos)){
                    continue;
                }
                for (UnifyBillDutyInfoResult dutyInfoResult: dutyInfos){
                    dutyInfoResults.add(dutyInfoResult);
                }
            }
        }
        // Keyed by duty date; if two duty results share a date, the one met first in entry order
        // is kept.
        return dutyInfoResults.stream().collect(Collectors.toMap(item -> item.getDutyDate(), Function.identity(), (o1, o2) -> o1));

    }
}
