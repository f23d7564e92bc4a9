/*
 * Filters attendance person ids against a stored rule configuration and manages those
 * configurations in the wtbd_perfilterconfig entity, keyed by entity number and base data id. The
 * stored JSON is parsed into RuleConditionInfo, and each condition parameter carries a prefix that
 * says whether its value comes from the attendance person or the attendance file, which decides
 * what gets queried. Ids are processed in slices of at most 5000. For each slice the needed fields
 * are loaded and packed into one map per record, keyed by the full condition parameter, and
 * judgeByFillData evaluates every condition and then the combined boolean expression to keep or
 * drop the record. getFilterInfo returns matching person or file ids in a map, filterByPersonIds
 * returns matching person ids as a list, and the save, update and query methods read and write the
 * stored condition JSON.
 */
package kd.wtc.wtbs.business.personfilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionHelper;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.WTCBooleanPareUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.tuple.MutablePair;
import kd.wtc.wtbs.common.util.third.tuple.Pair;

public class PersonFilterServiceImpl implements IPersonFilterService {
    private static final Log logger = LogFactory.getLog(PersonFilterServiceImpl.class);

    /**
     * Sole instance, reached through getInstance. The constructor is private, and every method
     * works only from its arguments and the static helpers below.
     */
    private static final PersonFilterServiceImpl PERSON_FILTER_SERVICE = new PersonFilterServiceImpl();

    /**
     * Reads and writes the filter configuration rows, each holding metanumber, basedataid and the
     * conditions JSON.
     */
    private static HRBaseServiceHelper CONFIG_HELPER = new HRBaseServiceHelper("wtbd_perfilterconfig");

    /**
     * Used only by getAttperson to load attendance person rows by id.
     */
    private static HRBaseServiceHelper ATTPERSON_HELPER = new HRBaseServiceHelper("wtp_attendperson");

    /**
     * Marks condition parameters whose value is a field of the attendance file: a parameter
     * attfile.wtp_attfilebase.X reads field X.
     */
    private static String ATTFILE_PREFIX = "attfile.wtp_attfilebase.";

    /**
     * Marks condition parameters whose value is a field of the attendance person. On file queries
     * that field is read through the file's attperson reference instead.
     */
    private static String ATTPERSON_PREFIX = "attperson.wtp_attendperson.";

    /**
     * Maximum ids per query slice.
     */
    private static Integer BATCH_SIZE = 5000;

    /**
     * Field on the attendance file that references its attendance person. It is added to file
     * queries so file rows can be matched back to person ids.
     */
    private static String ATT_PERSON = "attperson";

    private PersonFilterServiceImpl() {

    }

    public static PersonFilterServiceImpl getInstance() {
        return PERSON_FILTER_SERVICE;
    }


    /**
     * The keys of the returned map depend on the configured prefixes. If any parameter uses the
     * file prefix, attfile holds the ids of matching files, and attfile_effdate maps each matching
     * file id to its (bsed, bsled) pair. If only the person prefix is used, attperson holds
     * matching person ids. With a null argument or neither prefix the map is empty, and a missing
     * configuration propagates the KDBizException from queryConfig.
     */
    @Override
    public Map<String, Object> getFilterInfo(final Long baseDataId, final String entityNumber, Set<Long> personIds) {
        final Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(2);
        if (baseDataId == null || entityNumber == null || personIds == null) {
            return resultMap;
        }
        //【查询配置】
        final RuleConditionInfo accessDto = queryConfig(entityNumber, baseDataId);
        // queryConfig throws when no row exists, so null here comes from the stored JSON not
        // deserializing; the caller then gets an empty map.
        if (accessDto == null) {
            return resultMap;
        }
        final List<ConditionInfo> conditionList = accessDto.getConditionList();

        //【基础判断条件筛选 人员信息】
        final List<String> selectPropertiesOfPerson = getStrDelPrefix(conditionList, ATTPERSON_PREFIX);
        // Person-only conditions are judged on wtp_attendperson rows directly; any file condition
        // moves the whole evaluation onto file rows.
        boolean containPerson = !selectPropertiesOfPerson.isEmpty();
        logger.info("PersonFilterServiceImpl.getFilterInfo selectPropertiesOfPerson={}", selectPropertiesOfPerson);

        //【基础判断条件筛选 档案信息】
        final List<String> selectPropertiesOfAttFile = getStrDelPrefix(conditionList, ATTFILE_PREFIX);
        boolean containAttFile = !selectPropertiesOfAttFile.isEmpty();
        if (selectPropertiesOfAttFile.size() > 0) {
            // attperson links each file to its person, and person fields are fetched through it as
            // attperson.<field>, so mixed person and file conditions can be judged on one file
            // row.
            selectPropertiesOfAttFile.add(ATT_PERSON);
            // 考勤人员关联字段
            for (String personKey : selectPropertiesOfPerson) {
                selectPropertiesOfAttFile.add("attperson." + personKey);
            }
            // id keys the packed data and the result, while bsed and bsled feed the effective-date
            // map.
            selectPropertiesOfAttFile.add("id");
            //需要获取档案的有效起始日期、结束日期
            selectPropertiesOfAttFile.add("bsed");
            selectPropertiesOfAttFile.add("bsled");
        }
        logger.info("PersonFilterServiceImpl.judgeConditionOfAttFile selectPropertiesOfAttFile={}", selectPropertiesOfAttFile);

        // 分页大数据
        List<Long> totalBatch = new ArrayList<>(personIds);
        // key=档案id value=档案有效期pair(bsed,bsled)
        Map<Long, Pair<Date, Date>> attFileAndDateMap = Maps.newHashMapWithExpectedSize(totalBatch.size());
        // Every slice writes into the shared resultMap and attFileAndDateMap. With an empty
        // personIds no slice runs and the map stays empty.
        processInBatches(totalBatch, actualBatch -> {
            // 【基础判断条件的过滤】
            //1 判断人员信息
            List<Long> result;
            // When both prefixes are present this branch is skipped and the file branch judges the
            // person conditions too.
            if (containPerson && !containAttFile) {
                result = judgeConditionOfPerson(actualBatch, accessDto, selectPropertiesOfPerson, conditionList);
                // setValue merges this slice into the set under attperson, creating the key even
                // when nothing matched.
                setValue(resultMap, "attperson", result);
            } else if (containAttFile) {
                //2 判断档案信息
                Map<Long, Pair<Date, Date>> map = Maps.newHashMapWithExpectedSize(actualBatch.size());
                // map receives only the files that passed and is then copied into the shared date
                // map.
                result = judgeConditionOfAttFile(actualBatch, accessDto, selectPropertiesOfAttFile, conditionList, map);
                setValue(resultMap, "attfile", result);
                if (!map.isEmpty()) {
                    attFileAndDateMap.putAll(map);
                }
            }
        });
        // Added only when at least one file passed, so callers must allow this key to be absent.
        if (!attFileAndDateMap.isEmpty()){
            resultMap.put("attfile_effdate", attFileAndDateMap);
        }
        return resultMap;
    }


    /**
     * Calls consumer once per consecutive slice of at most BATCH_SIZE items, each copied into a
     * new ArrayList detached from dataList. With 7500 items the consumer runs twice, with sizes
     * 5000 and 2500.
     */
    private <T> void processInBatches(List<T> dataList, Consumer<List<T>> consumer) {
        // 分页大数据
        for (int start = 0; start < dataList.size(); start += BATCH_SIZE) {
            int end = Math.min(start + BATCH_SIZE, dataList.size());
            final List<T> batch = new ArrayList<>(dataList.subList(start, end));
            consumer.accept(batch);
        }
    }

    /**
     * 人事信息数据规则判断
     *
     * @param personIds
     * @param accessDto
     * @param selectPropertiesOfAttFile
     * @param conditionList
     * @param map
     * @return
     */
    private List<Long> judgeConditionOfAttFile(List<Long> personIds, final RuleConditionInfo accessDto,
                                               final List<String> selectPropertiesOfAttFile, final List<ConditionInfo> conditionList, Map<Long, Pair<Date, Date>> map) {
        // Loads the attendance files of the given persons, packs condition data keyed by file id
        // rather than person id, and returns the ids of files whose expression is true; for those
        // it also fills map with their validity dates. Unlike getActiveAttFile, the current flag
        // is set to false, attendance status is left null and permission checks are off.
        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setProperties(String.join(",", selectPropertiesOfAttFile));
        queryParam.setBeCurrent(Boolean.FALSE);
        queryParam.setAuthCheck(Boolean.FALSE);
        queryParam.setAttStatus(null);
        queryParam.setAttPersonSetIds(new HashSet<>(personIds));
        final List<DynamicObject> attFileDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        final Map<Long, Map<String, Object>> packAgeDataMap = Maps.newHashMapWithExpectedSize(conditionList.size());
        // With no files no condition is evaluated and the slice contributes an empty list.
        if (attFileDyList.isEmpty()) {
            return Lists.newArrayListWithCapacity(0);
        }
        logger.info("PersonFilterServiceImpl.judgeConditionOfAttFile getAttFile.size()={}", attFileDyList.size());

        final List<String> collect = conditionList.stream().map(ConditionInfo::getParam).collect(Collectors.toList());
        logger.info("PersonFilterServiceImpl.judgeConditionOfAttFile collect={}", collect);
        for (final DynamicObject attFileDy : attFileDyList) {
            final Map<String, Object> packAgeData = Maps.newHashMapWithExpectedSize(16);
            // Each value is stored under the full prefixed parameter so the condition helper finds
            // it by the condition's own param. Person values are read through the attperson
            // reference, file values by their plain field name, and parameters with neither prefix
            // get no entry.
            for (final String conditionKey : collect) {
                if (conditionKey.startsWith(ATTPERSON_PREFIX)) {
                    final String key = WTCStringUtils.delPrefixWithIgnoreCase(conditionKey, ATTPERSON_PREFIX);
                    packAgeData.put(conditionKey, attFileDy.get("attperson." + key));
                } else if (conditionKey.startsWith(ATTFILE_PREFIX)) {
                    final String key = WTCStringUtils.delPrefixWithIgnoreCase(conditionKey, ATTFILE_PREFIX);
                    packAgeData.put(conditionKey, attFileDy.get(key));
                }
            }
            packAgeDataMap.put(attFileDy.getLong("id"), packAgeData);
        }
        final List<Long> attFileIdList = judgeByFillData(accessDto, packAgeDataMap, conditionList);
        if (attFileIdList.isEmpty()) {
            return attFileIdList;
        }

        // 记录通过过滤的档案的有效期<档案id,(bsed,bsled)>
        for (DynamicObject attFileDy : attFileDyList) {
            long attFileId = attFileDy.getLong("id");
            if (!attFileIdList.contains(attFileId)) {
                continue;
            }
            map.put(attFileId, new MutablePair(attFileDy.getDate("bsed"), attFileDy.getDate("bsled")));
        }
        return attFileIdList;
    }

    /**
     * 人员规则判断
     *
     * @param personIds
     * @param accessDto
     * @param selectPropertiesOfPerson
     * @param conditionList
     * @return
     */
    private List<Long> judgeConditionOfPerson(List<Long> personIds, final RuleConditionInfo accessDto,
                                              final List<String> selectPropertiesOfPerson, final List<ConditionInfo> conditionList) {
        // Reached only when no file condition exists. Loads person rows with the stripped person
        // fields, packs each row under the original condition params, and returns the ids that
        // pass.
        List<DynamicObject> personList = getAttperson(personIds, String.join(",", selectPropertiesOfPerson));
        if (personList.isEmpty()) {
            return Lists.newArrayListWithCapacity(0);
        }
        final Map<Long, Map<String, Object>> packAgeDataMap = Maps.newHashMapWithExpectedSize(personList.size());
        final List<String> collect = conditionList.stream().map(ConditionInfo::getParam).collect(Collectors.toList());
        for (final DynamicObject personDy : personList) {
            final Map<String, Object> packAgeData = Maps.newHashMapWithExpectedSize(selectPropertiesOfPerson.size());
            for (final String conditionKey : collect) {
                // The prefix is stripped for the read but kept for the key: param
                // attperson.wtp_attendperson.X reads field X and is stored under the full param.
                final String key = WTCStringUtils.delPrefixWithIgnoreCase(conditionKey, ATTPERSON_PREFIX);
                packAgeData.put(conditionKey, personDy.get(key));
            }
            packAgeDataMap.put(personDy.getLong("id"), packAgeData);
        }
        return judgeByFillData(accessDto, packAgeDataMap, conditionList);
    }

    /**
     * 值更新
     *
     * @param resultMap
     * @param key
     * @param value
     */
    private void setValue(Map<String, Object> resultMap, String key, List<Long> value) {
        // Assumes any existing entry under key is a Set<Long> created here earlier. The set is put
        // back whether or not value adds ids, so the key exists after the first slice even when
        // empty.
        Set<Long> set = (Set) resultMap.get(key);
        if (set == null) {
            set = Sets.newHashSetWithExpectedSize(16);
        }
        if (value != null && !value.isEmpty()) {
            set.addAll(value);
            resultMap.put(key, set);
        } else {
            resultMap.put(key, set);
        }
    }

    /**
     * 通过人员的ID过滤
     *
     * @param baseDataId
     * @param entityNumber
     * @param personIds
     * @return
     */
    @Override
    public List<Long> filterByPersonIds(final Long baseDataId, final String entityNumber, Set<Long> personIds) {
        // With a null argument nothing is filtered: a copy of personIds is returned, or an empty
        // list when personIds itself is null. Otherwise returns the ids that satisfy the stored
        // expression, judged slice by slice. A configuration that fails to parse returns all ids
        // unfiltered, and a missing one throws from queryConfig.
        if (baseDataId == null || entityNumber == null || personIds == null) {
            return personIds == null ? Lists.newArrayList() : new ArrayList<>(personIds);
        }
        logger.info("PersonFilterServiceImpl into param :baseDataId:{},entityNumber:{},personIds.size:{},personIds.size:{}",
                baseDataId, entityNumber, personIds.size(), personIds);
        final RuleConditionInfo accessDto = queryConfig(entityNumber, baseDataId);
        if (accessDto == null) {
            return new ArrayList<>(personIds);
        }
        final List<ConditionInfo> conditionList = accessDto.getConditionList();
        final List<String> paramsOfPerson = getStrDelPrefix(conditionList, ATTPERSON_PREFIX);
        final List<String> paramsOfFile = getStrDelPrefix(conditionList, ATTFILE_PREFIX);
        // judgeCondition keys files by their attperson reference, so that field must be loaded
        // whenever any file field is.
        if (paramsOfFile.size() > 0) {
            paramsOfFile.add(ATT_PERSON);
        }
        List<Long> totalBatch = new ArrayList<>(personIds);
        List<Long> res = Lists.newArrayList();
        // Each pass judges the first slice and then removes those ids. The ids came from a Set, so
        // each occurs once and the loop ends when the list is empty.
        while (totalBatch.size() > 0) {
            final List<Long> actualBatch = WTCCollections.subList(totalBatch, 0, totalBatch.size() > BATCH_SIZE ? BATCH_SIZE : totalBatch.size());
            final List<Long> batchRes = judgeCondition(actualBatch, accessDto, paramsOfPerson, paramsOfFile);
            res.addAll(batchRes);
            totalBatch.removeAll(actualBatch);
        }
        return res;
    }

    /**
     * 保存 配置
     *
     * @param entityNumber
     * @param configJson
     * @return
     */
    @Override
    public Map<String, Object> saveConfig(final String entityNumber, final String configJson, Long baseDataId) {
        // Validates the JSON first and returns the checker's map on failure; only then are
        // entityNumber and baseDataId checked. Builds a new row and saves it without looking for
        // an existing one. On success isSucess is TRUE and pkid holds the saved primary key.
        final Map<String, Object> resMap = JudgeConditionService.checkConfigJson(configJson);
        if (resMap.get("isSucess") == Boolean.FALSE) {
            return resMap;
        }
        if (HRStringUtils.isEmpty(entityNumber) || baseDataId == null) {
            resMap.put("isSucess", Boolean.FALSE);
            resMap.put("errorMsg", ResManager.loadKDString("请按照要求传入参数", "PersonFilterServiceImpl_0", "wtc-wtbs-business", new Object[0]));
            return resMap;
        }
        final DynamicObject configDyn = CONFIG_HELPER.generateEmptyDynamicObject();
        configDyn.set("metanumber", entityNumber);
        configDyn.set("basedataid", baseDataId);
        configDyn.set("conditions", configJson);
        final DynamicObject res = (DynamicObject) CONFIG_HELPER.saveOne(configDyn);
        // If saveOne returns null, the map from checkConfigJson is returned as it is, without
        // pkid.
        if (res != null) {
            resMap.put("isSucess", Boolean.TRUE);
            resMap.put("pkid", res.getPkValue());
        }
        return resMap;
    }


    /**
     * 更新配置
     *
     * @param entityNumber
     * @param configJson
     * @return
     */
    @Override
    public Map<String, Object> updateConfig(final String entityNumber, final String configJson, Long baseDataId) {
        // Upsert by entity number and base data id. The conditions of the matching row are
        // replaced; when no row matches, saveConfig validates the JSON again, checks the arguments
        // and inserts.
        final Map<String, Object> resMap = JudgeConditionService.checkConfigJson(configJson);
        if (resMap.get("isSucess") == Boolean.FALSE) {
            return resMap;
        }
        QFilter qFilter = new QFilter("metanumber", "=", entityNumber);
        QFilter qFilter1 = new QFilter("basedataid", "=", baseDataId);
        final DynamicObject configDyn = CONFIG_HELPER.loadDynamicObject(new QFilter[]{qFilter, qFilter1});
        if (configDyn == null) {
            return saveConfig(entityNumber, configJson, baseDataId);
        }
        configDyn.set("conditions", configJson);
        final DynamicObject res = (DynamicObject) CONFIG_HELPER.updateOne(configDyn);
        if (res != null) {
            resMap.put("isSucess", Boolean.TRUE);
            resMap.put("pkid", res.getPkValue());
        }


        return resMap;
    }

    /**
     * 根据主键查询配置
     *
     * @param pkid
     * @return
     */
    @Override
    public String queryConfig(Long pkid) {
        // Returns the raw conditions JSON of the row with this primary key, or an empty string
        // when no row exists.
        final DynamicObject dyn = CONFIG_HELPER.queryOne(pkid);
        return dyn == null ? "" : dyn.getString("conditions");
    }

    /**
     * 判断排除的人员逻辑
     *
     * @param personIds
     * @param accessDto
     * @param paramsOfPerson
     * @param paramsOfFile
     * @return
     */
    private List<Long> judgeCondition(List<Long> personIds, RuleConditionInfo accessDto,
                                      List<String> paramsOfPerson,
                                      List<String> paramsOfFile) {
        // Builds one data map per requested person id from the person row and the active file,
        // then evaluates the conditions. Ids with no row of one kind are still judged, just
        // without entries for that prefix, so the outcome rests on how the conditions treat absent
        // values.
        final Map<Long, Map<String, Object>> packAgeDatas = Maps.newHashMapWithExpectedSize(personIds.size());
        List<ConditionInfo> conditionList = accessDto.getConditionList();
        Map<Long, DynamicObject> personIdMap = Maps.newHashMap();
        if (paramsOfPerson.size() > 0) {
            List<DynamicObject> persons = getAttperson(personIds, String.join(",", paramsOfPerson));
            //将返回的考勤人员映射为id-entity map
            personIdMap = getId2DynObjMap(persons, "id");
        }
        // Files are keyed by the person they reference; when a person has several, getId2DynObjMap
        // keeps the first.
        Map<Long, DynamicObject> fileOfPersonIdMap = Maps.newHashMap();
        if (paramsOfFile.size() > 0) {
            List<DynamicObject> files = getActiveAttFile(personIds, String.join(",", paramsOfFile));
            //将返回的档案映射为考勤人员id-entity map
            fileOfPersonIdMap = getId2DynObjMap(files, ATT_PERSON);
        }
        // 遍历拼装参数
        for (Long personId : personIds) {
            Map<String, Object> packAgeData = Maps.newHashMapWithExpectedSize(paramsOfPerson.size() + paramsOfFile.size());
            DynamicObject person = personIdMap.get(personId);
            DynamicObject file = fileOfPersonIdMap.get(personId);
            // 考勤人员信息
            fillPackAgeData(packAgeData, person, paramsOfPerson, ATTPERSON_PREFIX);
            // 档案信息
            fillPackAgeData(packAgeData, file, paramsOfFile, ATTFILE_PREFIX);

            // Keyed by person id, so the judged result is a list of person ids.
            packAgeDatas.put(personId, packAgeData);
        }
        //进行基础条件过滤
        logger.info("PersonFilterServiceImpl judgeByFillData packAgeDatas:{}", packAgeDatas);
        List<Long> filterPersonIds = judgeByFillData(accessDto, packAgeDatas, conditionList);
        logger.info("PersonFilterServiceImpl expressStr:{}, filterPersonIds.size:{}, filterPersonIds:{} "
                , accessDto.getConditionExpressStr(), filterPersonIds.size(), filterPersonIds);
        return filterPersonIds;
    }

    /**
     * For each record, every condition writes its Boolean outcome into resultMap, and
     * getExpressStr joins these with the expression list into a string that dealBrackets
     * evaluates. A condition that throws is logged and leaves no outcome, and an expression that
     * throws is logged and drops the record. Returned ids follow the map's iteration order, not
     * the input order.
     */
    private List<Long> judgeByFillData(RuleConditionInfo accessDto, Map<Long, Map<String, Object>> packAgeDatas, List<ConditionInfo> conditionList) {
        List<Long> filterPersonIds = Lists.newArrayListWithCapacity(packAgeDatas.size());
        packAgeDatas.forEach((personId, data) -> {
            final Map<String, Boolean> resultMap = Maps.newHashMapWithExpectedSize(data.size());
            //判断过滤的人员是否为每个规则 每个过滤值的集合
            conditionList.forEach(conditionDto -> {
                try {
                    JudgeConditionHelper.judgeCondition(data, resultMap, conditionDto);
                } catch (Exception e1) {
                    logger.error("PersonFilterServiceImpl judgeCondition error personId:{},data:{},error{}", personId, data, e1);
                }
            });
            final StringBuilder expressStr = JudgeConditionService.getExpressStr(resultMap, accessDto.getConditionExpressList());
            try {
                // Only a true evaluation keeps the id.
                if (WTCBooleanPareUtils.dealBrackets(String.valueOf(expressStr))) {
                    filterPersonIds.add(personId);
                }
            } catch (Exception e) {
                logger.error("PersonFilterServiceImpl dealBrackets error personId:{},expressStr:{},error{}", personId, expressStr, e);
            }
        });
        return filterPersonIds;
    }

    /**
     * 过滤出需要的前缀然后删除前缀 然后返回
     *
     * @param conditionList
     * @param prefix
     * @return
     */
    private List<String> getStrDelPrefix(List<ConditionInfo> conditionList, String prefix) {
        // Matching the prefix is case-sensitive while stripping it ignores case. Duplicates left
        // after stripping are removed in first-seen order, so two conditions on
        // attperson.wtp_attendperson.X yield a single X.
        List<String> prefixStrs = conditionList.stream().map(ConditionInfo::getParam).filter(param -> param.startsWith(prefix)).collect(Collectors.toList());
        List<String> params = Lists.newArrayListWithCapacity(prefixStrs.size());
        for (String prefixStr : prefixStrs) {
            params.add(WTCStringUtils.delPrefixWithIgnoreCase(prefixStr, prefix));
        }
        return params.stream().distinct().collect(Collectors.toList());
    }

    /**
     * 根据字段转换为id-entity Map
     *
     * @param dynamicObjects
     * @param idColumn
     * @return
     */
    private Map<Long, DynamicObject> getId2DynObjMap(List<DynamicObject> dynamicObjects, String idColumn) {
        // Groups rows by the Long value in idColumn and keeps the first row of each group; a null
        // list gives an empty map. For files grouped on attperson, a person with two files keeps
        // the one that came first in query order.
        Map<Long, DynamicObject> personIdMap = Maps.newHashMap();
        if (dynamicObjects != null) {
            personIdMap = dynamicObjects.stream()
                    .collect(Collectors.groupingBy(dynamicObject -> (dynamicObject.getLong(idColumn)),
                            Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        }
        return personIdMap;
    }

    /**
     * 将从数据库获取的数据转换为需要的packAgeData结构
     *
     * @param packAgeData
     * @param dynamicObject
     * @param params
     * @param prefix
     */
    private void fillPackAgeData(Map<String, Object> packAgeData, DynamicObject dynamicObject, List<String> params, String prefix) {
        // A null row adds nothing, leaving those conditions without data.
        if (dynamicObject == null) {
            return;
        }
        for (String param : params) {
            // Re-adds the prefix so keys match the condition params: param X with ATTFILE_PREFIX
            // is stored under attfile.wtp_attfilebase.X.
            packAgeData.put(prefix + param, dynamicObject.get(param));
        }
    }

    /**
     * 获取考勤人员
     *
     * @param personIds
     * @return
     */
    private List<DynamicObject> getAttperson(List<Long> personIds, String columns) {
        // Loads only the requested columns for the given ids and wraps the result array as a
        // fixed-size list.
        QFilter qFilter = new QFilter("id", "in", personIds);
        return Arrays.asList(ATTPERSON_HELPER.query(columns, new QFilter[]{qFilter}));
    }

    /**
     * 获取当前有效的考勤档案
     *
     * @param personIds
     * @param columns
     * @return
     */
    private List<DynamicObject> getActiveAttFile(List<Long> personIds, String columns) {
        // Unlike the query in judgeConditionOfAttFile, setBeCurrent is TRUE, while permission
        // checks stay off and attendance status is left unset.
        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setProperties(columns);
        queryParam.setBeCurrent(Boolean.TRUE);
        queryParam.setAuthCheck(Boolean.FALSE);
        queryParam.setAttPersonSetIds(new HashSet<>(personIds));
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
    }

    /**
     * 查询配置
     */
    private RuleConditionInfo queryConfig(String entityNumber, Long baseDataId) {
        // Throws KDBizException when no row matches. It returns null when deserializing the
        // conditions JSON throws, after logging the message.
        final DynamicObject query = CONFIG_HELPER.queryOne("conditions", new QFilter[]{new QFilter("metanumber", "=", entityNumber), new QFilter("basedataid", "=", baseDataId)});
        if (query == null) {
            logger.warn("PersonFilterServiceImpl_queryConfig query result is null,entityNumber = {},baseDataId = {}", entityNumber, baseDataId);
            throw new KDBizException(ResManager.loadKDString("当前过滤配置不存在。", "PersonFilterServiceImpl_1", "wtc-wtbs-business", new Object[0]));
        }
        String conditions = query.getString("conditions");
        try {
            return SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        } catch (Exception e) {
            logger.error("JsonProcessingException:", e.getMessage());
        }
        return null;
    }

    @Override
    public List<DynamicObject> batchQueryConfig(String entityNumber, List<Long> baseDataId) {
        // Returns every configuration row of the entity whose basedataid is in the list, loading
        // only conditions, basedataid and metanumber; the JSON is left for the caller to parse.
        return Arrays.asList(CONFIG_HELPER.query("conditions,basedataid,metanumber",
                new QFilter[]{new QFilter("metanumber", "=", entityNumber), new QFilter("basedataid", "in", baseDataId)}));
    }
}
