/*
 * Prepares the inputs for a rule-engine call for each plan request, in two steps.
 * getRequestInitParam runs first. It maps each request's plan to a policy, through association
 * rows with ruleset "2" and brm_policy_edit, and to a scene, through brm_scene by number. It
 * builds each request's scene input and output maps and gathers the att file boids, person ids and
 * the earliest and latest request date into the init param. loadRequestParams runs second and
 * needs that init param: it loads schedule and history rows over that span, picks for each request
 * the version valid on its date, copies selected fields onto the att file and two empty objects,
 * and stores them under the scene's input names.
 */
package kd.wtc.wtbs.business.web.applybill.ruleengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineInitParam;
import kd.wtc.wtbs.common.model.bill.PlanRuleEngineRequestParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * Stateless static helper; the only shared state is the service helpers below, which are created
 * once per class load and reused by every call.
 */
public class PlanRuleEngineHelper {

    private static final Log LOG = LogFactory.getLog(PlanRuleEngineHelper.class);

    /**
     * Serves getPolicyByPlanIds, which reads plan-to-policy association rows.
     */
    private static final HRBaseServiceHelper RULEASSOCIATION_HELPER = new HRBaseServiceHelper("wtp_ruleassociation");
    /**
     * Serves the scene lookups by number in getScene and getSceneByNumbers.
     */
    private static final HRBaseServiceHelper SCENE_HELPER = new HRBaseServiceHelper("brm_scene");
    private static final HRBaseServiceHelper PERSONTSPROP_HELPER = new HRBaseServiceHelper("hrpi_pernontsprop");
    /**
     * Field path of the person id, used both as a filter field and as the grouping key of the
     * history maps.
     */
    private static final String PERSONID = "person.id";

    /**
     * <p> 加载调用参数值
     *
     * @param initParam        初始化参数
     * @param requestParamList 请求参数列表
     */
    public static void loadRequestParams(PlanRuleEngineInitParam initParam, List<PlanRuleEngineRequestParam> requestParamList) {
        // Expects initParam from getRequestInitParam over the same requestParamList: it reads
        // planPolicyMap, the boid sets, the date span and each request's sceneInputParamMap from
        // there.
        LOG.info("PlanRuleEngineHelper.loadRequestParams");
        // getHisMap takes a List, so the person id set is copied into one.
        List<Long> personIdList = Lists.newArrayList(initParam.getAttPersonBoIds());
        LOG.info("PlanRuleEngineHelper.loadRequestParams personIdList={}", personIdList);
        // One schedule query covers the whole date span of all requests; the result is looked up
        // below by att file boid and narrowed to each request's date.
        Map<Long, List<DynamicObject>> attModeMap = getAttFileSchedule(initParam.getAttFileBoIds(), initParam.getBeginDate(), initParam.getEndDate(), AttFileScheduleEnum.MODE);
        // 获取该员工的历史考勤档案数据
        Map<Long, List<DynamicObject>> attFileHisMap = getHisMap(PERSONID, "wtp_attfilebase", personIdList);
        // 获取该员工的历史任职记录
        Map<Long, List<DynamicObject>> empJobHisMap = getHisMap(PERSONID, "hrpi_empjobrel", personIdList);
        // 获取该员工的历史雇佣信息
        Map<Long, List<DynamicObject>> employeeHisMap = getHisMap(PERSONID, "hrpi_employee", personIdList);

        // Used only to create empty objects of these entity types, once per request, so the rule
        // engine receives them under their entity names.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attendperson");
        HRBaseServiceHelper depEmpJobServiceHelper = new HRBaseServiceHelper("wtp_depempjob");
        for (PlanRuleEngineRequestParam requestParam : requestParamList) {
            DynamicObject plan = requestParam.getPlan();
            // A request with no plan, or whose plan has no policy in the init param, is skipped
            // and gets no request param map at all.
            if (plan == null) {
                continue;
            }
            DynamicObject policyDy = initParam.getPlanPolicyMap().get(plan.getLong("id"));
            if (policyDy == null) {
                continue;
            }
            // Only the first business unit entry is used when a policy lists several.
            DynamicObjectCollection entryBuList = policyDy.getDynamicObjectCollection("entrybulist");
            if (WTCCollections.isNotEmpty(entryBuList)) {
                requestParam.setBuNumber(entryBuList.get(0).getString("entitybu.number"));
            }
            DynamicObjectCollection entryRuleList = policyDy.getDynamicObjectCollection("entryrulelist");
            // One filter condition per rule entry, kept in entry order; a policy with no rule
            // entries gets an empty list.
            List<String> filterConditionList = Lists.newArrayListWithExpectedSize(entryRuleList.size());
            for (DynamicObject object : entryRuleList) {
                filterConditionList.add(object.getString("filtercondition"));
            }
            requestParam.setFilterConditionList(filterConditionList);
            // Each request carries exactly one policy id, the one its plan was mapped to.
            requestParam.setPolicyIdList(Lists.newArrayList(policyDy.getLong("id")));

            // Keyed by the scene's input parameter name, not by entity name; putRequestParam does
            // the translation.
            Map<String, DynamicObject> requestParamMap = Maps.newHashMapWithExpectedSize(8);
            DynamicObject attFileDy = requestParam.getAttFile();
            // These start empty, and each field is set only when a matching history version is
            // found below, so with no history the engine receives them without those values.
            DynamicObject attEndPersonDy = serviceHelper.generateEmptyDynamicObject();
            DynamicObject depEmpJobDy = depEmpJobServiceHelper.generateEmptyDynamicObject();
            // The boid keys the schedule map; attperson.id is the person key into the three
            // history maps built from person.id.
            long attFileBoId = attFileDy.getLong("boid");
            long attPersonBoId = attFileDy.getLong("attperson.id");
            // Picks the att file version whose bsed..bsled range contains the request date, or
            // null when none does.
            DynamicObject attFileHisDy = getDyTimeHis(attFileHisMap.get(attPersonBoId), requestParam.getDate());
            if (null != attFileHisDy) {
                // Copies the position and organisation relation of that version into the empty job
                // object.
                DynamicObject wtpdepempJobDy = attFileHisDy.getDynamicObject("empposorgrel");
                if (null != wtpdepempJobDy) {
                    depEmpJobDy.set("posstatus", wtpdepempJobDy.get("posstatus"));
                    depEmpJobDy.set("company", wtpdepempJobDy.get("company"));
                    depEmpJobDy.set("job", wtpdepempJobDy.get("job"));
                    depEmpJobDy.set("position", wtpdepempJobDy.get("position"));
                    // adminorg is written onto the request's own att file object, not onto the job
                    // object, so the caller's att file is changed in place.
                    attFileDy.set("adminorg", wtpdepempJobDy.get("adminorg"));
                    depEmpJobDy.set("postype", wtpdepempJobDy.get("postype"));
                    depEmpJobDy.set("isprimary", wtpdepempJobDy.get("isprimary"));
                }
                DynamicObject attPersonDy = attFileHisDy.getDynamicObject("attperson");
                if (null != attPersonDy) {
                    attEndPersonDy.set("nationality", attPersonDy.get("nationality"));
                    attEndPersonDy.set("gender", attPersonDy.get("gender"));
                    attEndPersonDy.set("marriagestatus", attPersonDy.get("marriagestatus"));
                }
            }

            // Schedule rows for this att file; the one covering the request date supplies the
            // attendance mode.
            DynamicObject attModeDy = getDyTimeHis(attModeMap.get(attFileBoId), requestParam.getDate());

            if (attModeDy != null) {
                // Overwrites the att file's mode with the one in force on the request date.
                attFileDy.set("mode", attModeDy.get("mode"));
            }
            // Job level and grade come from the job record valid on the request date.
            DynamicObject empJobDy = getDyTimeHis(empJobHisMap.get(attPersonBoId), requestParam.getDate());
            if (empJobDy != null) {
                attEndPersonDy.set("joblevel", empJobDy.get("joblevel"));
                attEndPersonDy.set("jobgrade", empJobDy.get("jobgrade"));
            }
            DynamicObject employeeDy = getDyTimeHis(employeeHisMap.get(attPersonBoId), requestParam.getDate());
            if (employeeDy != null) {
                attEndPersonDy.set("laborreltype", employeeDy.get("laborreltype"));
                attEndPersonDy.set("laborrelstatus", employeeDy.get("laborrelstatus"));
                // The employee number is stored under the field name number on the attendance
                // person object.
                attEndPersonDy.set("number", employeeDy.get("empnumber"));
            }
            Map<String, String> sceneInputParamMap = requestParam.getSceneInputParamMap();
            // Each object is added only if its entity name appears in the scene's inputs, so
            // objects the scene does not declare are left out.
            putRequestParam(requestParamMap, sceneInputParamMap, attFileDy);
            putRequestParam(requestParamMap, sceneInputParamMap, attEndPersonDy);
            putRequestParam(requestParamMap, sceneInputParamMap, depEmpJobDy);
            requestParam.setRequestParamMap(requestParamMap);
        }
    }

    /**
     * Loads the rows of entity pageKey whose fieldName is among the ids, restricted to
     * iscurrentversion "0" and datastatus 0, 1 or 2. It drops rows that repeat a person and
     * validity range, then groups the rest by the long value of fieldName. Callers then choose the
     * version for a date with getDyTimeHis.
     */
    public static Map<Long, List<DynamicObject>> getHisMap(String fieldName, String pageKey, List<Long> personIdList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageKey);
        List<String> dataStatusList = Lists.newArrayListWithExpectedSize(3);
        dataStatusList.add("0");
        dataStatusList.add("1");
        dataStatusList.add("2");
        DynamicObject[] result = helper.loadDynamicObjectArray(new QFilter[]{new QFilter(fieldName, QCP.in, personIdList), new QFilter("iscurrentversion", QCP.equals, "0"), new QFilter("datastatus", QCP.in, dataStatusList)});
        // Duplicates are removed before grouping, so each person's list holds at most one row per
        // validity range.
        List<DynamicObject> resultList = filterDuplicate(result, fieldName);
        return resultList.stream().collect(Collectors.groupingBy(info -> info.getLong(fieldName)));
    }

    // 同一人员相同生效区间的记录只保留一条
    private static  List<DynamicObject> filterDuplicate(DynamicObject[] result, String fieldName) {
        // Used as a set of keys already seen; the value is never read.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(result.length);
        List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(result.length);
        for (DynamicObject dy : result) {
            Date startDate = dy.getDate("bsed");
            String startDateStr = HRDateTimeUtils.format(startDate, "yyyy-MM-dd");
            Date endDate = dy.getDate("bsled");
            String endDateStr = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
            // The key joins the id with both formatted dates. For person 7 it is "7_" followed by
            // the start day and then the end day with no separator, so two rows with the same id
            // and the same days share a key.
            String resultStr = dy.getLong(fieldName) + "_" + startDateStr + endDateStr;
            // The first row in array order wins, and later rows with the same key are dropped.
            if(!map.containsKey(resultStr)){
                map.put(resultStr, resultStr);
                resultList.add(dy);
            }
        }
        return resultList;
    }

    /**
     * 加载方案计划的规则配置数据
     * @param requestParamList 请求参数列表
     */
    @Deprecated
    private static void loadPlanPolicy(List<PlanRuleEngineRequestParam> requestParamList) {
        // Assumes every request has a plan, since getPlan() is dereferenced with no null check.
        Set<Long> planIdSet = requestParamList.stream().map(param -> param.getPlan().getLong("id")).collect(Collectors.toSet());
        List<DynamicObject> policyList = getPolicyByPlanIds(planIdSet);

        // Groups association rows by plan, so a plan can collect several policy ids here.
        Map<Long, List<DynamicObject>> planIdGroupMap = policyList.stream().collect(Collectors.groupingBy(dy -> dy.getLong("planid")));

        List<Long> allPolicyIdList = new ArrayList<>(16);
        for (PlanRuleEngineRequestParam planRuleEngineParam : requestParamList) {
            List<DynamicObject> planPolicyList = planIdGroupMap.get(planRuleEngineParam.getPlan().getLong("id"));
            if (!CollectionUtils.isEmpty(planPolicyList)) {
                List<Long> policyIdLIst = planPolicyList.stream().map(dy -> dy.getLong("policyid")).collect(Collectors.toList());
                planRuleEngineParam.setPolicyIdList(policyIdLIst);
                allPolicyIdList.addAll(policyIdLIst);
            }
        }
        // 加载法人组织
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("brm_policy_edit");
        QFilter qFilter = new QFilter("id", QCP.in, allPolicyIdList);
        DynamicObject[] dynamicObjects = baseServiceHelper.queryOriginalArray("id,entrybulist.entitybu.number", qFilter.toArray());
        if (null == dynamicObjects || dynamicObjects.length == 0) {
            return;
        }
        // The query returns id and entry BU fields; when several rows share an id, the later row
        // is kept.
        Map<Long, DynamicObject> policyMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(), (key1, key2) -> key2));
        for (PlanRuleEngineRequestParam planRuleEngineParam : requestParamList) {
            List<Long> policyIdList = planRuleEngineParam.getPolicyIdList();
            if (CollectionUtils.isEmpty(policyIdList)) {
                continue;
            }
            // As in loadRequestParams, only the first policy of the plan decides the business unit
            // number.
            DynamicObject dynamicObject = policyMap.get(policyIdList.get(0));
            if (dynamicObject == null) {
                continue;
            }
            planRuleEngineParam.setBuNumber(dynamicObject.getString("entrybulist.entitybu.number"));
        }

    }

    /**
     * Stores objDy under the scene input name mapped to its entity name. It does nothing when
     * objDy is null or its entity is not a declared input.
     */
    private static void putRequestParam(Map<String, DynamicObject> requestParam, Map<String, String> sceneInputParamMap, DynamicObject objDy) {
        if (objDy == null) {
            return;
        }
        // The entity name, such as wtp_attendperson for the empty object built above, is the key
        // into the scene input map.
        String entityId = objDy.getDataEntityType().getName();
        String inputKey = sceneInputParamMap.get(entityId);
        if (HRStringUtils.isEmpty(inputKey)) {
            return;
        }
        requestParam.put(inputKey, objDy);
    }

    /**
     * <p> 处理请求参数
     *
     * @param planSceneEnum    计划场景
     * @param requestParamList 请求参数列表
     * @return 初始化参数
     */
    public static PlanRuleEngineInitParam getRequestInitParam(@Deprecated PlanSceneEnum planSceneEnum, List<PlanRuleEngineRequestParam> requestParamList) {
        // Requires a non-empty list, because the first element seeds the date span; an empty list
        // throws IndexOutOfBoundsException.
        Set<Long> attFileBoIdSet = Sets.newHashSetWithExpectedSize(requestParamList.size());
        Set<Long> attPersonBoIdSet = Sets.newHashSetWithExpectedSize(requestParamList.size());
        PlanRuleEngineRequestParam param0 = requestParamList.get(0);
        // Start and end both begin at the first request's date and widen as the loop sees earlier
        // or later dates.
        Date startDate = param0.getDate();
        Date endDate = param0.getDate();
        // 根据方案计划，查询对应的规则方案和场景
        PlanRuleEngineInitParam initParam = new PlanRuleEngineInitParam();
        // Must run before the loop, which reads the plan-to-scene map it fills.
        initParamScenePolicy(initParam, requestParamList);
        for (PlanRuleEngineRequestParam requestParam : requestParamList) {
            DynamicObject attFileDy = requestParam.getAttFile();
            // Ids are collected even for requests that are skipped later for lacking a plan or
            // scene.
            attFileBoIdSet.add(attFileDy.getLong("boid"));
            attPersonBoIdSet.add(attFileDy.getLong("attperson.id"));
            // For request dates D3, D1 and D5 in that order, start ends at D1 and end at D5.
            if (startDate.compareTo(requestParam.getDate()) > 0) {
                startDate = requestParam.getDate();
            }
            if (endDate.compareTo(requestParam.getDate()) < 0) {
                endDate = requestParam.getDate();
            }
            DynamicObject plan = requestParam.getPlan();
            if (plan == null) {
                continue;
            }
            DynamicObject sceneDy = initParam.getPlanSceneMap().get(plan.getLong("id"));
            if (sceneDy == null) {
                continue;
            }
            // Only inputs of type dynamicObject or basedata that name an input object are kept;
            // other types and missing objects are skipped.
            DynamicObjectCollection sceneInputParams = sceneDy.getDynamicObjectCollection("sceneinputparams");
            Map<String, String> inputParamMap = Maps.newHashMapWithExpectedSize(sceneInputParams.size());
            for (DynamicObject inputParam : sceneInputParams) {
                String paramType = inputParam.getString("inputparamstype");
                if ((!"dynamicObject".equals(paramType)
                        && !"basedata".equals(paramType))
                        || inputParam.getDynamicObject("inputobject") == null) {
                    continue;
                }
                String objNumber = inputParam.getDynamicObject("inputobject").getString("number");
                // The input map goes from the object's entity number to the scene input name, the
                // direction putRequestParam uses.
                inputParamMap.put(objNumber, inputParam.getString("inputnumber"));
            }
            requestParam.setSceneInputParamMap(inputParamMap);
            LOG.info("PlanRuleEngineHelper.getRequestInitParam inputParamMap={}", inputParamMap);
            DynamicObjectCollection sceneOutputParams = sceneDy.getDynamicObjectCollection("sceneoutputparams");
            Map<String, String> outputParamMap = Maps.newHashMapWithExpectedSize(sceneOutputParams.size());
            for (DynamicObject outputParma : sceneOutputParams) {
                String paramType = outputParma.getString("outputparamstype");
                if ((!"dynamicObject".equals(paramType)
                        && !"basedata".equals(paramType))
                        || outputParma.getDynamicObject("outputobject") == null) {
                    continue;
                }
                String objNumber = outputParma.getDynamicObject("outputobject").getString("number");
                // The output map runs the other way, from the scene output name to the object's
                // entity number.
                outputParamMap.put(outputParma.getString("outputnumber"), objNumber);
            }
            requestParam.setSceneOutputParamMap(outputParamMap);
            LOG.info("PlanRuleEngineHelper.getRequestInitParam outputParamMap={}", outputParamMap);
        }
        LOG.info("PlanRuleEngineHelper.getRequestInitParam beginDate={},endDate={}", startDate, endDate);
        // These ids and the date span bound the schedule and history queries in loadRequestParams.
        initParam.setAttFileBoIds(attFileBoIdSet);
        initParam.setAttPersonBoIds(attPersonBoIdSet);
        initParam.setBeginDate(startDate);
        initParam.setEndDate(endDate);
        return initParam;
    }

    /**
     * Wraps the ids and the date span into a query param with loading on and delegates to the
     * schedule service for the given schedule type.
     */
    public static Map<Long, List<DynamicObject>> getAttFileSchedule(Set<Long> attFileBoIdSet, Date beginDate, Date endDate, AttFileScheduleEnum scheduleEnum) {
        AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
        param.setFileBoIdSet(attFileBoIdSet);
        param.setLoad(Boolean.TRUE);
        param.setEndDate(endDate);
        param.setStartDate(beginDate);
        return AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(scheduleEnum, param);
    }

    /**
     * Reads planid, ruleset and policyid association rows for the plans and keeps only those whose
     * ruleset is "2"; other rule sets never reach the callers.
     */
    public static List<DynamicObject> getPolicyByPlanIds(Collection<Long> planIds){
        QFilter qFilter = new QFilter("planid", QCP.in, planIds);
        DynamicObject[] dynamicObjects = RULEASSOCIATION_HELPER.query(WTCStringUtils.joinOnComma("planid", "ruleset", "policyid"), qFilter.toArray());
        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String ruleSet = dynamicObject.getString("ruleset");
            if (HRStringUtils.equals(ruleSet, "2")) {
                result.add(dynamicObject);
            }
        }
        return result;
    }

    /**
     * Loads a single scene whose number equals the given one.
     */
    private static DynamicObject getScene(String number) {
        QFilter qFilter = new QFilter("number", QCP.equals, number);
        return SCENE_HELPER.loadDynamicObject(qFilter);
    }


    /**
     * Returns the row whose bsed..bsled range contains date, with both ends inclusive. It returns
     * null for a null or empty list or when no range matches. When ranges overlap, findAny may
     * return any matching row, and date must not be null.
     */
    public static DynamicObject getDyTimeHis(List<DynamicObject> dyList, Date date) {
        if (CollectionUtils.isEmpty(dyList)) {
            return null;
        }
        Optional<DynamicObject> any = dyList.stream().filter(dy -> date.compareTo(dy.getDate("bsed")) >= 0 && date.compareTo(dy.getDate("bsled")) <= 0).findAny();
        if (any.isPresent()) {
            return any.get();
        }
        return null;
    }

    /**
     * Maps each person id to their row; if a person has several rows, the later one in array order
     * wins.
     */
    private static Map<Long, DynamicObject> getHrpiPersonTSProp(Collection<Long> personIds) {
        QFilter qFilter = new QFilter(PERSONID, QCP.in, personIds);
        DynamicObject[] personTsPropArr = PERSONTSPROP_HELPER.loadDynamicObjectArray(qFilter.toArray());
        if (null == personTsPropArr || personTsPropArr.length == 0) {
            return Collections.emptyMap();
        }
        return Arrays.stream(personTsPropArr).collect(Collectors.toMap(info -> info.getLong(PERSONID), Function.identity(), (oldValue, newValue) -> newValue));
    }

    /**
     * Plans are read only from requests that have one; the scene map is derived from the policy
     * map, so the two are built in this order.
     */
    private static void initParamScenePolicy(PlanRuleEngineInitParam initParam, List<PlanRuleEngineRequestParam> requestParamList){
        // 根据方案计划，查询对应的规则方案和场景
        List<Long> planIds = requestParamList.stream().filter(item -> item.getPlan() != null)
                .map(item -> item.getPlan().getLong("id")).collect(Collectors.toList());
        Map<Long, DynamicObject> planPolicyMap = getPolicyPlanMapByPlanIds(planIds);
        Map<Long, DynamicObject> planSceneMap = getPlanSceneMap(planPolicyMap);
        initParam.setPlanPolicyMap(planPolicyMap);
        initParam.setPlanSceneMap(planSceneMap);
    }

    /**
     * Returns plan id to policy object for plans with a ruleset "2" association whose policy
     * exists in brm_policy_edit; an empty input gives an empty map.
     */
    public static Map<Long, DynamicObject> getPolicyPlanMapByPlanIds(Collection<Long> planIds){
        if (WTCCollections.isEmpty(planIds)){
            return Collections.emptyMap();
        }
        List<DynamicObject> policyByPlanIds = getPolicyByPlanIds(planIds);
        // toMap has no merge function here, so two ruleset "2" rows for the same plan make it
        // throw IllegalStateException.
        Map<Long, Long> planPolicyMap = policyByPlanIds.stream().collect(Collectors.toMap(item -> item.getLong("planid"), item -> item.getLong("policyid")));
        if (planPolicyMap.size() > 0) {
            //获取所有需要的policy，需后续根据场景获取出参定义相关信息
            Collection<Long> policyIds = planPolicyMap.values();
            QFilter policyFilter = new QFilter("id", QCP.in, policyIds);
            // Loads the policy fields that later steps read: scene.number for the scene lookup,
            // the BU entries and the rule filter conditions.
            DynamicObject[] policyDys = HRBaseServiceHelper.create("brm_policy_edit").query(
                    "id,number,scene.number,entrybulist.entitybu,entryrulelist.filtercondition", policyFilter.toArray());
            Map<Long, DynamicObject> policyMap = Arrays.stream(policyDys).collect(Collectors.toMap(item -> item.getLong("id"), Function.identity()));

            Map<Long, DynamicObject> planPolicyDyMap = Maps.newHashMapWithExpectedSize(planPolicyMap.size());
            for (Map.Entry<Long, Long> entry : planPolicyMap.entrySet()) {
                Long planId = entry.getKey();
                Long policyId = entry.getValue();
                DynamicObject policyDy = policyMap.get(policyId);
                // A plan whose policy id finds no loaded policy is left out, so loadRequestParams
                // skips its requests.
                if (policyDy != null) {
                    planPolicyDyMap.put(planId, policyDy);
                }
            }
            return planPolicyDyMap;
        }
        return Collections.emptyMap();
    }

    /**
     * Loads every scene whose number is in the list in one query.
     */
    private static DynamicObject[] getSceneByNumbers(List<String> sceneNumbers) {
        QFilter qFilter = new QFilter("number", QCP.in, sceneNumbers);
        return SCENE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Turns plan to policy into plan to scene by the policy's scene.number; plans whose scene is
     * not found are left out.
     */
    public static Map<Long, DynamicObject> getPlanSceneMap(Map<Long, DynamicObject> planPolicyMap){
        if (WTCCollections.isEmpty(planPolicyMap)){
            return Collections.emptyMap();
        }
        Collection<DynamicObject> policys = planPolicyMap.values();
        List<String> sceneNumbers = policys.stream().filter(Objects::nonNull).map(item -> item.getString("scene.number")).collect(Collectors.toList());
        if (WTCCollections.isEmpty(sceneNumbers)){
            return Collections.emptyMap();
        }
        DynamicObject[] scenes = getSceneByNumbers(sceneNumbers);
        // If two scenes share a number, the first one loaded is kept.
        Map<String, DynamicObject> sceneMap = Arrays.stream(scenes).collect(Collectors.toMap(item -> item.getString("number"), Function.identity(), (o1, o2) -> o1));
        Map<Long, DynamicObject> planSceneMap = Maps.newHashMapWithExpectedSize(planPolicyMap.size());
        for (Map.Entry<Long, DynamicObject> entry : planPolicyMap.entrySet()) {
            Long planId = entry.getKey();
            DynamicObject policyDy = entry.getValue();
            if (policyDy == null) {
                continue;
            }
            String sceneNumber = policyDy.getString("scene.number");
            DynamicObject sceneDy = sceneMap.get(sceneNumber);
            if (sceneDy != null) {
                planSceneMap.put(planId, sceneDy);
            }
        }
        return planSceneMap;
    }

}
