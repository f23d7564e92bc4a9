/*
 * Decides whether an attendance file version falls inside a limit scope described by a JSON
 * condition set. matchLimit deserializes the conditions and turns each one into a named boolean in
 * a shared map, through config-item retrieval, a plugin extension point, or by reading a value
 * from an AttfileLimitScope through MAPPING and handing it to a type-specific match function. It
 * then evaluates the condition expression string over those booleans with getResult, whose
 * recursive evaluator packs a boolean and a character index into one int. For batches,
 * matchRuleCal first calls queryAttfileVersionInfo, which builds one AttfileLimitScope per file
 * version from the attendance file query plus batched person queries, and then runs matchLimit per
 * item. The putMap overloads write operator comparisons for ages, dates and strings into the same
 * kind of name-to-boolean map.
 */
package kd.wtc.wtbs.business.bill;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionEvent;
import kd.sdk.wtc.wtbs.business.limitcond.OnLimitConditionExpPlugin;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.model.attendperson.HRPIEntityPropertyConst;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.ThreeFunction;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.util.ext.ConditionDtoExtBridge;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.business.util.ext.PreLimitConditionQueryHelper;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.model.bill.unifybill.MatchRuleCal;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 限定范围服务实现类
 */
public class AttfileLimitScopeServiceImpl implements IAttfileLimitScopeService {

    /**
     * Maps the last segment of a condition's param path to the AttfileLimitScope value it is
     * tested against. Id-like fields become strings, "" when missing, so string operators such as
     * in and is_null can work on them; age stays an Integer or null and dates stay Date. A param
     * whose last segment is not a key here makes matchLimit throw unless the plugin path applies.
     */
    private final static Map<String, Function<AttfileLimitScope, Object>> MAPPING;

    /**
     * Select list for the wtp_attfilebase query in queryAttfileVersionInfo; the aliases are the
     * names the Row getters read, so the job sequence id is read back as OBSEQ. Entry date,
     * regular date, job level and job grade are selected but the row loop does not read them;
     * those values are filled from person data afterwards.
     */
    private static final String QUERYFIELD = "ID AS ATTFILEID,ATTPERSON.ID AS ATTPERSONID,ORG.ID AS ORG,AFFILIATEADMINORG.ID AS AFFILIATEADMINORG,ATTPERSON.GENDER.ID AS GENDER,ATTPERSON.BEGINSERVICEDATE AS BEGINSERVICEDATE,ATTPERSON.ENTRYDATE AS ENTRYDATE,ATTPERSON.LABORRELSTATUS.ID AS LABORRELSTATUS,ATTPERSON.JOBLEVEL.ID AS JOBLEVEL,ATTPERSON.JOBGRADE.ID AS JOBGRADE,ATTPERSON.JOBHR.JOBSEQ.ID AS OBSEQ,ATTPERSON.REGULARDATE AS REGULARDATE,WORKPLACE.ID AS WORKPLACE,DEPENDENCYTYPE.ID AS DEPENDENCYTYPE";

    private static final Log log = WTCLogFactory.getLog(AttfileLimitScopeServiceImpl.class);

    static {
        MAPPING = new HashMap<>();
        MAPPING.put("gender", sp -> Objects.isNull(sp.getGender()) ? "" : sp.getGender().toString());
        MAPPING.put("age", sp -> Objects.isNull(sp.getAge()) ? null : sp.getAge());
        MAPPING.put("beginservicedate", sp -> sp.getBeginservicedate());
        MAPPING.put("entrydate", sp -> sp.getEntrydate());
        MAPPING.put("regulardate", sp -> sp.getRegulardate());
        // Org and the other id fields are compared as strings, so a missing id yields "", which
        // the string is_null operator treats as empty.
        MAPPING.put("org", sp -> sp.getOrg() != null ? sp.getOrg().toString() : "");
        MAPPING.put("affiliateadminorg", sp -> sp.getAffiliateadminorg() != null ? sp.getAffiliateadminorg().toString() : "");
        //当前对象存在真正的转正日期
        MAPPING.put("realregulardate", sp -> sp.getRegulardate());
        MAPPING.put("laborrelstatus", sp -> sp.getLaborrelstatus() != null ? sp.getLaborrelstatus().toString() : "");
        MAPPING.put("joblevel", sp -> sp.getJoblevel() != null ? sp.getJoblevel().toString() : "");
        MAPPING.put("jobgrade", sp -> sp.getJobgrade() != null ? sp.getJobgrade().toString() : "");
        MAPPING.put("obseq", sp -> sp.getObseq() != null ? sp.getObseq().toString() : "");
        // jobseq and obseq both resolve to the same getter, so either key in a condition param
        // reads the job sequence id.
        MAPPING.put("jobseq", sp -> sp.getObseq() != null ? sp.getObseq().toString() : "");
        MAPPING.put("workplace", sp -> sp.getWorkplace() != null ? sp.getWorkplace().toString() : "");
        MAPPING.put("dependencytype", sp -> sp.getDependencytype() != null ? sp.getDependencytype().toString() : "");
    }

    /**
     * Convenience overload that passes null for both the plugin bundle and the retrieval
     * dimension, so an unmapped param always throws.
     */
    @Override
    public boolean matchLimit(AttfileLimitScope scope, String conditionJson) {
        return matchLimit(scope, conditionJson, null);
    }

    /**
     * Same as the full overload but with a null retrieval dimension for config-item conditions.
     */
    @Override
    public boolean matchLimit(AttfileLimitScope scope, String conditionJson, LimitConditionExpBundle limitBundle) {
        return matchLimit(scope, conditionJson, limitBundle, null);
    }

    /**
     * Returns true when there is no condition JSON or it deserializes to null, so an empty scope
     * matches everyone. Otherwise each ConditionDto writes its outcome under its name into map,
     * and the answer is getResult over conditionExpressStr; names used in the expression must
     * therefore equal the dto names.
     */
    @Override
    public boolean matchLimit(AttfileLimitScope scope, String conditionJson, LimitConditionExpBundle limitBundle,
        RuleConditionValues retrievalDimension) {
        if (HRStringUtils.isEmpty(conditionJson)) {
            return true;
        }
        AccessDto accessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
        if (accessDto == null) {
            return true;
        } else {
            List<ConditionDto> conditionList = accessDto.getConditionList();
            String conditionExpressStr = accessDto.getConditionExpressStr();
            Map<String, Boolean> map = Maps.newHashMapWithExpectedSize(16);
            // Computed once for all conditions: it needs a bundle, a proxy, and a proxy that
            // reports a plugin.
            boolean hasPlugin = limitBundle != null && limitBundle.getPluginProxy() != null && limitBundle.getPluginProxy().hasPlugin();
            for (ConditionDto dto : conditionList) {
                String retrievalWay = dto.getRetrievalWay();
                //扩展配置项
                if (HRStringUtils.isNotEmpty(retrievalWay) && RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)) {
                    RuleConditionCommonService.configItemRetrieval(dto, map, retrievalDimension);
                } else {
                    String param = dto.getParam();
                    String paramType = dto.getParamType();
                    // Example: param "attperson.gender.id" with paramType dynamicObject becomes
                    // "attperson.gender", the dot split gives [attperson, gender], and "gender"
                    // selects the MAPPING entry. replace removes every ".id" occurrence in the
                    // string, not only a trailing one.
                    if(HRStringUtils.equals(paramType,"dynamicObject")){
                        //基础资料类型参数去掉.id后缀
                        param = param.replace(".id","");
                    }
                    String[] split = param.split("\\.");
                    //split最后一段为参数名，可根据该名称获取值
                    String substring = split[split.length - 1];
                    Function<AttfileLimitScope, Object> attfileLimitScopeObjectFunction = MAPPING.get(substring);
                    // Without an extractor, only the OT source with a plugin goes on, to
                    // limitConCutPoint, which stores the plugin's result under the dto name. Every
                    // other case aborts the whole match with a KDBizException naming the
                    // unsupported segment.
                    if (attfileLimitScopeObjectFunction == null) {
                        //来源为OT且存在插件时，交由插件扩展点处理
                        if (hasPlugin && "OT".equals(limitBundle.getLimitSource())) {
                            // The helper wraps the same scope, so the plugin can read the file
                            // data that is already loaded.
                            PreLimitConditionQueryHelper queryHelper = new PreLimitConditionQueryHelper(scope);
                            limitConCutPoint(limitBundle.getLimitSource(), limitBundle.getAttFileVId(), limitBundle.getPluginProxy(), queryHelper, dto, map);
                        } else {
                            log.warn("存在不支持的限定条件场景,编码为：{}", substring);
                            String tip = ResManager.loadKDString("存在不支持的限定条件场景,编码为：{0}。",
                                    "AttfileLimitScopeServiceImpl_0", "wtc-wtbs-business",
                                    new Object[0]);
                            throw new KDBizException(MessageFormat.format(tip,
                                    substring));
                        }
                    } else {
                        Object invoke = attfileLimitScopeObjectFunction.apply(scope);
                        // The match function is chosen by paramType and writes its own entry into
                        // map. When no function exists for the type, nothing is recorded for this
                        // name, and getResult leaves its text unreplaced in the expression.
                        ThreeFunction<ConditionDto, Object, Map<String,Boolean>> paramMatchFunc = RuleConditionResultMatchService.getParamMatchFunc(dto.getParamType());
                        if(paramMatchFunc!=null){
                            paramMatchFunc.apply(dto, invoke, map);
                        }
                    }
                }
            }
            return getResult(conditionExpressStr, map);
        }
    }

    //把查询考勤档案的逻辑一次性查出来
    @Override
    public Map<MatchRuleCal, Boolean> matchRuleCal(List<MatchRuleCal> matchRuleCalList) {
        // Batch overload without a plugin bundle, so unmapped params throw here as well.
        return matchRuleCal(matchRuleCalList, null);
    }

    /**
     * Loads all file versions in one query pass instead of one per item, then runs matchLimit per
     * item over the preloaded scope. Null or empty input returns an empty map; otherwise there is
     * one entry per distinct MatchRuleCal key.
     */
    @Override
    public Map<MatchRuleCal, Boolean> matchRuleCal(List<MatchRuleCal> matchRuleCalList, LimitConditionExpBundle limitBundle) {
        Map<MatchRuleCal, Boolean> result = new HashMap<>(4);
        if (CollectionUtils.isEmpty(matchRuleCalList)) {
            return Collections.emptyMap();
        }
        // The version id set is non-empty whenever the input is, so queryAttfileVersionInfo
        // filters by id. attpersonList then only decides which people the person queries cover.
        Set<Long> idSet = matchRuleCalList.stream().map(e -> e.getAttFileVersionDy().getLong("id")).collect(Collectors.toSet());
        List<Long> attpersonList = new ArrayList<>(10);
        if (!CollectionUtils.isEmpty(matchRuleCalList)) {
            for (MatchRuleCal matchRuleCal : matchRuleCalList) {
                DynamicObject attFileVersionDy = matchRuleCal.getAttFileVersionDy();
                if (attFileVersionDy == null) {
                    continue;
                }
                // attperson may be loaded as a bare id or as a referenced object; both yield the
                // person id, and values of any other type are ignored.
                Object attperson = attFileVersionDy.get("attperson");
                if (attperson == null) {
                    continue;
                }
                if (attperson instanceof Long) {
                    attpersonList.add((Long) attperson);
                } else if (attperson instanceof DynamicObject) {
                    attpersonList.add(((DynamicObject) attperson).getLong("id"));
                }
            }
        }
        Map<Long, AttfileLimitScope> limitScopeMap = this.queryAttfileVersionInfo(idSet, attpersonList);
        for (MatchRuleCal matchRuleCal : matchRuleCalList) {
            //校验当前算法区类型是否匹配需匹配的算法区类型
            if (matchRuleCal.getNeedMatchTypeId() != null && matchRuleCal.getNeedMatchTypeId() != 0L) {
                boolean typeEquals = matchRuleCal.getRuleCalTypeId() == matchRuleCal.getNeedMatchTypeId();
                if (!typeEquals) {
                    result.put(matchRuleCal, Boolean.FALSE);
                    continue;
                }
            }
            DynamicObject attFileVersionDy = matchRuleCal.getAttFileVersionDy();
            // scope is null if the query returned no row for this version id, and it is passed to
            // matchLimit unchanged.
            AttfileLimitScope scope = limitScopeMap.get(attFileVersionDy.getLong("id"));
            // The bundle is rebuilt per item so the plugin event carries this item's version id.
            // Source and plugin proxy carry over from round to round, because each rebuild starts
            // from the previous one.
            if (limitBundle != null) {
                limitBundle = new LimitConditionExpBundle(limitBundle.getLimitSource(), limitBundle.getPluginProxy(), attFileVersionDy.getLong("id"));
            }
            boolean matchLimit = this.matchLimit(scope, matchRuleCal.getCalCulDes(), limitBundle);
            result.put(matchRuleCal, matchLimit);
        }
        return result;
    }

    /**
     * Builds AttfileLimitScope values keyed by attendance file version id, filtering by version id
     * when idSet has any and otherwise by person id. Attendance file columns fill org, admin org,
     * gender, service date, labor relation, job sequence, workplace and dependency type. Entry and
     * regular dates come from the latest trial period record, job level and grade from the latest
     * active job relation, and age from the person's non-job property record.
     */
    @Override
    public Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Set<Long> idSet, List<Long> attpersonList) {
        QFilter qFilter;
        if (CollectionUtils.isEmpty(idSet)) {
            qFilter = new QFilter("attperson", "in", attpersonList);
        } else {
            qFilter = new QFilter("id", "in", idSet);
        }
        DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "wtp_attfilebase", QUERYFIELD, new QFilter[]{qFilter}, null);
        Map<Long, AttfileLimitScope> limitScopeMap = new HashMap<>(4);
        //人员id集合
        Set<Long> personIdByAttFileSet = new HashSet<>(16);
        //考勤档案id和人员id映射关系
        Map<Long, Long> attFileAndPersonId = new HashMap<>(16);
        while (dataSet.hasNext()) {
            Row rs = dataSet.next();
            AttfileLimitScope attfileLimitScope = new AttfileLimitScope();
            // Rows with the same ATTFILEID replace each other in both maps, so the last row read
            // wins.
            Long attfileid = rs.getLong("ATTFILEID");
            Long attpersonid = rs.getLong("ATTPERSONID");
            if (attpersonid != null) {
                personIdByAttFileSet.add(attpersonid);
            }
            attfileLimitScope.setGender(rs.getLong("GENDER"));
            attfileLimitScope.setBeginservicedate(rs.getDate("BEGINSERVICEDATE"));
            attfileLimitScope.setLaborrelstatus(rs.getLong("LABORRELSTATUS"));
            attfileLimitScope.setObseq(rs.getLong("OBSEQ"));
            attfileLimitScope.setWorkplace(rs.getLong("WORKPLACE"));
            attfileLimitScope.setDependencytype(rs.getLong("DEPENDENCYTYPE"));
            attfileLimitScope.setOrg(rs.getLong("ORG"));
            attfileLimitScope.setAffiliateadminorg(rs.getLong("AFFILIATEADMINORG"));
            // Links each version to its person so the person-level results can be joined back in
            // the final loop.
            attFileAndPersonId.put(attfileid, attpersonid);
            limitScopeMap.put(attfileid, attfileLimitScope);
        }
        dataSet.close();
        //确定需要查询的人员id
        List<Long> attPersonIds = Lists.newArrayListWithExpectedSize(personIdByAttFileSet.size());
        // An explicit person list takes precedence over the persons found on the file rows;
        // duplicates are removed next, so the person queries ask for each id once.
        if (!CollectionUtils.isEmpty(attpersonList)) {
            attPersonIds = attpersonList;
        } else {
            attPersonIds.addAll(personIdByAttFileSet);
        }
        if (WTCCollections.isNotEmpty(attPersonIds)) {
            attPersonIds = new ArrayList<>(new HashSet(attPersonIds));
        }
        HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
        //批量查询个人非任职经历信息-年龄
        List<Map<String, Object>> perNotProp = hrpimService.listBatchPersonAttachs(attPersonIds, null, "hrpi_pernontsprop");
        //构建Map<人员id,个人非任职信息>
        Map<Long, Map<String, Object>> perNotPropToMap = perNotProp.stream().filter(info -> info.get("person_id") != null).collect(Collectors
                .toMap(info -> (Long) info.get("person_id"), Function.identity(), (a, b) -> a));
        QFilter personQFilter = new QFilter("person", "in", attPersonIds);
        String trialPeriodFiledStr = StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.TRIALPERIOD_FIELDS), ",");
        //查询试用期信息-入职、转正日期
        DynamicObject[] trialPeriodArr = hrpimService.listFieldsFilterInfo(trialPeriodFiledStr, personQFilter, "hrpi_trialperiod");
        //按人员分组取生效日期最新的记录 设置入职日期、转正日期
        Map<Long, DynamicObject> trialPeriodGroupBy = Arrays.stream(trialPeriodArr).collect(Collectors.toMap(d -> d.getLong("person.id"), Function.identity(), (item1,
                                                                                                                                                               item2) ->
                item1.getDate("bsed").compareTo(item2.getDate("bsed")) >= 0 ? item1 : item2));
        //当前有效任职经历相关任职信息
        String empJobRelFiledStr = StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.EMPJOBREL_FIELDS), ",");
        //查询任职经历信息-职等、职级
        DynamicObject[] empJobRelArr = hrpimService.listFieldsFilterInfo(empJobRelFiledStr, personQFilter, "hrpi_empjobrel");
        //分组获取businessstatus编码为1(有效）的任职经历 设置职等、职级
        Map<Long, DynamicObject> empJobRelGroupBy = Arrays.stream(empJobRelArr).filter(d -> "1".equals(d.getString("businessstatus"))).collect(
                Collectors.toMap(d -> d.getLong("person.id"), Function.identity(), (item1,
                                                                                  item2) ->
                        item1.getDate("bsed").compareTo(item2.getDate("bsed")) >= 0 ? item1 : item2));
        // A version with no matching person data keeps null entry and regular dates, a null job
        // level and grade, and a null age.
        for (Map.Entry<Long, AttfileLimitScope> longAttfileLimitScopeEntry : limitScopeMap.entrySet()) {
            AttfileLimitScope value = longAttfileLimitScopeEntry.getValue();
            Long attFileVid = longAttfileLimitScopeEntry.getKey();
            Long personId = attFileAndPersonId.get(attFileVid);
            Map<String, Object> personInfoMap = perNotPropToMap.get(personId);
            Integer age = null;
            if (!CollectionUtils.isEmpty(personInfoMap)) {
                age = (Integer) perNotPropToMap.get(personId).get("age");
            }
            if (trialPeriodGroupBy.get(personId) != null) {
                DynamicObject dy = trialPeriodGroupBy.get(personId);
                value.setEntrydate(dy.getDate("entrydate"));
                // The trial period's realregulardate becomes the scope's regular date, which
                // MAPPING serves for both the regulardate and the realregulardate keys.
                value.setRegulardate(dy.getDate("realregulardate"));
            }
            if (empJobRelGroupBy.get(personId) != null) {
                DynamicObject dy = empJobRelGroupBy.get(personId);
                // An id of 0 is stored as null, so the MAPPING entry turns it into "" and is_null
                // matches.
                value.setJoblevel(dy.getLong("joblevel.id") == 0 ? null : dy.getLong("joblevel.id"));
                value.setJobgrade(dy.getLong("jobgrade.id") == 0 ? null : dy.getLong("jobgrade.id"));
            }
            value.setAge(age);
        }
        log.info("queryAttfileVersionInfo查询结果:{},", limitScopeMap);
        return limitScopeMap;
    }

    /**
     * Age comparison. The value is parsed as an int before the operator is inspected, so a
     * non-numeric value raises NumberFormatException for every operator. Example: value "30",
     * operator ">=" and age 35 store true. An operator not listed writes no entry.
     */
    private static void putMap(ConditionDto dto, Integer age, Map<String, Boolean> map) {
        String name = dto.getName();
        String operators = dto.getOperators();
        String value = dto.getValue();
        Integer targetAge = Integer.parseInt(value);
        switch (operators) {
            case "==":
                map.put(name, age.equals(targetAge));
                break;
            case "!=":
                map.put(name, !age.equals(targetAge));
                break;
            case ">":
                map.put(name, age > targetAge);
                break;
            case "<":
                map.put(name, age < targetAge);
                break;
            case ">=":
                map.put(name, age >= targetAge);
                break;
            case "<=":
                map.put(name, age <= targetAge);
                break;
            case "is_null":
                map.put(name, age == null);
                break;
            case "is_not_null":
                map.put(name, age != null);
                break;
        }
    }

    /**
     * Date comparison. targetDate starts as the current moment, and only the six plain comparison
     * operators replace it with value parsed as yyyy-MM-dd. A parse failure is swallowed and
     * leaves the current moment in place. The relative operators (d, w, m, q, y) always measure
     * from the current moment.
     */
    private static void putMap(ConditionDto dto, Date date, Map<String, Boolean> map) {
        String name = dto.getName();
        String operators = dto.getOperators();
        String value = dto.getValue();
        Date targetDate = new Date();
        if (StringUtils.equalsAny(operators, "==", "!=", ">", "<", ">=", "<=")) {
            try {
                targetDate = HRDateTimeUtils.parseDate(value, "yyyy-MM-dd");
            } catch (ParseException ignored) {
            }
        }
        // A null date is true only for is_null and false for every other operator, including
        // is_not_null, so the switch below only sees non-null dates.
        if ("is_null".equals(operators) && date == null) {
            map.put(name, true);
            return;
        }
        if (date == null) {
            map.put(name, false);
            return;
        }
        switch (operators) {
            // Date.equals compares exact instants, so any time-of-day difference makes the two
            // dates unequal.
            case "==":
                map.put(name, targetDate.equals(date));
                break;
            case "!=":
                map.put(name, !targetDate.equals(date));
                break;
            case ">":
                map.put(name, date.after(targetDate));
                break;
            case "<":
                map.put(name, date.before(targetDate));
                break;
            case ">=":
                // Written as negations of before and after, so equal instants count as matches.
                map.put(name, !date.before(targetDate));
                break;
            case "<=":
                map.put(name, !date.after(targetDate));
                break;
            //到当前日期（含本日）
            case "<=0d":
                // The day operators compare against getZeroDate of the current moment, shifted one
                // day for -1d and 1d. 0d, -1d and 1d use Date.equals, so they match only a date at
                // exactly that instant.
                targetDate = WTCDateUtils.getZeroDate(targetDate);
                map.put(name, !date.after(targetDate));
                break;
            case ">=0d":
                targetDate = WTCDateUtils.getZeroDate(targetDate);
                map.put(name, !date.before(targetDate));
                break;
            case "0d":
                targetDate = WTCDateUtils.getZeroDate(targetDate);
                map.put(name, date.equals(targetDate));
                break;
            case "-1d":
                targetDate = WTCDateUtils.getBeforeDate(targetDate);
                targetDate = WTCDateUtils.getZeroDate(targetDate);
                map.put(name, date.equals(targetDate));
                break;
            case "1d":
                targetDate = WTCDateUtils.getNextDate(targetDate);
                targetDate = WTCDateUtils.getZeroDate(targetDate);
                map.put(name, date.equals(targetDate));
                break;
            // The window operators test begin <= date <= end inclusively, with the period bounds
            // taken from WTCDateUtils for the current period or for a shifted reference.
            case "0w":
                Date beginDayOfWeek = WTCDateUtils.getBeginDayOfWeek(targetDate);
                Date endDayOfWeek = WTCDateUtils.getEndDayOfWeek(targetDate);
                map.put(name, date.compareTo(beginDayOfWeek) >= 0 && date.compareTo(endDayOfWeek) <= 0);
                break;
            case "-1w":
                // Moving the reference 7 days back with getCustomDate puts it in the previous week
                // before the week bounds are taken; 1w moves it 7 days forward.
                targetDate = WTCDateUtils.getCustomDate(targetDate, -7);
                beginDayOfWeek = WTCDateUtils.getBeginDayOfWeek(targetDate);
                endDayOfWeek = WTCDateUtils.getEndDayOfWeek(targetDate);
                map.put(name, date.compareTo(beginDayOfWeek) >= 0 && date.compareTo(endDayOfWeek) <= 0);
                break;
            case "1w":
                targetDate = WTCDateUtils.getCustomDate(targetDate, 7);
                beginDayOfWeek = WTCDateUtils.getBeginDayOfWeek(targetDate);
                endDayOfWeek = WTCDateUtils.getEndDayOfWeek(targetDate);
                map.put(name, date.compareTo(beginDayOfWeek) >= 0 && date.compareTo(endDayOfWeek) <= 0);
                break;
            case "0m":
                Date beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(targetDate);
                Date endDayOfMonth = WTCDateUtils.getEndDayOfMonth(targetDate);
                map.put(name, date.compareTo(beginDayOfMonth) >= 0 && date.compareTo(endDayOfMonth) <= 0);
                break;
            case "-1m":
                targetDate = WTCDateUtils.getCustomMouth(targetDate, -1);
                beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(targetDate);
                endDayOfMonth = WTCDateUtils.getEndDayOfMonth(targetDate);
                map.put(name, date.compareTo(beginDayOfMonth) >= 0 && date.compareTo(endDayOfMonth) <= 0);
                break;
            case "1m":
                targetDate = WTCDateUtils.getCustomMouth(targetDate, 1);
                beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(targetDate);
                endDayOfMonth = WTCDateUtils.getEndDayOfMonth(targetDate);
                map.put(name, date.compareTo(beginDayOfMonth) >= 0 && date.compareTo(endDayOfMonth) <= 0);
                break;
            case "-3~0m":
                //前3个月月初至当天（不含当天）
                targetDate = WTCDateUtils.getZeroDate(targetDate);
                // The lower bound is inclusive at the begin of the month three months back; the
                // upper bound is exclusive at targetDate, so the zero instant of today is itself
                // excluded.
                Date customMouth = WTCDateUtils.getCustomMouth(targetDate, -3);
                beginDayOfMonth = WTCDateUtils.getBeginDayOfMonth(customMouth);
                map.put(name, date.compareTo(beginDayOfMonth) >= 0 && date.compareTo(targetDate) < 0);
                break;
            case "0~3m":
                //当天之后（不含当天）至后3个月月末
                targetDate = WTCDateUtils.getZeroDate(targetDate);
                customMouth = WTCDateUtils.getCustomMouth(targetDate, 3);
                endDayOfMonth = WTCDateUtils.getEndDayOfMonth(customMouth);
                // Mirror of the case above: excludes today's zero instant and includes everything
                // up to the end of the month three months ahead.
                map.put(name, date.compareTo(targetDate) > 0 && date.compareTo(endDayOfMonth) <= 0);
                break;
            case "0q":
                Date startDayOfQuarter = WTCDateUtils.getStartDayOfQuarter(targetDate);
                Date endDayOfQuarter = WTCDateUtils.getEndDayOfQuarter(targetDate);
                map.put(name, date.compareTo(startDayOfQuarter) >= 0 && date.compareTo(endDayOfQuarter) <= 0);
                break;
            case "-1q":
                // Shifting by three months moves the reference into the previous or next quarter
                // before the quarter bounds are taken; the year cases shift by twelve months the
                // same way.
                targetDate = WTCDateUtils.getCustomMouth(targetDate, -3);
                startDayOfQuarter = WTCDateUtils.getStartDayOfQuarter(targetDate);
                endDayOfQuarter = WTCDateUtils.getEndDayOfQuarter(targetDate);
                map.put(name, date.compareTo(startDayOfQuarter) >= 0 && date.compareTo(endDayOfQuarter) <= 0);
                break;
            case "1q":
                targetDate = WTCDateUtils.getCustomMouth(targetDate, 3);
                startDayOfQuarter = WTCDateUtils.getStartDayOfQuarter(targetDate);
                endDayOfQuarter = WTCDateUtils.getEndDayOfQuarter(targetDate);
                map.put(name, date.compareTo(startDayOfQuarter) >= 0 && date.compareTo(endDayOfQuarter) <= 0);
                break;
            case "0y":
                Date beginDayOfYear = WTCDateUtils.getBeginDayOfYear(targetDate);
                Date endDayOfYear = WTCDateUtils.getEndDayOfYear(targetDate);
                map.put(name, date.compareTo(beginDayOfYear) >= 0 && date.compareTo(endDayOfYear) <= 0);
                break;
            case "-1y":
                targetDate = WTCDateUtils.getCustomMouth(targetDate, -12);
                beginDayOfYear = WTCDateUtils.getBeginDayOfYear(targetDate);
                endDayOfYear = WTCDateUtils.getEndDayOfYear(targetDate);
                map.put(name, date.compareTo(beginDayOfYear) >= 0 && date.compareTo(endDayOfYear) <= 0);
                break;
            case "1y":
                targetDate = WTCDateUtils.getCustomMouth(targetDate, 12);
                beginDayOfYear = WTCDateUtils.getBeginDayOfYear(targetDate);
                endDayOfYear = WTCDateUtils.getEndDayOfYear(targetDate);
                map.put(name, date.compareTo(beginDayOfYear) >= 0 && date.compareTo(endDayOfYear) <= 0);
                break;
            // Reached only with a non-null date, so is_null yields false here and is_not_null
            // yields true.
            case "is_null":
                map.put(name, date == null);
                break;
            case "is_not_null":
                map.put(name, date != null);
                break;
        }
    }

    /**
     * String comparison for the id-like values from MAPPING. in and not_in split the configured
     * value on commas with no trimming, so "1,2" contains "2" but "1, 2" holds " 2" instead.
     * is_null and is_not_null test emptiness, which matches the "" that MAPPING returns for
     * missing ids.
     */
    private static void putMap(ConditionDto dto, String bucketProp, Map<String, Boolean> map) {
        String name = dto.getName();
        String operators = dto.getOperators();
        String value = dto.getValue();
        switch (operators) {
            case "==":
                map.put(name, HRStringUtils.equals(value, bucketProp));
                break;
            case "!=":
                map.put(name, !HRStringUtils.equals(value, bucketProp));
                break;
            case "in":
                List<String> list = transformer2List(value);
                map.put(name, list.contains(bucketProp));
                break;
            case "not_in":
                list = transformer2List(value);
                map.put(name, !list.contains(bucketProp));
                break;
            case "is_null":
                map.put(name, HRStringUtils.isEmpty(bucketProp));
                break;
            case "is_not_null":
                map.put(name, HRStringUtils.isNotEmpty(bucketProp));
                break;
        }
    }

    /**
     * String.split drops trailing empty strings, so "a,b," becomes [a, b].
     */
    private static List<String> transformer2List(String value) {
        String[] split = value.split(",");
        return Arrays.stream(split).collect(Collectors.toList());
    }

    /**
     * Turns the condition expression into a 0/1 expression and evaluates it. Spaces are removed,
     * every "and" becomes & and every "or" becomes |, even inside condition names. Each name is
     * then used as a regex, and a match not followed by a digit is replaced with 1 or 0. Example:
     * "(c1 and c2) or c10" with c1 true, c2 false and c10 true becomes "(c1&c2)|c10", then
     * "(1&0)|1", which is true.
     */
    public static boolean getResult(String expression, Map<String, Boolean> params) {
        expression = expression.replaceAll(" +", "").replaceAll("and", "&").replace("or", "|");
        Set<Map.Entry<String, Boolean>> entrySet = params.entrySet();
        //将变量替换为具体的true或false值
        for (Map.Entry<String, Boolean> entry : entrySet) {
            // The lookahead keeps "c1" from matching the start of "c10", so the order in which the
            // map is iterated does not matter for such prefixes.
            expression = expression.replaceAll(entry.getKey() + "(?![0-9])", entry.getValue() ? "1" : "0");
        }
        int pro = pro(expression.toCharArray(), 0);
        // pro returns the boolean in bit 27 (0x08000000 equals 1 << 27) and the end index in the
        // lower bits.
        return (pro & 0x08000000) != 0;
    }

    /**
     * Evaluates an expression that already holds only 0, 1, &, | and parentheses, with no name
     * substitution.
     */
    public static boolean get(String expression) {
        int pro = pro(expression.toCharArray(), 0);
        return (pro & 0x08000000) != 0;
    }

    /**
     * Evaluates one parenthesis level from beginIdx, left to right with short-circuiting, where &
     * binds tighter than |. culResult starts true with an implicit preceding &. It returns the
     * index where it stopped (the closing ')' or the array length) OR-ed with 1 << 27 when the
     * level is true, so indexes must stay below 1 << 27.
     */
    private static int pro(char[] arr, int beginIdx) {
        int culResult = 1 << 27;
        char preSign = '&';
        int len = arr.length;
        int idx;
        for (idx = beginIdx; idx < len; idx++) {
            char c = arr[idx];
            // ')' ends this level; the caller reads the index of this ')' from the low bits.
            if (c == ')') {
                return idx | culResult;
            }
            // A nested group is evaluated recursively and then treated as a single 0 or 1, and idx
            // jumps to the group's ')' so the loop increment continues after it. Example: in
            // "(1&0)|1" the group returns index 4 with bit 27 clear, so c becomes '0'.
            if (c == '(') {
                int pro = pro(arr, idx + 1);
                int subAns = pro & (1 << 27);
                int newIdx = pro & ~(1 << 27);
                c = subAns == 0 ? '0' : '1';
                idx = newIdx;
            }

            // After a true result the rest of this | alternative cannot change it, so the scan
            // skips to just before the next | or ) on this level. "1|0&0" therefore stops after
            // the first 1 and stays true.
            if (c == '|') {
                preSign = c;
                if (culResult != 0) {
                    idx = getIdx4CurLevel(arr, idx + 1) - 1;
                }
            } else if (c == '&') {
                preSign = c;
                if (culResult == 0) {
                    idx = getIdx4CurLevel(arr, idx + 1) - 1;
                }
            } else if (c == '1') {
                if (preSign == '|') {
                    culResult = 1 << 27;
                }
            } else if (c == '0') {
                if (preSign == '&') {
                    culResult = 0;
                }
            }
        }
        // Reaching the end of the array without a ')' returns the array length as the index.
        return idx | culResult;
    }

    /**
     * Finds, from beginIdx, the first | or ) that is not inside a nested group, tracking nesting
     * depth in count, and returns the array length if there is none. Callers subtract 1 so their
     * loop increment lands on that character. Example: in "0&(1|1)|1", starting after &, the |
     * inside the group is passed over and index 7 is returned.
     */
    private static int getIdx4CurLevel(char[] arr, int beginIdx) {
        int len = arr.length;
        int count = 0;
        int idx;
        for (idx = beginIdx; idx < len; idx++) {
            char c = arr[idx];
            if (c == '(') {
                count++;
            } else if (c == ')' || (c == '|' && count == 0)) {
                // A ')' at depth 0 closes the caller's own group, so scanning stops there and pro
                // then returns from that level.
                if (count == 0) {
                    return idx;
                }
                count--;
            }
        }
        return idx;
    }

    /**
     * <h2>限定条件-插件扩展点</h2>
     *
     * @param source          触发源
     * @param attFileId       考勤档案版本id
     * @param pluginProxy     限定条件插件代理
     * @param preLimit        预处理查询助手对象
     * @param dto             限定条件
     * @param map             条件匹配结果
     */
    private void limitConCutPoint(String source, Long attFileId,
                                  WTCPluginProxy<OnLimitConditionExpPlugin> pluginProxy, PreLimitConditionQueryHelper preLimit, ConditionDto dto,
                                  Map<String, Boolean> map) {
        // 构建限定条件事件
        OnLimitConditionEvent onLimitConditionEvent = new OnLimitConditionEvent(source, attFileId, preLimit, new ConditionDtoExtBridge(dto));
        // 调用插件处理事件
        pluginProxy.invokeReplace(locationService -> locationService.onLimitConditionEvent(onLimitConditionEvent));
        // 记录插件返回结果
        map.put(dto.getName(), onLimitConditionEvent.getResult());
    }
}
