/*
 * Static helpers for the unified apply-bill flow. They group plan history records by attendance
 * file, and resolve which rule a plan uses, taking it first from the rule engine output and
 * otherwise from the plan's own rule field. They find per-bill or per-window results among the
 * service result lists, filter the bill types that rule entries allow for each attendance file
 * version, and load attendance file versions once into the operator's info context. Most methods
 * read the same WtcAbstractUnityBillOperator context, so callers must pass the operator whose
 * context holds the bill results. handleBeforeGetUnifyResult makes sure a call chain has run
 * before its results are read.
 */
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyPlanEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillAttFileVersionPlanInfo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class UnifyBillCommonHelper {
    private static final Log LOG = LogFactory.getLog(UnifyBillCommonHelper.class);

    /**
     * 按考勤档案分组方案Dy
     * @param attFilePlanDys 考勤档案与方案Dy集合
     * @param operator 承载统一申请单信息上下文
     * @return 按考勤档案分组的方案dy
     */
    public static Map<Long, List<DynamicObject>> getPlanDyByAttFilePlan(
            Map<Long, List<DynamicObject>> attFilePlanDys, WtcAbstractUnityBillOperator operator) {
        // Maps each attendance file key to the plan boIds listed for it, keeping the input order
        // and any repeats.
        Map<Long, List<Long>> attFileIdAndPlanBoIds =
            Maps.newHashMapWithExpectedSize(attFilePlanDys.size());
        // Union of plan boIds across all files, so the history table is queried once rather than
        // once per file.
        Set<Long> planBoIds = Sets.newHashSetWithExpectedSize(attFilePlanDys.size());
        attFilePlanDys.forEach((key, attFilePlanDyLists) -> {
            List<Long> planBoIdsInOneAttFile = Lists.newArrayListWithExpectedSize(attFilePlanDyLists.size());
            for (DynamicObject attFilePlanDy : attFilePlanDyLists) {
                // The plan boId comes from the reference field whose path is the schedule enum key
                // followed by ".id".
                long boId = attFilePlanDy.getLong(WTCStringUtils.joinStr(
                    operator.getUnifyBillEnum().getAttFileScheduleEnum().getKey(), ".", "id"));
                planBoIdsInOneAttFile.add(boId);
                planBoIds.add(boId);
            }
            attFileIdAndPlanBoIds.put(key, planBoIdsInOneAttFile);
        });
        // The plan entity comes from the bill enum, so each bill kind queries its own plan table.
        String entityNumber = operator.getUnifyBillEnum().getUnifyPlanEnum().getEntityNumber();
        // 查询DB获得 Dy
        DynamicObject[] allSeqHisDys = getAllSeqHisDys(entityNumber,
            WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), planBoIds);
        // 为每个考勤档案安排一个ArrayList来缓存方案Dy
        Map<Long, List<DynamicObject>> attFileIdAndPlanDy =
            Maps.newHashMapWithExpectedSize(allSeqHisDys.length);
        // Hands each file every history record whose boid appears among that file's plan boIds. A
        // record shared by two files lands in both lists. A boId with no history rows adds
        // nothing, so a file can map to an empty list.
        for (Map.Entry<Long, List<Long>> attFileAndPlanBoIds : attFileIdAndPlanBoIds
            .entrySet()) {
            // Capacity is sized by the total plan count, not by this file's count, so it may be
            // larger than needed.
            List<DynamicObject> planDys = Lists.newArrayListWithExpectedSize(planBoIds.size());
            Long attFileBoId = attFileAndPlanBoIds.getKey();
            List<Long> planBoIdsInAttFile = attFileAndPlanBoIds.getValue();
            // 根据boid匹配原始集合分配distDy
            for (DynamicObject planHisDy : allSeqHisDys) {
                // Each history record is checked against the file's boId list with List.contains.
                // The cost is files times records times plans per file.
                if (planBoIdsInAttFile.contains(HistoryEntityUtils.getDynamicObjectFieldId(planHisDy,
                    "boid"))) {
                    planDys.add(planHisDy);
                }
            }
            attFileIdAndPlanDy.put(attFileBoId, planDys);
        }
        // The returned keys are exactly the keys of the input map.
        return attFileIdAndPlanDy;
    }

    /**
     * 根据方案dy获得一个当前方案区间内的true规则boId
     * @param plan 方案DY
     * @param operator  单据上下文
     * @return 规则boID
     */
    @Deprecated
    public static Long getRuleBoIdByPlanDy(DynamicObject plan, WtcAbstractUnityBillOperator operator) {
        // A null plan gives 0, the same value returned when the engine matched the plan but
        // carried no rule.
        if (plan == null) {
            return 0L;
        }
        // 创建匹配规则引擎的帮手
        UnifyApplyBillEngineHelper engineHelper = new UnifyApplyBillEngineHelper();
        // 获得已规则引擎
        List<PlanRuleEngineOutParam> planRuleEngineOutParam =
            engineHelper.getRuleEngine(operator);
        // 获得规则boID
        Tuple<Boolean, List<Long>> resultAndRuleBoIdSet =
            matchEngineRuleBoId(plan, planRuleEngineOutParam);
        // 处理结果集
        if (resultAndRuleBoIdSet.item1) {
            // item1 true means the engine output contained this plan, so its rule list replaces
            // the plan's own rule field.
            List<Long> ruleBoIds = resultAndRuleBoIdSet.item2;
            // 引擎匹配到方案但没有规则时返回0
            if (CollectionUtils.isEmpty(ruleBoIds)) {
                return 0L;
            }
            // Two or more rules for one plan are rejected with a business exception instead of
            // picking one.
            if (ruleBoIds.size() > 1) {
                throw new KDBizException(ResManager
                    .loadKDString("方案中的规则引擎仅可配置一条规则。", "UnifyBillCommonHelper_0", "wtc-wtbs-business", new Object[0]));
            }
            return ruleBoIds.get(0);
        }else {
            // The plan was not among the engine results, so the rule comes from the plan's own
            // rule reference field, read as that field name plus ".id".
            UnifyPlanEnum unifyPlanEnum = operator.getUnifyBillEnum().getUnifyPlanEnum();
            return plan.getLong(unifyPlanEnum.getFieldRuleInPlan() + "." + "id");
        }
    }

    /**
     * 根据方案dy获得一个当前方案区间内的true规则boId
     * @param plan 方案DY
     * @param engineQueryDate 查询的日期
     * @param matchEngineAttFileDy 匹配引擎的attFileDy
     * @param operator  单据上下文
     * @return 规则boID
     */
    public static Long getRuleBoIdByPlanDy(DynamicObject plan, LocalDate engineQueryDate, DynamicObject matchEngineAttFileDy,
        WtcAbstractUnityBillOperator operator) {
        // Same result rules as the deprecated overload. The difference is that the engine match
        // also takes the query date and the attendance file record into account.
        if (plan == null) {
            return 0L;
        }
        // 创建匹配规则引擎的帮手
        UnifyApplyBillEngineHelper engineHelper = new UnifyApplyBillEngineHelper();
        // 获得已规则引擎
        List<PlanRuleEngineOutParam> planRuleEngineOutParam =
            engineHelper.getRuleEngine(operator);
        // 按查询日期与考勤档案匹配引擎中的规则
        BillPlanService billPlanService = BillPlanService.getInstance();
        // Matching is delegated to BillPlanService. Only the Tuple shape is relied on here: item1
        // for whether the plan matched and item2 for the rule boIds.
        Tuple<Boolean, List<Long>> resultAndRuleBoIdSet =
            billPlanService.matchEngineRuleBoId(plan, engineQueryDate, matchEngineAttFileDy, planRuleEngineOutParam);
        // 处理结果集
        if (resultAndRuleBoIdSet.item1) {
            List<Long> ruleBoIds = resultAndRuleBoIdSet.item2;
            // 引擎匹配到方案但没有规则时返回0
            if (CollectionUtils.isEmpty(ruleBoIds)) {
                return 0L;
            }
            if (ruleBoIds.size() > 1) {
                throw new KDBizException(ResManager
                    .loadKDString("方案中的规则引擎仅可配置一条规则。", "UnifyBillCommonHelper_0", "wtc-wtbs-business", new Object[0]));
            }
            return ruleBoIds.get(0);
        }else {
            UnifyPlanEnum unifyPlanEnum = operator.getUnifyBillEnum().getUnifyPlanEnum();
            return plan.getLong(unifyPlanEnum.getFieldRuleInPlan() + "." + "id");
        }
    }

    /**
     * 根据 engineResult 来判断当前方案的匹配结果
     * @param needMatchPlan 匹配引擎生效的方案
     * @param planRuleEngineOutParamList 规则引擎生效的结果集
     * @return Tuple ( 是否匹配到规则 , 所有的ruleBoId) 
     */
    private static Tuple<Boolean, List<Long>> matchEngineRuleBoId(DynamicObject needMatchPlan,
                                                                  List<PlanRuleEngineOutParam> planRuleEngineOutParamList) {
        // With no engine output or no plan, the result reads as "not matched", which sends the
        // caller to the plan's own rule field.
        if (CollectionUtils.isEmpty(planRuleEngineOutParamList) || needMatchPlan == null) {
            return new Tuple<>(Boolean.FALSE, Collections.emptyList());
        }
        // Only the first engine entry whose plan has the same primary key counts. Later entries
        // for the same plan are never read.
        for (PlanRuleEngineOutParam ruleEngineOutParam : planRuleEngineOutParamList) {
            // 当前匹配到的真实方案
            DynamicObject planInEngine = ruleEngineOutParam.getPlan();
            // 如果匹配到的是当前方案
            if (planInEngine != null && needMatchPlan.getPkValue().equals(planInEngine.getPkValue())) {
                List<DynamicObject> rules = ruleEngineOutParam.getRules();
                if (CollectionUtils.isEmpty(rules)) {
                    // Matched but with no rules: the caller turns this into 0.
                    return new Tuple<>(Boolean.TRUE, Collections.emptyList());
                }
                // Rule records are reduced to their boid values. Two rules give a two-element
                // list, which callers reject.
                return new Tuple<>(Boolean.TRUE, rules.stream().map(dy -> HistoryEntityUtils
                    .getDynamicObjectFieldId(dy, "boid")).collect(Collectors.toList()));
            }
        }
        return new Tuple<>(Boolean.FALSE, Collections.emptyList());
    }

    /**
     * 查询数据库中指定实体的非当前版本历史记录
     * 
     * @param entityKey 要查询的实体key
     * @param startTime 查询范围
     * @param endTime 查询范围
     * @param boIds 要查询的boId
     * @return 数据库查询结果集
     */
    public static DynamicObject[] getAllSeqHisDys(String entityKey, Date startTime, Date endTime,
        Set<Long> boIds) {
        // 构建查询条件
        QFilter dateQFilter = WTCHisServiceHelper.getDateQFilter(startTime,
            endTime);
        // Only history rows of the requested business objects are loaded. The date range comes
        // from the caller.
        dateQFilter.and("boid", "in", boIds);
        // Rows are kept only if their data status is one of the three listed codes.
        dateQFilter.and("datastatus", "in",
            Lists.newArrayList("1", "2", "0"));
        // Rows flagged as the current version are excluded, so only the dated history sequence is
        // returned.
        dateQFilter.and("iscurrentversion", "!=",
            "1");
        // 执行考勤方案查询
        HRBaseServiceHelper attPlanService = new HRBaseServiceHelper(entityKey);
        // The HR base service for the given entity runs the combined filter and returns full
        // records, possibly an empty array.
        return attPlanService.loadDynamicObjectArray(dateQFilter.toArray());
    }

    /**
     * 在一个区间集合中匹配目标时间点的 dy
     * @param boId boId
     * @param time 时间点
     * @param allDys 时间集合
     * @return 单个目标 dy
     */
    public static DynamicObject getSeqHisDyByDate(Object boId, Date time, List<DynamicObject> allDys) {
        // Linear scan in list order. The first record whose boid matches and whose effective range
        // covers the time wins.
        for (DynamicObject allDy : allDys) {
            Object boIdFromDy = allDy.get("boid");
            // bsed and bsled are read as the start and end dates of the record's effective range.
            Date startTime = allDy.getDate("bsed");
            Date endTime = allDy.getDate("bsled");
            // 为了包含结束时间日，结束时间归到当天的最后一秒
            endTime = WTCDateUtils.getDayEndTime(endTime);
            // boid is compared with Object.equals, so the caller's boId must be the same boxed
            // type as the stored value, for example Long against Long.
            if (boIdFromDy.equals(boId) && WTCDateUtils.betweenDay(time, startTime, endTime)) {
                return allDy;
            }
        }
        // null tells the caller that no history version covers that time.
        return null;
    }

    /**
     * 匹配单据ID一致，且顺序号（entryIndex）一致的 单据服务结果
     * @param billId      单据ID
     * @param entryIndex  序号
     * @param unifyBillResult 每次service 的结果集
     * @return 单据下的所有匹配到的单据信息
     */
    public static List<UnifyBillDutyInfoResult> matchDutyInfoByBillIdAndIndex(long billId, int entryIndex,
        List<UnifyBillResult> unifyBillResult) {
        // Scans every bill result. A bill id that matches but has no entry with the index does not
        // stop the scan, so a later result with the same id can still match.
        for (UnifyBillResult billResult : unifyBillResult) {
            if (billId == billResult.getBillId()){
                for (UnifyBillEntryResult unifyBillEntryResult : billResult.getEntryResultList()) {
                    int resultIndex = unifyBillEntryResult.getEntryIndex();
                    if (resultIndex == entryIndex) {
                        // Returns the entry's own duty info list, not a copy.
                        return unifyBillEntryResult.getDutyInfos();
                    }
                }
            }
        }
        // An unmatched bill or index gives an empty list rather than null.
        return Collections.emptyList();
    }

    /**
     * 匹配 考勤档案boId一致，查询区间一致，日期相同的单据
     * @param attFileBoId      考勤档案boId
     * @param startTime  查询区间起始
     * @param endTime  查询区间结束
     * @param needMatchTypeId 需要判断是否一致的type，为空，不判断
     * @param unifyBillResult  统一申请单的数据
     * @return  返回的考勤档案单据list
     *         用此中方法的外圈开始日期和结束日期要注意拼装结束日期
     */
    public static List<UnifyBillDutyInfoResult> matchOneBillDutyDateInfo(long attFileBoId, Date startTime, Date endTime,
                                 Long needMatchTypeId, List<UnifyBillResult> unifyBillResult) {
        // Without both bounds no window can match, so an empty list is returned at once.
        if (startTime == null || endTime == null) {
            return Collections.emptyList();
        }
        // Results for other attendance files are skipped. One file can have several results, and
        // they are tried in list order.
        for (UnifyBillResult serviceResult : unifyBillResult) {
            if (attFileBoId != serviceResult.getAttFileBoId()) {
                continue;
            }
            List<UnifyBillDutyInfoResult> infos = getMatchDutyInfoByInitTimeAndType(serviceResult.getEntryResultList(), 
                                 startTime, endTime, needMatchTypeId);
            // An empty match does not end the search. The next result for the same file is tried,
            // and the first non-empty list is returned.
            if (!CollectionUtils.isEmpty(infos)) {
                return infos;
            }
        }
        return Collections.emptyList();
    }

    /**
     * @param entryResultList 考勤档案下得单据信息
     * @param startTime       需要查询的起始日期
     * @param endTime         需要查询的结束日期
     * @param needMatchTypeId 需要匹配的TypeId，为空时不匹配类型
     * @return 结果集
     */
    private static List<UnifyBillDutyInfoResult> getMatchDutyInfoByInitTimeAndType(
        List<UnifyBillEntryResult> entryResultList, Date startTime, Date endTime, Long needMatchTypeId) {
        // Entries are tried in order. The first whose stored window equals the requested one, and
        // whose type passes the check, supplies the result.
        for (UnifyBillEntryResult billServiceEntryResult : entryResultList) {
            Date startTimeInBillInfo = billServiceEntryResult.getDutyDateQueryStartTime();
            Date endTimeInBillInfo = billServiceEntryResult.getDutyDateQueryEndTime();
            // Both bounds must be equal to the millisecond. A window stored as a day start against
            // a requested day end does not match. The stored bounds must be non-null.
            if (startTimeInBillInfo.getTime() == startTime.getTime()
                        && endTime.getTime() == endTimeInBillInfo.getTime()) {
                // A null type id turns the type check off, so the first window match is returned.
                if (needMatchTypeId == null) {
                    return billServiceEntryResult.getDutyInfos();
                }
                // When the type differs, the loop goes on to the next entry with the same window.
                if (needMatchTypeId.equals(billServiceEntryResult.getNeedMatchTypeId())) {
                    return billServiceEntryResult.getDutyInfos();
                }
            }
        }
        // Empty when no entry matched on both window and type.
        return Collections.emptyList();
    }

    /**
     * 匹配单据ID一致，且顺序号（entryIndex）一致的 单据服务结果
     * @param billId      单据ID
     * @param index  序号
     * @param unifyBillResult 每次service 的结果集
     * @return 单据下的Entry单据结果
     */
    public static UnifyBillEntryResult matchEntryInfo(long billId, int index, List<UnifyBillResult> unifyBillResult) {
        // Results whose bill id differs are skipped before their entries are scanned.
        for (UnifyBillResult billServiceResult : unifyBillResult) {
            if (billId != billServiceResult.getBillId()) {
                continue;
            }
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult
                    .getEntryResultList()) {
                // The first entry with the index wins. null is returned when no result has it.
                if (index == billServiceEntryResult.getEntryIndex()) {
                    return billServiceEntryResult;
                }
            }
        }
        return null;
    }

    /**
     * 匹配考勤档案boId一致，且查询区间一致的 单据服务结果
     * @param attFileBoId      考勤档案ID
     * @param dutyDateQueryStartTime  单据查询开始时间
     * @param dutyDateQueryEndTime  单据查询结束时间
     * @param unifyBillResult 每次service 的结果集
     * @return 单据下的Entry单据结果
     */
    public static UnifyBillEntryResult matchEntryInfo(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                               List<UnifyBillResult> unifyBillResult) {
        // Same lookup as the id-and-index overload, but keyed by attendance file boId and an exact
        // query window.
        for (UnifyBillResult billServiceResult : unifyBillResult) {
            if (attFileBoId != billServiceResult.getAttFileBoId()) {
                continue;
            }
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult
                .getEntryResultList()) {
                Date startTimeInBillInfo = billServiceEntryResult.getDutyDateQueryStartTime();
                Date endTimeInBillInfo = billServiceEntryResult.getDutyDateQueryEndTime();
                // Exact millisecond equality on both bounds, as in the duty-info window match.
                // Stored bounds must be non-null.
                if (startTimeInBillInfo.getTime() == dutyDateQueryStartTime.getTime()
                    && dutyDateQueryEndTime.getTime() == endTimeInBillInfo.getTime()) {
                    return billServiceEntryResult;
                }
            }
        }
        // null means no entry for that file has this query window.
        return null;
    }

    /**
     *
     * @param chainEnum 执行事件链的枚举
     * @param invokeOperator 当前执行计算事件的operator
     * @param checkOperator  调用getResult的operator
     */
    public static void handleBeforeGetUnifyResult(UnifyCallChainEnum chainEnum,
        WtcAbstractUnityBillOperator invokeOperator, WtcAbstractUnityBillOperator checkOperator) {
        // The chain event runs only if the context has not recorded it yet, so reading results
        // twice does not recompute them.
        if (!invokeOperator.getInfoContext().hasInvokeCall(chainEnum)) {
            // The event runs on invokeOperator. The context then records which operator instance
            // served this chain.
            invokeOperator.invokeEvent(Lists.newArrayList(chainEnum));
        }
        // Compares by reference: checkOperator must be the very instance recorded for the chain.
        // Otherwise the results in the context belong to another implementation, and an error is
        // logged and a business exception thrown.
        if (checkOperator != invokeOperator.getInfoContext().getInvokeService(chainEnum)) {
            LOG.error(
                "UnifyBillCommonHelper.handleBeforeGetUnifyResult operator get result error.UnifyCallChainEnum = {}",
                chainEnum);
            throw new KDBizException(ResManager.loadKDString("非当前实现类加载的上下文数据。",
                "UnifyBillCommonHelper_1", "wtc-wtbs-business", new Object[0]));
        }
    }

    /**
     * 获得记录的档案boId
     * @param unifyBillResultList 计算结果集
     * @return 档案boId集合
     */
    public static Set<Long> getContextAppFileBoIds(List<UnifyBillResult> unifyBillResultList){
        // Null or empty input gives an empty set rather than null.
        if (CollectionUtils.isEmpty(unifyBillResultList)) {
            return Collections.emptySet();
        }
        // Several results for the same attendance file collapse to one boId in the set.
        return unifyBillResultList.stream().map(UnifyBillResult::getAttFileBoId)
            .collect(Collectors.toSet());
    }

    /**
     * 根据规则中的 限制条件 的考勤档案  后台插件，过滤对应的Types
     * @param allTypeInAttFile 人员 支持的 所有类型
     * @param allAttFileVersion 所有人员档案版本
     * @param allRuleInAttFile 根据人员版本分组的匹配过的规则
     * @param unifyBillEnum 统一申请单 枚举
     */
    public static void limitScopeTypesGroupByAttfileBo(List<DynamicObject> allTypeInAttFile,
        List<DynamicObject> allAttFileVersion, Map<Long, List<DynamicObject>> allRuleInAttFile,
        UnifyBillEnum unifyBillEnum) {
        // The limit bundle is built from the enum's string form, with no plugin proxy and no
        // version id. The deprecated overload then fills in the version id per attendance file
        // version.
        limitScopeTypesGroupByAttfileBo(allTypeInAttFile, allAttFileVersion, allRuleInAttFile, unifyBillEnum, new LimitConditionExpBundle(String.valueOf(unifyBillEnum), null, null));
    }

    /**
     * For each attendance file version, reads the rule entries matched to that version and checks
     * each entry's calculation description against the version's limit scope. Each passing entry's
     * type is appended to allTypeInAttFile. Types are added once per passing entry, so the same
     * type can appear several times. Existing list content is kept.
     */
    @Deprecated
    public static void limitScopeTypesGroupByAttfileBo(List<DynamicObject> allTypeInAttFile,
                                                       List<DynamicObject> allAttFileVersion,
                                                       Map<Long, List<DynamicObject>> allRuleInAttFile,
                                                       UnifyBillEnum unifyBillEnum,
                                                       LimitConditionExpBundle limitBundle) {
        // 如果规则为空，直接返回
        if (CollectionUtils.isEmpty(allRuleInAttFile)) {
            // With no rules at all nothing is appended, and the caller's list is left unchanged.
            return;
        }
        // 创建考勤档案后台插件服务
        IAttfileLimitScopeService limitScopeService = new AttfileLimitScopeServiceImpl();
        // Passing types are collected here first and appended to the caller's list only at the
        // end.
        List<DynamicObject> temp = new ArrayList<>(10);

        // All version ids are gathered so the scope info is loaded in one query.
        Set<Long> versionIds = allAttFileVersion.stream().map(e -> e.getLong("id"))
            .collect(Collectors.toSet());
        // 查询档案扩展信息
        Map<Long, AttfileLimitScope> longAttfileLimitScopeMap =
            limitScopeService.queryAttfileVersionInfo(versionIds, null);
        // 根据当前人员档案开始循环
        for (DynamicObject attFileVersionDy : allAttFileVersion) {
            // The version id keys the scope info and the rule map, and it is written into a fresh
            // bundle for each version. That bundle carries over the source and plugin proxy from
            // the bundle passed in.
            long attFileVid = attFileVersionDy.getLong("id");

            // 为当前档案版本构建限制条件参数
            limitBundle = new LimitConditionExpBundle(limitBundle.getLimitSource(),
                    limitBundle.getPluginProxy(), attFileVid);
            AttfileLimitScope attfileLimitScope = longAttfileLimitScopeMap.get(attFileVid);
            List<DynamicObject> ruleInAttFileList = allRuleInAttFile.get(attFileVid);

            // A version without scope info or without matched rules contributes no types, and is
            // logged at warn level.
            if (attfileLimitScope == null || CollectionUtils.isEmpty(ruleInAttFileList)) {
                LOG.warn(
                    "UnifyBillCommonHelper_limitScopeTypesGroupByAttfileBo can not match attFileVid.attFileVid :{},ruleInAttFileList is null :{},ruleInAttFileList is empty :{}",
                    attFileVid, (attfileLimitScope == null),
                    CollectionUtils.isEmpty(ruleInAttFileList));
                continue;
            }

            // 取出当前档案下,当前规则分录中所有的 类型
            // 开始处理 该登记下的所有匹配规则的类型，
            for (DynamicObject ruleInAttFile : ruleInAttFileList) {
                // The calculation entry of each rule is named by the rule enum, so this loop
                // serves every bill kind.
                DynamicObjectCollection entryEntity = ruleInAttFile
                    .getDynamicObjectCollection(unifyBillEnum.getUnifyPlanEnum().getRuleEnum()
                        .getCalEntry());
                for (DynamicObject entryRow : entryEntity) {
                    String calCulDes = entryRow.getString(unifyBillEnum.getUnifyPlanEnum()
                        .getRuleEnum().getUnifyRuleCalEntryEnum().getCalCulDes());
                    DynamicObject type = entryRow.getDynamicObject(unifyBillEnum.getUnifyPlanEnum()
                        .getRuleEnum().getUnifyRuleCalEntryEnum().getType());
                    // The entry's calculation description is evaluated by the limit-scope service
                    // against this version's scope and bundle. The shown code does not interpret
                    // it.
                    boolean match = limitScopeService.matchLimit(attfileLimitScope, calCulDes, limitBundle);
                    if (!match) {
                        if (LOG.isInfoEnabled()) {
                            LOG.info("UnifyBillCommonHelper_limitScopeTypesGroupByAttfileBo is not match");
                        }
                        continue;
                    }
                    // type may be null if the entry row has no type set. It is added as is.
                    temp.add(type);
                }
            }
        }

        LOG.info("UnifyBillCommonHelper_limitScopeTypesGroupByAttfileBo temp.size = {}",
            temp.size());
        // Appends to the caller's list rather than replacing it.
        allTypeInAttFile.addAll(temp);
    }

    /**
     * 整合出各档案支持的单据类型 -ruleConditionRetrievals
     * 
     * @param allTypeInAttFile
     *            当前人员支持的所有单据类型
     * @param allAttFileVersion
     *            当前进行的考勤档案版本
     * @param allRuleInAttFile
     *            各档案下按照各档案版本分组的匹配规则结果
     * @param unifyBillEnum
     *            枚举
     * @param ruleConditionRetrievals
     *            条件匹配结果
     */
    public static void limitScopeTypesGroupByAttfileBoNew(List<DynamicObject> allTypeInAttFile,
        List<DynamicObject> allAttFileVersion, Map<Long, List<DynamicObject>> allRuleInAttFile,
        UnifyBillEnum unifyBillEnum, List<RuleConditionRetrieval> ruleConditionRetrievals) {
        // 如果规则为空，直接返回
        if (CollectionUtils.isEmpty(allRuleInAttFile)) {
            // With no rules nothing is appended, and the caller's list is left unchanged.
            return;
        }

        // Accumulates the allowed types across all versions before they are appended in one step.
        List<DynamicObject> temp = new ArrayList<>(10);

        // Condition results are grouped by dimension key, so each entry row looks up its own
        // results in one step.
        Map<String, List<RuleConditionRetrieval>> resultMap =
            ruleConditionRetrievals.stream().collect(Collectors.groupingBy(RuleConditionRetrieval::getDimensionKey));

        // 根据当前人员档案开始循环
        for (DynamicObject attFileVersionDy : allAttFileVersion) {
            // Versions with no matched rules are skipped. Their types are not allowed.
            long attFileVid = attFileVersionDy.getLong("id");

            // 当前档案版本匹配的规则
            List<DynamicObject> ruleInAttFileList = allRuleInAttFile.get(attFileVid);

            if (WTCCollections.isEmpty(ruleInAttFileList)) {
                // 当前版本不生效时，跳过此循环
                continue;
            }

            // 取出当前档案下,当前规则分录中所有的 类型
            // 开始处理 该登记下的所有匹配规则的类型，
            for (DynamicObject ruleInAttFile : ruleInAttFileList) {
                // Every row of every matched rule's calculation entry is considered, in rule then
                // row order.
                DynamicObjectCollection entryEntity = ruleInAttFile.getDynamicObjectCollection(
                    unifyBillEnum.getUnifyPlanEnum().getRuleEnum().getCalEntry());
                for (DynamicObject entryRow : entryEntity) {
                    DynamicObject type = entryRow
                        .getDynamicObject(unifyBillEnum.getUnifyPlanEnum().getRuleEnum()
                            .getUnifyRuleCalEntryEnum().getType());

                    // The key is the version id, "_" and the entry row id. For example, version
                    // 1001 and row 55 give "1001_55", which must equal the retrieval's dimension
                    // key.
                    List<RuleConditionRetrieval> retrievalResults =
                        resultMap.get(attFileVid + "_" + entryRow.get("id"));

                    // 没有对应单据类型的匹配结果时，视为从未配置过对应单据在此人员档案下的可用性条件，因此直接当前单据类型支持
                    if (WTCCollections.isNotEmpty(retrievalResults)) {

                        // 上面单数据的多个条件任意一条条件匹配到时，即生效此类单据的支持
                        Optional<RuleConditionRetrieval> any = retrievalResults.stream()
                            .filter(RuleConditionRetrieval::isMatchResult).findAny();

                        // Results exist and at least one matched, so the type is allowed. If all
                        // results failed, the type is dropped.
                        if (any.isPresent()) {
                            temp.add(type);
                        }
                    } else {
                        // No results for this version and row, so the type is allowed.
                        temp.add(type);
                    }

                }

            }
        }

        // The log message reuses the old method's tag, so both variants log under the same text.
        LOG.info("UnifyBillCommonHelper_limitScopeTypesGroupByAttfileBo temp.size = {}",
            temp.size());
        // Appends to the caller's list. Duplicate types across rows or versions are kept.
        allTypeInAttFile.addAll(temp);
    }

    /**
     * 得到方案dy用考勤档案来分组
     * @param attFileFilePlanDys 方案结果集
     * @param operator opt
     * @return 方案按照 考勤档案分组
     */
    @Deprecated
    public static Map<Long, Map<Long, List<DynamicObject>>> getPlanDyGroupByAttFilePlan(
            Map<Long, List<DynamicObject>> attFileFilePlanDys, WtcAbstractUnityBillOperator operator) {
        // Outer key is the input file key. Inner map goes from attendance file version id to the
        // plan boIds recorded for that version.
        Map<Long, Map<Long, List<Long>>> attFileIdAndPlanBoIds = Maps.newHashMapWithExpectedSize(attFileFilePlanDys.size());
        // Union of plan boIds for the single history query.
        Set<Long> planBoIds = Sets.newHashSetWithExpectedSize(attFileFilePlanDys.size());
        // 按档案版本把方案 BoId 分组分出来
        attFileFilePlanDys.forEach((key, attFilePlanDyLists) -> {
            Map<Long, List<Long>> planBoIdsInOneAttFileVersion = new HashMap<>(4);
            for (DynamicObject attFilePlanDy : attFilePlanDyLists) {
                // boId and boDy below are read from the same reference path, so they hold the same
                // value. One feeds the query set, the other the per-version list.
                long boId = attFilePlanDy.getLong(WTCStringUtils.joinStr(
                        operator.getUnifyBillEnum().getAttFileScheduleEnum().getKey(), ".", "id"));
                // attfilevid on each plan row decides which version bucket the plan goes into.
                long attfilevid = attFilePlanDy.getLong("attfilevid");
                Long boDy = attFilePlanDy.getLong(operator.getUnifyBillEnum().getAttFileScheduleEnum().getKey() + ".id");
                // Gets the version's list, or starts a new one if absent or empty, then puts it
                // back under the version id.
                List<Long> boDys = planBoIdsInOneAttFileVersion.get(attfilevid);
                if (CollectionUtils.isEmpty(boDys)) {
                    boDys = new ArrayList<>();
                }
                boDys.add(boDy);
                planBoIdsInOneAttFileVersion.put(attfilevid,boDys );
                planBoIds.add(boId);
            }
            attFileIdAndPlanBoIds.put(key, planBoIdsInOneAttFileVersion);
        });
        // Plan entity number from the bill enum. It feeds the same non-current-history query used
        // by the list variant.
        String entityNumber = operator.getUnifyBillEnum().getUnifyPlanEnum().getEntityNumber();
        // 查询DB获得 Dy
        DynamicObject[] allSeqHisDys = getAllSeqHisDys(entityNumber,
                WTCHisServiceHelper.getMinEndDate(), WTCHisServiceHelper.getMaxEndDate(), planBoIds);
        // 为每个考勤档案安排一个Map来缓存方案Dy
        Map<Long, Map<Long, List<DynamicObject>>> attFileIdAndPlanDy =
                Maps.newHashMapWithExpectedSize(allSeqHisDys.length);
        // 开始循环处理
        for (Map.Entry<Long, Map<Long, List<Long>>> attFileAndPlanBoIds : attFileIdAndPlanBoIds
                .entrySet()) {
            // Per-file result: version id to the plan history records of the plans linked to that
            // version.
            Map<Long, List<DynamicObject>> planDys = new HashMap<>(4);
            Long attFileBoId = attFileAndPlanBoIds.getKey();
            Map<Long, List<Long>> planBoIdsInAttFile = attFileAndPlanBoIds.getValue();
            // 根据boid匹配原始集合分配distDy
            for (DynamicObject planHisDy : allSeqHisDys) {
                // For each history record, every version whose list contains its boid receives the
                // record. A boId listed twice under one version adds the record twice.
                planBoIdsInAttFile.forEach((k, v) -> {
                    v.forEach(j -> {
                        if (j.equals(HistoryEntityUtils
                                .getDynamicObjectFieldId(planHisDy, "boid"))) {
                            // Version buckets are created only when a record lands in them, so a
                            // version with no history rows is absent from the inner map.
                            List<DynamicObject> dynamicObjects = planDys.computeIfAbsent(k, k1 -> new ArrayList<>(4));
                            dynamicObjects.add(planHisDy);
                        }
                    });
                });
            }
            attFileIdAndPlanDy.put(attFileBoId, planDys);
        }
        // 防止空指针
        attFileFilePlanDys.forEach((key, val)->{
            attFileIdAndPlanDy.putIfAbsent(key, Collections.emptyMap());
        });

        // Returns a map from file key to a version-to-plan-records map.
        return attFileIdAndPlanDy;
    }

    /**
     * 以考勤档案中的版本为钥匙值，用 版本与方案的关联关系集合 为值  返回 关系集合
     * @param attFileVersionMap 考勤档案与版本关系
     * @param attFileFilePlanDyMap 考勤档案与方案的关系
     * @param scheduleEnum 所走计算链enum
     * @return 关系集合
     */
    public static Map<Long, List<BillAttFileVersionPlanInfo>> getRelaForAttFileVersionAndPlan(Map<Long, List<DynamicObject>> attFileVersionMap,
                                                                                              Map<Long, List<DynamicObject>> attFileFilePlanDyMap, AttFileScheduleEnum scheduleEnum) {
        // The service pairs each file's version records with its plan records.
        BillAttFileService billAttFileService = new BillAttFileService();
        // 空集合判定
        if (CollectionUtils.isEmpty(attFileVersionMap)) {
            // Null or empty version input gives an empty map, and no service call is made.
            return Collections.emptyMap();
        }
        // 给方案集合一个 空值容错
        attFileFilePlanDyMap = attFileFilePlanDyMap == null ? Collections.emptyMap() : attFileFilePlanDyMap;
        // 获取 返回的值
        Map<Long, List<BillAttFileVersionPlanInfo>> result = Maps.newHashMapWithExpectedSize(attFileVersionMap.size());
        // 开始为每个档案boId安排一个集合用来返回
        for (Map.Entry<Long, List<DynamicObject>> attFileVersion : attFileVersionMap.entrySet()) {
            // Only files present in the version map appear in the result. Plan entries for other
            // files are ignored.
            Long boId = attFileVersion.getKey();
            List<DynamicObject> attFileVersionList = attFileVersion.getValue();
            // May be null when the file has no plans. It is passed to the service as is.
            List<DynamicObject> attFilePlanList = attFileFilePlanDyMap.get(boId);
            // 开始调用服务匹配
            List<BillAttFileVersionPlanInfo> relationByAttFileVersionAndPlan = billAttFileService
                .getRelationByAttFileVersionAndPlan(attFileVersionList, attFilePlanList,
                    scheduleEnum);
            // One relation list per file boId, in the form the service returns it.
            result.put(boId, relationByAttFileVersionAndPlan);
        }
        return result;
    }

    /**
     * 判断开始日期是否有排班
     * @param check 归并单据的工单
     * @param attFileBoId  要判断的人员boId
     * @param startDate 要判断的开始时间
     * @param endDate 要判断的结束时间
     * @return 返回原则 
     * true : 开始日期有排班
     * false : 开始日期无排班
     */
    public static boolean checkCanNotCalculate(WtcAbstractUnityBillOperator check, 
        Long attFileBoId, Date startDate, Date endDate) {
        // Loads the roster for the whole range through the operator. endDate only bounds this
        // query and plays no part in the result.
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = 
            check.getDutyShiftsRange(attFileBoId, startDate, endDate);

        // Defaults to false, so an empty or null roster range reports no shift.
        Boolean hasShift = false;

        // Truncates startDate to the start of its day and looks for a roster entry on that exact
        // instant. A 09:30 start therefore matches a roster date stored at 00:00 of the same day.
        // The result is true only when the start day has a roster entry.
        if (WTCCollections.isNotEmpty(dutyShiftsRange)) {
            // 是否有排班
            Optional<Tuple<DutyShift, Shift>> startDateHasShift = dutyShiftsRange.stream().filter(ds -> WTCDateUtils.getDayStart(startDate).getTime() == ds.item1.getRosterDate().getTime()).findAny();
            hasShift = startDateHasShift.isPresent();
        }
          return hasShift;
    }

    /**
     * 获得档案版本Dy的集合
     * @param operator bill工单
     * @return 返回集合
     */
    public static Map<Long, List<DynamicObject>> getAttFileVersionIdAndDy(
                         WtcAbstractUnityBillOperator operator) {
        // The versions are cached on the operator's common info. A non-null value, even an empty
        // map, is reused without querying again.
        Map<Long, List<DynamicObject>> attFileVersionIdAndDyMap = operator.getInfoContext()
                .getUnifyBillCommonInfo().getAttFileBoIdAndVersionDy();
        // 如果为空再查询
        if (attFileVersionIdAndDyMap == null) {
            // The file boIds come from the bill results already in the context, so those results
            // must be set before this first call.
            Set<Long> attFileBoIds = operator.getInfoContext().getBillResult().stream()
                    .map(UnifyBillResult::getAttFileBoId).collect(Collectors.toSet());
            // 查询版本信息
            AttFileQueryParam attFileQueryParamForVersion = new AttFileQueryParam();
            // 查询全部版本信息
            attFileQueryParamForVersion.setBeCurrent(Boolean.FALSE);
            // The query asks for every version, not only the current one, and turns off permission
            // checks. The null status includes records in any state.
            attFileQueryParamForVersion.setSetBoIds(attFileBoIds);
            // 关闭权限校验
            attFileQueryParamForVersion.setAuthCheck(Boolean.FALSE);
            // 查询包括历史档案状态数据
            attFileQueryParamForVersion.setAttStatus(null);
            // 获得档案Dy
            List<DynamicObject> attFileVersionDys =
                    AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParamForVersion);
            // No versions found: an empty map is cached, so later calls do not query again.
            if (WTCCollections.isEmpty(attFileVersionDys)) {
                operator.getInfoContext().getUnifyBillCommonInfo().setAttFileBoIdAndVersionDy(
                        new HashMap<>(16));
            } else {
                // 按档案boid分组
                Map<Long, List<DynamicObject>> groupByBoId = attFileVersionDys
                        .stream().collect(Collectors.groupingBy(at -> WTCDynamicObjectUtils
                                .getBaseDataId(at, "boid")));
                // 把查询出来的结果缓存到上下文中
                operator.getInfoContext().getUnifyBillCommonInfo()
                        .setAttFileBoIdAndVersionDy(groupByBoId);
            }
        }
        // Reads back from the context, so callers get the cached map instance itself.
        return operator.getInfoContext().getUnifyBillCommonInfo().getAttFileBoIdAndVersionDy();
    }
}
