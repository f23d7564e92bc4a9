/*
 * Runs a batch of plan, date and attendance-file inputs through the remote rule engine and turns
 * its answers into the rule records each plan applies. batchCallRuleEngine converts the inputs,
 * has PlanRuleEngineHelper build a shared init param and fill each request, then calls the "brm"
 * callRuleEngine service once per usable request and stores each response. transferResponseParam
 * pulls match results out of those responses. matchResult2Rule gathers rule ids and loads their
 * records in one query, and transferOutputParam packages everything. The fields initParam and
 * requestParamList carry state between these steps, so the private methods only work after
 * batchCallRuleEngine has set them.
 */
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCRuleEngineSceneEnum;
import kd.sdk.wtc.wtp.business.ruleengine.OnGenRuleEngineInputParamEvent;
import kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.common.constants.ruleengine.RuleEngineConstants;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInitParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineOutParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineRequestParam;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * <P>方案依赖规则引擎服务实现类</P>
 */
public class PlanRuleEngineService implements IPlanRuleEngineService {
    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private PlanRuleEngineService() {
    }

    /**
     * Builds a new object on every call rather than sharing one, so each caller's batch gets its
     * own initParam and requestParamList and concurrent batches do not overwrite each other's
     * state.
     */
    public static PlanRuleEngineService getInstance() {
        return new PlanRuleEngineService();
    }

    private static final Log LOG = LogFactory.getLog(PlanRuleEngineService.class);



    // 请求属性初始值（内部记录，不会传递）
    private PlanRuleEngineInitParam initParam;

    // 请求参数（内部记录，不会传递）
    private List<PlanRuleEngineRequestParam> requestParamList;

    /**
     * An empty or null input list returns an empty list with no remote call. Otherwise the result
     * has one out param per input, in input order, because transferOutputParam walks
     * requestParamList. Inputs skipped inside the loop still get an out param; it just carries no
     * response-derived data. Any exception from the loop or the response conversion is logged and
     * rethrown as WTCBizException.
     */
    @Override
    public List<PlanRuleEngineOutParam> batchCallRuleEngine(@Deprecated PlanSceneEnum planSceneEnum, List<PlanRuleEngineInParam> inParamList) {
        if (CollectionUtils.isEmpty(inParamList)) {
            return Collections.emptyList();
        }
        LOG.info("PlanRuleEngineService.batchCallRuleEngine.begin");

        // One request map is reused for every iteration. This works because sceneNumber, buNumber,
        // executePolicyIds and inputParams are all overwritten before each call. A key that was
        // only set on some iterations would carry over into later requests.
        Map<String, Object> baseRequestMap = new HashMap<>(16);
        baseRequestMap.put("bizApp", "wtp");

        // 入参转换封装
        requestParamList = convertRequestParam(inParamList);

        // 构造初始参数
        initParam = PlanRuleEngineHelper.getRequestInitParam(planSceneEnum, requestParamList);

        // 加载参数
        PlanRuleEngineHelper.loadRequestParams(initParam, requestParamList);

        try {
            // 遍历调用规则引擎
            for (PlanRuleEngineRequestParam planRuleEngineParam : requestParamList) {
                // 1.获取方案
                DynamicObject plan = planRuleEngineParam.getPlan();
                // A request without a plan is skipped and gets no stored response.
                if (plan == null) {
                    continue;
                }
                // 2.获取方案场景
                DynamicObject sceneDy = initParam.getPlanSceneMap().get(plan.getLong("id"));
                // The scene comes from the init param's map, keyed by plan id. A plan missing from
                // that map is skipped.
                if (sceneDy == null) {
                    continue;
                }
                String sceneNumber = sceneDy.getString("number");
                baseRequestMap.put("sceneNumber", sceneNumber);

                baseRequestMap.put("buNumber", planRuleEngineParam.getBuNumber());

                // 3.获取入参
                Map<String, DynamicObject> requestParamMap = planRuleEngineParam.getRequestParamMap();
                // The map is keyed by entity names such as wtp_attfilebase, wtp_attendperson and
                // wtp_depempjob, the same keys read by the logging block below. When it is empty,
                // the engine has nothing to evaluate.
                if (CollectionUtils.isEmpty(requestParamMap)) {
                    LOG.info("PlanRuleEngineService.batchCallRuleEngine requestParamMap is empty");
                    continue;
                }

                // 4.获取方案依赖策略
                List<Long> policyIdList = planRuleEngineParam.getPolicyIdList();
                if (CollectionUtils.isEmpty(policyIdList)) {
                    LOG.info("PlanRuleEngineService.batchCallRuleEngine policyIdList is empty");
                    continue;
                }
                // Restricts the engine to the policies the plan depends on.
                baseRequestMap.put("executePolicyIds", policyIdList);

                // 5.封装规则引擎入参
                Map<String, Object> inputParamMap = new HashMap<>(requestParamMap.size());
                // Copies into a fresh map so that extension fields added by extendInputParamMap
                // never land in the request param's own map.
                inputParamMap.putAll(requestParamMap);

                // 5.1 扩展规则引擎入参对象
                extendInputParamMap(inputParamMap, planSceneEnum.getSceneNumber(), planRuleEngineParam);

                // Replaces the previous iteration's input params in the shared request map.
                baseRequestMap.put("inputParams", inputParamMap);

                // 日志输出参数信息
                if(LOG.isInfoEnabled()){
                    // These lookups feed the info log only and do not affect the request.
                    DynamicObject attFile = requestParamMap.get("wtp_attfilebase");
                    DynamicObject attPerson = requestParamMap.get("wtp_attendperson");
                    DynamicObject depempJob = requestParamMap.get("wtp_depempjob");
                    if(null != attFile) {
                        LOG.info("PlanRuleEngineService.batchCallRuleEngine.attFile:number[{}],mode[{}],adminorg[{}],org[{}],affiliateadminorg[{}],ismanaged[{}],dependency[{}],dependencytype[{}],empgroup[{}],atttag[{}],workplace[{}]",attFile.get("number"),attFile.get("mode"),attFile.get("adminorg.id"),attFile.get("org.id"),attFile.get("affiliateadminorg.id"),attFile.get("ismanaged"),attFile.get("dependency.id"),attFile.get("dependencytype.id"),attFile.get("empgroup.id"),attFile.get("atttag.id"),attFile.get("workplace.id"));
                    }
                    if (null != attPerson) {
                        LOG.info("PlanRuleEngineService.batchCallRuleEngine.attPerson:nationality[{}],marriagestatus[{}],laborreltype[{}],laborrelstatus[{}],joblevel[{}],jobgrade[{}],number[{}],gender[{}]",attPerson.get("nationality.id"),attPerson.get("marriagestatus.id"),attPerson.get("laborreltype.id"),attPerson.get("laborrelstatus.id"),attPerson.get("joblevel.id"),attPerson.get("jobgrade.id"),attPerson.get("number"),attPerson.get("gender.id"));
                    }
                    if (null != depempJob) {
                        LOG.info("PlanRuleEngineService.batchCallRuleEngine.depempJob:posstatus[{}],postype[{}],isprimary[{}],position[{}],company[{}],job[{}]",depempJob.get("posstatus.id"),depempJob.get("postype.id"),depempJob.get("isprimary"),depempJob.get("position.id"),depempJob.get("company.id"),depempJob.get("job.id"));
                    }
                }

                // 6.调用规则引擎接口
                Map<String, Object> responseMap = WTCServiceHelper.invokeHRMPService("brm",
                        "IBRMRuleService", "callRuleEngine", baseRequestMap);
                // The raw response is logged in full before it is cached on the request param.
                LOG.info("PlanRuleEngineService.batchCallRuleEngine.responseMap:{}",responseMap);

                // 7.缓存请求结果
                planRuleEngineParam.setResponseMap(responseMap);
            }

            // 请求结果转换封装
            transferResponseParam();
        } catch (Exception ex) {
            // Wrapping in WTCBizException means callers see one business exception type whether
            // the remote call or the response parsing failed.
            LOG.warn("PlanRuleEngineService.batchCallRuleEngine.error:", ex);
            throw new WTCBizException(ex);
        }

        // 获取结果
        return transferOutputParam();
    }

    /**
     * Adds extension fields to the engine input only when the scene number is a known plan scene
     * and the request has filter conditions. Each condition is JSON for an AccessDto, and each
     * condition param is a dot-separated path. Example: with a standard identify,
     * "wtp_attfilebase.x.custfield" yields field custfield. If custfield is not a standard
     * attendance-file field, the key becomes "wtp_attfilebase.custfield". A non-standard path
     * "myobj.a.b" yields "myobj.b", and "myobj" alone yields "myobj". The scene number passed in
     * comes from planSceneEnum, not from the scene record looked up in the loop.
     */
    private void extendInputParamMap(Map<String, Object> requestParamMap, String sceneNumber, PlanRuleEngineRequestParam planRuleEngineParam) {
        // 非方案规则引擎场景，直接跳过
        if (null == WTCRuleEngineSceneEnum.getPlanEnumByNumber(sceneNumber)) {
            return;
        }

        // 防止提供扩展但没传入条件也生成扩展字段
        if (HRCollUtil.isEmpty(planRuleEngineParam.getFilterConditionList())) {
            return;
        }

        // extendFlag is set on every path that adds a key, so it is true exactly when extendKeys
        // is non-empty.
        boolean extendFlag = false;
        Set<String> extendKeys = new HashSet<>(4);
        // 筛选条件
        for (String condition : planRuleEngineParam.getFilterConditionList()) {
            AccessDto accessDto;
            try {
                // A condition string that is not valid AccessDto JSON aborts the whole batch with
                // a "parse error" WTCBizException.
                accessDto = SerializationUtils.fromJsonString(condition, AccessDto.class);
            } catch (Exception e) {
                throw new WTCBizException(e, "parse error");
            }
            // 条件规则
            List<ConditionDto> conditionList = accessDto.getConditionList();
            for (ConditionDto conditionDto : conditionList) {
                // 条件参数
                String param = conditionDto.getParam();
                // The dot is escaped because String.split takes a regular expression.
                String[] split = param.split("\\.");
                String identify = split[0];
                // 标准入参对象的字段才会进一步拆分校验
                if (RuleEngineConstants.INPUT_PARAM_IDENTIFY_SET.contains(identify) && split.length >= 3) {
                    // Only the first and third segments matter; the middle segment is ignored.
                    String fieldName = split[2];
                    if (isExtendField(identify, fieldName)) {
                        extendFlag = true;
                        extendKeys.add(identify + "." + fieldName);
                    }
                } else {
                    // 其他字段一定为扩展字段
                    extendFlag = true;
                    // A standard identify with fewer than three segments also reaches this branch.
                    // It adds just the identify as its key.
                    extendKeys.add(split.length < 3 ? split[0] : split[0] + "." + split[2]);
                }
            }
        }
        // 构建扩展字段
        if (extendFlag) {
            // The plugin receives the full set of keys collected over all conditions of this
            // request.
            genInputParamExtend(requestParamMap, planRuleEngineParam, extendKeys, sceneNumber);
        }
    }

    /**
     * Returns true only when the identify matches one of the three standard entities, ignoring
     * case, and the field is not in that entity's standard field set. Any other identify returns
     * false; the caller handles those in its else branch.
     */
    private boolean isExtendField(String identify, String fieldName) {
        if (HRStringUtils.equalsIgnoreCase("wtp_attfilebase", identify)
                && !RuleEngineConstants.INPUT_PARAM_ATTFILE_SET.contains(fieldName)) {
            return true;
        }
        if (HRStringUtils.equalsIgnoreCase("wtp_attendperson", identify)
                && !RuleEngineConstants.INPUT_PARAM_ATTERSON_SET.contains(fieldName)) {
            return true;
        }
        return HRStringUtils.equalsIgnoreCase("wtp_depempjob", identify)
                && !RuleEngineConstants.INPUT_PARAM_EMPJOB_SET.contains(fieldName);
    }

    /**
     * 构建规则引擎入参扩展字段
     *
     * @param inputParaMap          规则引擎入参
     * @param planRuleEngineParam   方案入参
     * @param extendKeys            扩展字段
     * @param sceneNumber           场景编码
     */
    private static void genInputParamExtend(Map<String, Object> inputParaMap, PlanRuleEngineRequestParam planRuleEngineParam
            , Set<String> extendKeys, String sceneNumber) {
        // 初始化扩展类实现
        WTCPluginProxy<RuleEngineInputParamExtPlugin> inputParamExtPlugin =
                WTCPluginProxyFactory.create(RuleEngineInputParamExtPlugin.class, "kd.sdk.wtc.wtp.business.ruleengine.RuleEngineInputParamExtPlugin");
        // Without an implementing plugin, the input map is left unchanged, so the collected
        // extension keys never reach the engine.
        if (!inputParamExtPlugin.hasPlugin()) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("RuleEngineInputParamExtPlugin,未实现扩展类。");
            }
            return;
        }
        // 方案版本
        long planVersionId = planRuleEngineParam.getPlan().getLong("id");
        // 规则引擎入参扩展内容
        Map<String, Object> extendMap = new HashMap<>(extendKeys.size());
        // Every allowed key is pre-seeded with null so the plugin can see which keys it may fill.
        for (String extendKey : extendKeys) {
            extendMap.put(extendKey, null);
        }
        OnGenRuleEngineInputParamEvent param = new OnGenRuleEngineInputParamEvent(planRuleEngineParam.getDate(),
                sceneNumber, planVersionId, inputParaMap, extendKeys, extendMap);
        // invokeReplace runs the registered plugin's onGenInputParam with the shared event. Values
        // the plugin writes to the event's extend map are read back below.
        inputParamExtPlugin.invokeReplace(extPlugin -> {
            if (LOG.isDebugEnabled()) {
                LOG.debug("RuleEngineInputParamExtPlugin,调用扩展类：{}", extPlugin.getClass().getName());
            }
            extPlugin.onGenInputParam(param);
        });
        // Any key the plugin added outside extendKeys throws a localized KDBizException naming
        // that key. The check runs before merging, so the input map stays untouched on failure.
        for (Map.Entry<String, Object> entry : param.getExtendMap().entrySet()) {
            if (!extendKeys.contains(entry.getKey())) {
                throw new KDBizException(ResManager.loadKDString("扩展入参字段“{0}”超出规则引擎扩展字段限制。",
                        "PlanRuleEngineService_1", "wtc-wtbs-business", entry.getKey()));
            }
        }
        // Every extend-map entry is copied into the engine input, including keys the plugin left
        // as null.
        inputParaMap.putAll(param.getExtendMap());
    }

    /**
     * Out params mirror request params one to one. rules holds every matched rule record, while
     * rule holds the single record PlanRuleEngineHelper.getDyTimeHis picks from that list for the
     * request's date.
     */
    private List<PlanRuleEngineOutParam> transferOutputParam() {
        List<PlanRuleEngineOutParam> outParamList = new ArrayList<>(requestParamList.size());
        for (PlanRuleEngineRequestParam requestParam : requestParamList) {
            PlanRuleEngineOutParam outParam = new PlanRuleEngineOutParam();
            outParam.setPlan(requestParam.getPlan());
            outParam.setDate(requestParam.getDate());
            outParam.setRules(requestParam.getRule());
            outParam.setRule(PlanRuleEngineHelper.getDyTimeHis(requestParam.getRule(), requestParam.getDate()));
            outParam.setMatchResultList(requestParam.getMatchResultList());
            outParam.setAttFileDy(requestParam.getAttFile());
            outParamList.add(outParam);
        }
        return outParamList;
    }

    /**
     * 入参转换封装
     *
     * @param inParamList 入参
     * @return 入参
     */
    private List<PlanRuleEngineRequestParam> convertRequestParam(List<PlanRuleEngineInParam> inParamList) {
        // Only attendance file, shift, plan and date are copied here. The other values the call
        // loop reads, such as bu number, policy ids and the request param map, are not set by this
        // method.
        List<PlanRuleEngineRequestParam> requestParamList = new ArrayList<>(inParamList.size());
        for (PlanRuleEngineInParam inParam : inParamList) {
            PlanRuleEngineRequestParam requestParam = new PlanRuleEngineRequestParam();
            requestParam.setAttFile(inParam.getAttFile());
            requestParam.setShift(inParam.getShift());
            requestParam.setPlan(inParam.getPlan());
            requestParam.setDate(inParam.getDate());
            requestParamList.add(requestParam);
        }
        return requestParamList;
    }

    /**
     * 请求结果转换封装
     */
    private void transferResponseParam() {
        // An empty request list returns before matchResult2Rule runs.
        if (CollectionUtils.isEmpty(requestParamList)) {
            return;
        }
        for (PlanRuleEngineRequestParam planRuleEngineParam : requestParamList) {
            Map<String, Object> responseMap = planRuleEngineParam.getResponseMap();
            // A response that converts to no scene result leaves the request's match result list
            // unset.
            SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
            if (sceneResult == null) {
                continue;
            }
            Object responseCode = sceneResult.getResponseCode();
            // Only a response code equal to the string "200" counts as success. Any other code
            // leaves the match results unset.
            if (responseCode == null || !"200".equals(responseCode)) {
                continue;
            }
            List<PolicyResult> policyResults = sceneResult.getPolicyResults();
            // An empty policy list also leaves the match results unset, not empty.
            if (!CollectionUtils.isEmpty(policyResults)) {
                planRuleEngineParam.setMatchResultList(getMatchResults(policyResults));
            }
        }

        // 结果匹配规则完善逻辑
        matchResult2Rule();
    }

    /**
     * 获取方案匹配结果
     *
     * @return 方案匹配结果
     */
    private List<Map<String, Object>> getMatchResults(List<PolicyResult> policyResults) {
        // Flattens the results of all policies into one list. Each policy contributes every
        // non-empty rule match map, or its default result map if none matched. Example: policy A
        // with two matching rules and policy B with no match but a default give three maps.
        LOG.info("PlanRuleEngineService.getMatchResults.begin");
        List<Map<String, Object>> allMatchResultList = new ArrayList<>(policyResults.size());
        for (PolicyResult policyResult : policyResults) {
            List<Map<String, Object>> matchResultList = new ArrayList<>(8);
            List<RuleResult> ruleResults = policyResult.getRuleResults();
            for (RuleResult ruleResult : ruleResults) {
                Map<String, Object> matchResults = ruleResult.getMatchResults();
                if (!CollectionUtils.isEmpty(matchResults)) {
                    matchResultList.add(matchResults);
                }
            }
            if (CollectionUtils.isEmpty(matchResultList)) {
                // 匹配结果为空则获取默认结果
                Map<String, Object> defaultResults = policyResult.getDefaultResults();
                if (!CollectionUtils.isEmpty(defaultResults)) {
                    matchResultList.add(defaultResults);
                }
            }
            if (!CollectionUtils.isEmpty(matchResultList)) {
                allMatchResultList.addAll(matchResultList);
            }
        }
        LOG.info("PlanRuleEngineService.getMatchResults.end");
        return allMatchResultList;
    }

    /**
     * 匹配结果完善规则信息
     *
     */
    private void matchResult2Rule() {
        // Works in two passes. The first collects rule ids per request and for the batch. The
        // second loads all rules at once and hands each request its own rules.
        if (CollectionUtils.isEmpty(requestParamList)) {
            return;
        }
        LOG.info("PlanRuleEngineService.matchResult2Rule.begin");

        Set<Long> ruleIdSet = Sets.newHashSetWithExpectedSize(requestParamList.size());
        // Only the last non-empty entity name seen across all requests is kept. All rules are
        // therefore loaded from that single entity type.
        String entityId = "";
        for (PlanRuleEngineRequestParam requestParam : requestParamList) {
            // A separate set per request keeps each request's rule ids apart from the batch-wide
            // union.
            Set<Long> ruleSetForRequestParam = Sets.newHashSetWithExpectedSize(requestParamList.size());
            List<Map<String, Object>> matchResultList = requestParam.getMatchResultList();
            if (CollectionUtils.isEmpty(matchResultList)) {
                continue;
            }
            for (Map<String, Object> matchResult : matchResultList) {
                String matchEntityId = getMatchRule(matchResult, ruleSetForRequestParam);
                if (!HRStringUtils.isEmpty(matchEntityId)) {
                    entityId = matchEntityId;
                }
            }
            // Stores this request's own rule ids; the second pass reads them back.
            requestParam.setRuleBoIds(ruleSetForRequestParam);
            ruleIdSet.addAll(ruleSetForRequestParam);
        }
        // With no rule ids anywhere, every request keeps a null rule list.
        if (CollectionUtils.isEmpty(ruleIdSet)) {
            return;
        }
        // 批量查询并封装规则记录
        Map<Long, List<DynamicObject>> ruleMap = getRuleList(ruleIdSet, initParam.getBeginDate(),
                initParam.getEndDate(), entityId);
        // A request whose match results held no rule ids keeps a null rule list, while others get
        // a possibly empty list.
        for (PlanRuleEngineRequestParam requestParam : requestParamList) {
            Set<Long> ruleBoIds = requestParam.getRuleBoIds();
            if (CollectionUtils.isEmpty(ruleBoIds)) {
                continue;
            }
            List<DynamicObject> ruleDys = Lists.newArrayListWithExpectedSize(ruleBoIds.size());
            for (Long ruleBoId : ruleBoIds) {
                // 使用默认匹配策略时，id可能为0，跳过
                if (ruleBoId != 0L) {
                    List<DynamicObject> rules = ruleMap.get(ruleBoId);
                    if (rules != null) {
                        ruleDys.addAll(rules);
                    }
                }
            }
            requestParam.setRule(ruleDys);
        }
        LOG.info("PlanRuleEngineService.matchResult2Rule.end");
    }

    /**
     * 收集匹配结果中的规则id，并返回规则实体名
     *
     * @param matchResult 匹配结果
     * @param ruleIdSet   规则id收集集合
     * @return 规则实体名
     */
    private String getMatchRule(Map<String, Object> matchResult, Set<Long> ruleIdSet) {
        // Only the entry keyed "rule" is examined. A single DynamicObject or every element of a
        // DynamicObjectCollection contributes its id, and the entity name comes from the object or
        // collection type. Any other value type adds nothing, and the method returns "" when no
        // rule entry is found.
        String entityId = "";
        for (Map.Entry<String, Object> entry : matchResult.entrySet()) {
            String key = entry.getKey();
            if (!"rule".equals(key)) {
                continue;
            }
            Object value = entry.getValue();
            if (value instanceof DynamicObject) {
                DynamicObject rule = (DynamicObject) value;
                long ruleBoId = rule.getLong("id");
                ruleIdSet.add(ruleBoId);
                entityId = rule.getDynamicObjectType().getName();
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection valueDyCollection = (DynamicObjectCollection) value;
                for (DynamicObject valDy : valueDyCollection) {
                    long ruleBoId = valDy.getLong("id");
                    ruleIdSet.add(ruleBoId);
                }
                entityId = valueDyCollection.getDynamicObjectType().getName();
            }
        }
        return entityId;
    }


    /**
     * 批量查询规则并按boid分组
     *
     * @param ruleIdSet 规则
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @param entityType 规则实体名
     * @return 按boid分组的规则
     */
    private Map<Long, List<DynamicObject>> getRuleList(Set<Long> ruleIdSet, Date startDate, Date endDate, String entityType) {
        LOG.info("PlanRuleEngineService.getRuleList.begin.entityType:{}",entityType);
        // An empty id set or entity name returns an empty map, so every lookup in matchResult2Rule
        // misses and requests get empty rule lists.
        if (CollectionUtils.isEmpty(ruleIdSet) || HRStringUtils.isEmpty(entityType)) {
            return Collections.emptyMap();
        }
        // Combines a valid-data-status filter, a boid restriction, the date-range filter and the
        // current-version flag into one query.
        QFilter qFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        qFilter.and("boid", "in", ruleIdSet);

        // The range comes from the init param and covers the whole batch, not any one request's
        // date.
        QFilter dateFilter = AttFileQueryHelper.getDateQFilter(startDate, endDate, true);
        qFilter.and(dateFilter);
        qFilter.and(WTCHisServiceHelper.isCurrentVersion(false));
        LOG.info("PlanRuleEngineService.getRuleList.qFilter:{}",qFilter);
        DynamicObject[] dynamicObjects = new HRBaseServiceHelper(entityType).loadDynamicObjectArray(qFilter.toArray());
        // Several versions of one rule can fall in the range. That is why each boid maps to a
        // list, from which getDyTimeHis later picks the one for a date.
        return Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * 规则引擎出参中获取具体的规则
     *
     * @param outParamList 规则引擎出参
     * @param planDy       方案动态对象
     * @return 规则引擎出参中具体生效的规则
     */
    @Override
    @Deprecated
    public Optional<DynamicObject> getRuleFromRuleEngineParam(List<PlanRuleEngineOutParam> outParamList, DynamicObject planDy) {
        // Matches on plan id alone. If the list holds several entries for the same plan, for
        // different dates or files, any one of them may be returned. It returns empty when nothing
        // matches or the matched entry's rule is null. planDy must not be null.
        if (CollectionUtils.isEmpty(outParamList)) {
            return Optional.empty();
        }
        long planId = planDy.getLong("id");
        Optional<PlanRuleEngineOutParam> resultOptional = outParamList.stream()
                .filter(outParam -> outParam.getPlan() != null && planId == outParam.getPlan().getLong("id")).findAny();
        if (resultOptional.isPresent()) {
            return Optional.ofNullable(resultOptional.get().getRule());
        }
        return Optional.empty();
    }

    /**
     * 规则引擎出参中获取具体的规则
     *
     * @param outParamList 规则引擎出参
     * @param planDy       方案动态对象
     * @param date         调用规则引擎当天日期
     * @param attFileDy    规则引擎调用时考勤档案
     * @return 规则引擎出参中具体生效的规则
     */
    @Override
    public Optional<DynamicObject> getRuleFromRuleEngineParam(List<PlanRuleEngineOutParam> outParamList, DynamicObject planDy, Date date, DynamicObject attFileDy) {
        // Requires a match on plan id, date (compareTo equals zero, so exact to the millisecond)
        // and attendance file id. A null date or attendance file, whether passed in or on the out
        // param, never matches, so the result is empty.
        if (CollectionUtils.isEmpty(outParamList)) {
            return Optional.empty();
        }
        long planId = planDy.getLong("id");
        Optional<PlanRuleEngineOutParam> resultOptional = outParamList.stream()
                .filter(outParam -> outParam.getPlan() != null && planId == outParam.getPlan().getLong("id")
                        && outParam.getAttFileDy() != null && outParam.getDate() != null && date != null
                        && outParam.getDate().compareTo(date) == 0 &&
                        attFileDy != null && attFileDy.getLong("id") == outParam.getAttFileDy().getLong("id"))
                .findAny();
        return resultOptional.map(PlanRuleEngineOutParam::getRule);
    }
}
