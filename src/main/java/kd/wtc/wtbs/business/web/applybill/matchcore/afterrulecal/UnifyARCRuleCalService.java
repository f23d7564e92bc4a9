/*
 * Picks, for each duty-date record on every bill entry, the rule calculation entry that applies to
 * it, and later returns those choices keyed by duty date. matchProcess first walks all bills and
 * entries through getMatchRuleCal and getCalByRule, which turn each calculation entry of the
 * record's matched rule into a MatchRuleCal candidate and store the candidates per record in
 * ruleCalIdAndMatchRuleCalMap. For the OT bill type, candidates are checked by the rule condition
 * service and joined back by dimension key. Other bill types use the attendance-file limit scope
 * service and matchRuleCal. Both getResult overloads only read what matchProcess stored, so they
 * must run after it.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillLimitDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * 应用KD通用单据结果处理服务-匹配到规则运算项
 */
public class UnifyARCRuleCalService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {
    private static final Log LOG = LogFactory.getLog(UnifyARCRuleCalService.class);
    public UnifyARCRuleCalService(WtcAbstractUnityBillOperator operator){
        super(operator);
    }


    /**
     * 每条日期信息对应的待匹配运算项, 缓存在内存中
     */
    private Map<UnifyBillDutyInfoResult, List<MatchRuleCal>> ruleCalIdAndMatchRuleCalMap = new HashMap<>(16);

    @Override
    protected void matchProcess(){
        // One flat list of candidates for all bills, entries and duty records, in walk order. It
        // is handed to the matching services as a whole, while the per-record split lives in
        // ruleCalIdAndMatchRuleCalMap.
        List<MatchRuleCal> matchRuleCalLists = new ArrayList<>(10);
        for(UnifyBillResult billResult : getBillInfoContext().getBillResult()){
            List<UnifyBillEntryResult> entryResultList = billResult.getEntryResultList();
            for(UnifyBillEntryResult unifyBillEntryResult : entryResultList){
                long type = unifyBillEntryResult.getNeedMatchTypeId();
                matchRuleCalLists.addAll(getMatchRuleCal(type, unifyBillEntryResult.getDutyInfos(), billResult, unifyBillEntryResult));
            }
        }
        // Primary key of each candidate's attendance-file version, or 0L when it has none. It is
        // read only by the debug log in the non-OT branch.
        List<Object> dyPk = matchRuleCalLists.stream().map(m -> {
            if(m.getAttFileVersionDy() != null){
                return m.getAttFileVersionDy().getPkValue();
            }
            return 0L;
        }).collect(Collectors.toList());

        if(getBillInfoContext().getBillType() == UnifyBillEnum.OT) {
            /*
              走新运算项
             */
            RuleConditionBillLimitDto billLimitDto = new RuleConditionBillLimitDto();
            billLimitDto.setMatchRuleCalLists(matchRuleCalLists);
            billLimitDto.setRuleCalIdAndMatchRuleCalMap(ruleCalIdAndMatchRuleCalMap);
            billLimitDto.setUnifyBillInfoContext(getBillInfoContext());
            List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billLimitMatch(billLimitDto);
            // When two retrievals share a dimension key, the merge function keeps the later one
            // instead of letting toMap throw on the duplicate.
            Map<String, RuleConditionRetrieval> retrievalMap = ruleConditionRetrievals.stream().collect(Collectors.toMap(RuleConditionRetrieval::getDimensionKey,
                    Function.identity(), (o1, o2) -> o2));
            for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
                List<UnifyBillEntryResult> entryResultList = billResult.getEntryResultList();
                for(UnifyBillEntryResult unifyBillEntryResult : entryResultList){
                    for (UnifyBillDutyInfoResult dutyInfoResult : unifyBillEntryResult.getDutyInfos()) {
                        // getMatchRuleCal stores a list, possibly empty, for each duty record it
                        // visited in the first pass, so records gathered there get a list back
                        // here.
                        List<MatchRuleCal> matchRuleCals = ruleCalIdAndMatchRuleCalMap.get(dutyInfoResult);
                        // Candidates are in rule entry order, so the first one whose retrieval
                        // matched wins and the break stops the search. Records with no matched
                        // candidate keep whatever value they already held.
                        for (MatchRuleCal matchRuleCal : matchRuleCals) {
                            // Keys are the bill entry sequence key plus "_" plus the rule entry
                            // id. For example, sequence key S and entry id 501 give "S_501". So
                            // every duty record of the same bill entry reads the same retrieval
                            // for a given calculation entry.
                            RuleConditionRetrieval conditionRetrieval = retrievalMap.get(matchRuleCal.getDimensionKey());
                            if (conditionRetrieval != null && conditionRetrieval.isMatchResult()) {
                                dutyInfoResult.setMatchRuleCalDy(matchRuleCal.getMatchRuleCalDy());
                                break;
                            }
                        }
                    }
                }
            }
        }else {
            // These three lists feed only the debug message, yet they are built even when debug
            // logging is off.
            List<Long> ruleCalTypeId = matchRuleCalLists.stream().map(MatchRuleCal::getRuleCalTypeId).collect(Collectors.toList());
            List<String> calCulDes = matchRuleCalLists.stream().map(MatchRuleCal::getCalCulDes).collect(Collectors.toList());
            List<Long> needMatchTypeId = matchRuleCalLists.stream().map(MatchRuleCal::getNeedMatchTypeId).collect(Collectors.toList());
            if (LOG.isDebugEnabled()) {
                LOG.debug("UnifyARCRuleCalService.matchProcess dyPk={},ruleCalTypeId={},calCulDes={},needMatchTypeId={}",
                        dyPk,
                        ruleCalTypeId,
                        calCulDes,
                        needMatchTypeId);
            }

            //3 匹配平台-运算项限定范围
            IAttfileLimitScopeService service = new AttfileLimitScopeServiceImpl();
            // The extension plugin proxy goes into the bundle together with the bill enum as a
            // string, so limit-condition expressions can be extended during matching.
            WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy =
                    WTCPluginProxyFactory.create(OnLimitConditionExpPlugin.class,
                            "kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin");
            LimitConditionExpBundle dataBundle = new LimitConditionExpBundle(String.valueOf(getOperator().getUnifyBillEnum()), pluginProxy, null);
            //4 匹配限制范围
            Map<MatchRuleCal, Boolean> matchRuleCalResult = service.matchRuleCal(matchRuleCalLists, dataBundle);
            for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
                List<UnifyBillEntryResult> entryResultList = billResult.getEntryResultList();
                for(UnifyBillEntryResult unifyBillEntryResult : entryResultList){
                    matchRuleCal(unifyBillEntryResult, matchRuleCalResult);
                }
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        // Tags this service's step in the unified call chain.
        return UnifyCallChainEnum.matchRuleCalInfo;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        // The helper finds the duty records for one attendance file, date range and type. The
        // collector keeps the helper's order in a LinkedHashMap keyed by duty date. A later record
        // with the same date overwrites the earlier one. Values are null for records with no
        // chosen calculation entry.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId,
                dutyDateQueryStartTime,
                dutyDateQueryEndTime,
                needMatchTypeId,
                getBillInfoContext().getBillResult());
        if (matchResult != null) {
            return matchResult.stream().collect(LinkedHashMap::new,
                    (m1, v1) -> m1.put(v1.getDutyDate(), v1.getMatchRuleCalDy()),
                    LinkedHashMap::putAll);
        } else {
            // A null lookup result gives an immutable empty map, never null.
            return Collections.emptyMap();
        }
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        // Same shape as the date-range overload, but the duty records are found by bill id and
        // entry index.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            return matchResult.stream().collect(LinkedHashMap::new,
                    (m1, v1) -> m1.put(v1.getDutyDate(), v1.getMatchRuleCalDy()),
                    LinkedHashMap::putAll);
        } else {
            return Collections.emptyMap();
        }
    }



    /**
     * 设置匹配到的运算项, 并记录各运算项的类型id
     */
    private void matchRuleCal(UnifyBillEntryResult unifyBillEntryResult, Map<MatchRuleCal, Boolean> matchRuleCalResult) {
        // Resolving the rule enum gives the field names used below to read the type reference from
        // each rule calculation entry.
        UnifyRuleEnum ruleEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum();
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = ruleEnum.getUnifyRuleCalEntryEnum();
        for(UnifyBillDutyInfoResult dutyInfo : unifyBillEntryResult.getDutyInfos()){

            List<MatchRuleCal> matchRuleCalList = ruleCalIdAndMatchRuleCalMap.get(dutyInfo);
            // Empty lists come from records without an attendance-file version or without a
            // matched rule, so they get neither a choice nor type ids.
            if(CollectionUtils.isEmpty(matchRuleCalList)){
                continue;
            }
            for(MatchRuleCal matchRuleCal: matchRuleCalList){
                // Candidates with a null or zero need-match type id can never be chosen, though
                // the loop below still records their type ids.
                if(matchRuleCal == null || matchRuleCal.getNeedMatchTypeId() == null || matchRuleCal.getNeedMatchTypeId().longValue() == 0){
                    continue;
                }
                Boolean match = matchRuleCalResult.get(matchRuleCal);
                // A null verdict means the service returned nothing for this candidate, and it
                // counts as no match.
                if(match != null && match){
                    dutyInfo.setMatchRuleCalDy(matchRuleCal.getMatchRuleCalDy());
                    break;
                }
            }

            // Every candidate's type id is added to the record, matched or not. The id is read
            // through the type field name with ".id" appended.
            for(MatchRuleCal matchRuleCal: matchRuleCalList){
                if(matchRuleCal != null && matchRuleCal.getMatchRuleCalDy() != null){
                    DynamicObject matchRuleCalDy = matchRuleCal.getMatchRuleCalDy();
                    dutyInfo.addRuleCalId(matchRuleCalDy.getLong(unifyRuleCalEntryEnum.getType() + ".id"));
                }
            }
        }
    }



    /**
     * Duty records without an attendance-file version are registered with an immutable empty list
     * and add no candidates. The rest get their candidates from getCalByRule, which also registers
     * them.
     */
    private List<MatchRuleCal> getMatchRuleCal(long needMatchTypeId, List<UnifyBillDutyInfoResult> dutyInfos, UnifyBillResult billResult, UnifyBillEntryResult unifyBillEntryResult) {
        List<MatchRuleCal> result = new ArrayList<>(10);
        for (UnifyBillDutyInfoResult dutyInfo : dutyInfos) {
            DynamicObject attFileVersion = dutyInfo.getAttFileVersion();
            if(attFileVersion == null){
                ruleCalIdAndMatchRuleCalMap.put(dutyInfo, Collections.emptyList());
                if (LOG.isDebugEnabled()) {
                    LOG.debug("UnifyARCRuleCalService.getMatchRuleCal attFileVersion is null dutyInfo.getDutyDate() = {}",
                            dutyInfo.getDutyDate());
                }
                continue;
            }
            // The matched rule may be null, and getCalByRule handles that case.
            DynamicObject matchRuleDy = dutyInfo.getMatchRuleDy();
            List<MatchRuleCal> calByRule = getCalByRule(dutyInfo, attFileVersion, needMatchTypeId, matchRuleDy, billResult, unifyBillEntryResult);
            result.addAll(calByRule);
        }
        return result;
    }

    /**
     * 根据规则得到待匹配的运算项
     * @param attFileVersion 档案数据
     * @param needMatchTypeId 需匹配的类型id
     * @param matchRuleDy 匹配的规则
     */
    private List<MatchRuleCal> getCalByRule(UnifyBillDutyInfoResult dutyInfoResult, DynamicObject attFileVersion, long needMatchTypeId, DynamicObject matchRuleDy,
                                            UnifyBillResult billResult, UnifyBillEntryResult unifyBillEntryResult) {
        List<MatchRuleCal> result = new ArrayList<>(10);
        // The empty list is still registered, so later lookups for this record find a key.
        if (matchRuleDy == null) {
            ruleCalIdAndMatchRuleCalMap.put(dutyInfoResult, result);
            if (LOG.isDebugEnabled()) {
                LOG.debug("UnifyARCRuleCalService.getCalByRule matchRule is null");
            }
            return result;
        }

        // The sequence key depends only on the bill and entry, so it is the same for every duty
        // record of this entry.
        String billEntrySeqKey =  RuleConditionCommonService.getBillEntrySeqKey(billResult.getBillDy(),
                unifyBillEntryResult.getEntryKey(),
                unifyBillEntryResult.getEntryIndex());
        UnifyRuleEnum ruleEnum = getOperator().getUnifyBillEnum().getUnifyPlanEnum().getRuleEnum();
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = ruleEnum.getUnifyRuleCalEntryEnum();
        // One candidate is built per calculation entry of the rule, in collection order, and that
        // order decides which match wins.
        DynamicObjectCollection entries = matchRuleDy.getDynamicObjectCollection(ruleEnum.getCalEntry());
        for (DynamicObject entry : entries) {
            long type = HistoryEntityUtils.getDynamicObjectFieldId(entry, unifyRuleCalEntryEnum.getType());
            MatchRuleCal matchRuleCal = new MatchRuleCal();
            matchRuleCal.setAttFileVersionDy(attFileVersion);
            String calCulDes = entry.getString(unifyRuleCalEntryEnum.getCalCulDes());
            matchRuleCal.setCalCulDes(calCulDes);
            // The condition text of the calculation entry is parsed into the access DTO that the
            // matching services evaluate.
            matchRuleCal.setAccessDto(ConditionValidateService.getRuleConditionInfo(calCulDes));
            // The need-match type id comes from the bill entry and is the same on all candidates
            // here. The rule calculation type comes from each rule entry.
            matchRuleCal.setNeedMatchTypeId(needMatchTypeId);
            //运算项
            matchRuleCal.setRuleCalTypeId(type);
            matchRuleCal.setMatchRuleCalDy(entry);
            long calEntryId = entry.getLong("id");
            // Pairing the sequence key with the rule entry id lets the OT branch join retrievals
            // back to candidates.
            matchRuleCal.setDimensionKey(billEntrySeqKey + "_" + calEntryId);
            result.add(matchRuleCal);
        }
        // The same list is both registered for the record and returned for flattening into the
        // overall candidate list.
        ruleCalIdAndMatchRuleCalMap.put(dutyInfoResult, result);
        return result;
    }

}
