/*
 * Builds the parameter tree that a rule-condition editor shows for a scene configuration, and
 * rewrites saved condition JSON for it. For each base-data input parameter of a scene,
 * getInputParam makes a level-1 node. Its "children" is a JSON list of level-3 field entries, each
 * carrying a key, display name, type, type detail and, where they apply, an enum list, date format
 * and base-data entity. Field details come from retrieval items loaded in one batch, or from the
 * input object's entity metadata when a field has no retrieval item. Fields whose assigned org
 * lies outside the creating org and its superiors are hidden unless the saved condition already
 * uses them. The remaining public helpers parse client control arguments, push data to a custom
 * control, look up org structure numbers, and add a "param1" key to saved conditions for the
 * entities listed in entityToRetrievalRuleMap.
 */
package kd.wtc.wtbs.business.rulecontrol;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.enums.RuleParamTypeEnum;
import kd.wtc.wtbs.business.rulecontrol.entity.RuleControlInitParamTypeVo;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 自定义控制规则服务
 */
public class RuleCusControlService implements RuleCusControlConstants {
    /**
     * All members are static, so the private constructor leaves no reason to create an instance.
     */
    private RuleCusControlService() {
    }

    /**
     * Used only by getDataEntityType, which logs a warning when entity metadata cannot be loaded.
     */
    private static final Log LOG = LogFactory.getLog(RuleCusControlService.class);

    /**
     * Separator for parameter keys such as "inputnumber.objnumber.fieldnumber" and for the
     * "fieldid.id" property path.
     */
    private static final String DOT = ".";

    /**
     * 字符串
     */
    private static final Set<String> TYPE_STRING_SET = Sets.newHashSet(
            String.class.getName(), Byte.class.getName(),
            Character.class.getName(), ILocaleString.class.getName());

    /**
     * 数值
     */
    private static final Set<String> TYPE_NUMBER_SET = Sets.newHashSet(
            Short.class.getName(), Integer.class.getName(),
            Long.class.getName(), Float.class.getName(),
            Double.class.getName(), BigDecimal.class.getName());

    /**
     * 布尔型
     */
    private static final Set<String> TYPE_BOOLEAN_SET = Sets.newHashSet(
            Boolean.class.getName(), "boolean");

    /**
     * 实体编码与场景规则id的映射
     */
    private static final Map<String, ArrayList<Long>> entityToRetrievalRuleMap = new HashMap<String, ArrayList<Long>>() {
        {
            // getConvertArgValue rewrites conditions only for the entity codes in this map; both
            // codes here share one scene rule id.
            put("wtp_qtdygenconfigdetail", Lists.newArrayList(1991398471189410816L));
            put("wtp_qtgenconfigdetail", Lists.newArrayList(1991398471189410816L));
        }
    };

    /**
     * 查询场景的入参信息
     *
     * @param sceneId 场景ID
     * @return 入参明细集合
     */
    public static DynamicObjectCollection querySceneInputParams(long sceneId) {
        // Looks the scene up by primary key in wtbd_scenerulecfg; its "entryentity" rows are the
        // input parameters that getInputParam walks.
        QFilter qFilter = new QFilter("id", "=", sceneId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_scenerulecfg");
        DynamicObject dynamicObject = serviceHelper.loadDynamicObject(qFilter);
        if (dynamicObject != null) {
            return dynamicObject.getDynamicObjectCollection("entryentity");
        }
        // No scene record gives null rather than an empty collection, so callers must check;
        // getInputParam(long) does so with isNotEmpty.
        return null;
    }

    /**
     * 根据场景ID，获取入参列表
     *
     * @param sceneId 场景ID
     * @return 入参列表
     */
    public static List<Map<String, String>> getInputParam(long sceneId) {
        // Passing -1L as org id turns off the org-based hiding, and a null condition means no
        // hidden field is kept.
        DynamicObjectCollection dynamicObjects = querySceneInputParams(sceneId);
        if (CollectionUtils.isNotEmpty(dynamicObjects)) {
            return getInputParam(dynamicObjects, -1L, null);
        }
        return Collections.emptyList();
    }

    /**
     * 获取父参数结构
     * 数据集——参数——参数值
     *
     * @param inputParams 入参明细集合
     * @return 组装好的参数结构
     */
    public static List<Map<String, String>> getInputParam(DynamicObjectCollection inputParams) {
        // Same as the full overload with no org filtering and no saved condition.
        return getInputParam(inputParams, -1L, null);
    }

    /**
     * With no saved condition, any field that the org check hides is dropped and cannot be
     * rescued.
     */
    public static List<Map<String, String>> getInputParam(DynamicObjectCollection inputParams, long createOrgId) {
        return getInputParam(inputParams, createOrgId, null);
    }

    /**
     * 获取父参数结构
     * 数据集——参数——参数值
     *
     * @param inputParams 入参明细集合
     * @param createOrgId 创建组织id
     * @param conditionValue 已保存的条件值
     * @return 组装好的参数结构
     */
    public static List<Map<String, String>> getInputParam(DynamicObjectCollection inputParams, long createOrgId,
                                                          String conditionValue) {
        // The result is never null; with no usable input parameters it is an empty list.
        List<Map<String, String>> rootList = Lists.newArrayListWithExpectedSize(16);
        List<Map<String, String>> dynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        // 当前组织及其所有上级组织
        List<Long> curAndAllSuperOrgIds = getCurAndAllSuperOrgs(createOrgId);
        // 检索项集合
        Map<Long, DynamicObject> rtvlItemMap = getRtvlItemMapByInputParams(inputParams);
        // inputParams must not be null, because it is iterated here and in
        // getRtvlItemMapByInputParams without a check.
        for (DynamicObject obj : inputParams) {
            if (obj == null) {
                continue;
            }
            // 只获取基础资料类型的入参
            if (!RuleParamTypeEnum.DYNAMICOBJECT.getValue().equals(obj.getString("inputparamstype"))) {
                // Parameters of any other type are skipped entirely and give no node.
                continue;
            }
            if (null == obj.get("inputobject")) {
                // A base-data parameter must point to a business object; a missing one stops the
                // whole build and names the parameter's inputnumber in the message.
                throw new KDBizException(String.format(Locale.ROOT,
                        ResManager.loadKDString("编码%s对应的业务对象不存在。",
                                "RuleCusControlService_0", "wtc-wtbs-business", new Object[0]), obj.get("inputnumber")));
            }
            // 第一级：数据集
            Map<String, String> rootMap = Maps.newHashMapWithExpectedSize(2);
            // The level-1 node's label is the input parameter name.
            rootMap.put("text", obj.getString("inputname"));
            // 第二级：参数
            List<Map<String, String>> paramAndType = initParamAndType(rtvlItemMap, obj, curAndAllSuperOrgIds,
                    conditionValue);
            // An input parameter whose fields were all dropped or hidden gives no node, so the
            // tree never shows an empty branch.
            if (WTCCollections.isEmpty(paramAndType)) {
                continue;
            }
            // 子级：参数和类型
            rootMap.put("children", SerializationUtils.toJsonString(paramAndType));
            // Levels are "1" for the data set, "2" in getParamMap for the parameter, and "3" for
            // fields built in initParamType.
            rootMap.put("level", "1");
            dynamicObjectList.add(rootMap);
        }
        if (!dynamicObjectList.isEmpty()) {
            rootList.addAll(dynamicObjectList);
        }
        return rootList;
    }

    /**
     * 获取当前组织及其所有上级组织
     */
    private static List<Long> getCurAndAllSuperOrgs(long createOrgId) {
        // -1L means no org; the empty list makes initParamAndType skip the hide check for every
        // field.
        if (-1L == createOrgId) {
            return Collections.emptyList();
        }
        // 获取当前组织所有上级组织（不含当前组织）
        List<Long> supOrgIds = OrgUnitServiceHelper.getAllSuperiorOrgs("26", createOrgId);
        // 添加当前组织
        supOrgIds.add(createOrgId);
        return supOrgIds;
    }

    /**
     * Collects the retrieval item id of every field row in every input parameter and loads them
     * all in one query, so initParamAndType needs no per-field lookup.
     */
    private static Map<Long, DynamicObject> getRtvlItemMapByInputParams(DynamicObjectCollection inputParams) {
        Set<Long> rtvlItemIds = Sets.newHashSetWithExpectedSize(inputParams.size());
        for (DynamicObject inputParamDy : inputParams) {
            DynamicObjectCollection inputFields = inputParamDy.getDynamicObjectCollection("subentryentity");
            for (DynamicObject inputFieldDy : inputFields) {
                long fieldId = inputFieldDy.getLong("fieldid" + DOT + "id");
                // The Set collapses fields that share a retrieval item, so each id is queried
                // once.
                rtvlItemIds.add(fieldId);
            }
        }
        List<DynamicObject> retrievalItems = RuleCusControlHelper.getRetrievalItemsById(rtvlItemIds);
        // If the query returns the same id twice, the merge keeps the later item instead of
        // throwing on a duplicate key.
        return retrievalItems.stream()
                .collect(Collectors.toMap(item -> item.getLong("id"), Function.identity(), (o1, o2) -> o2));
    }

    /**
     * 初始化参数及类型
     *
     * @param rtvlItemMap 检索项
     * @param inputParam 入参
     * @param curAndAllSuperOrgIds 当前组织及其所有上级组织
     * @param conditionValue 已保存的条件值
     * @return 子级的信息
     */
    private static List<Map<String, String>> initParamAndType(Map<Long, DynamicObject> rtvlItemMap,
                                                              DynamicObject inputParam,
                                                              List<Long> curAndAllSuperOrgIds,
                                                              String conditionValue) {
        // Each "subentryentity" row is one field of this input parameter and becomes at most one
        // level-3 entry.
        DynamicObjectCollection inputFields = inputParam.getDynamicObjectCollection("subentryentity");
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        // 入参编码
        String paramNumber = inputParam.getString("inputnumber");
        for (DynamicObject inputFieldDy : inputFields) {
            // 检索项ID
            long fieldId = inputFieldDy.getLong("fieldid" + DOT + "id");
            // Null when the field has no retrieval item; initRuleControlInitParamTypeVo then
            // builds it from the input object's metadata.
            DynamicObject rtvlItemDy = rtvlItemMap.get(fieldId);
            // 实例化响应类型
            RuleControlInitParamTypeVo initParamTypeVo = initRuleControlInitParamTypeVo(
                    inputParam, inputFieldDy, rtvlItemDy);
            initParamTypeVo.setParamNumber(paramNumber);
            // inputnumber.[objnumber.]fieldnumber
            String paramFieldKey;
            // The object segment is left out only when objNumber is null; for input "p1", object
            // "o" and field "f" the key is "p1.o.f", and with no object it is "p1.f".
            if (null == initParamTypeVo.getObjNumber()) {
                paramFieldKey = paramNumber + DOT + initParamTypeVo.getFieldNumber();
            } else {
                paramFieldKey = paramNumber + DOT + initParamTypeVo.getObjNumber() + DOT + initParamTypeVo.getFieldNumber();
            }
            initParamTypeVo.setParamFieldKey(paramFieldKey);
            // 是否隐藏该项，包含两个条件：分配方式和适用组织
            boolean needHide = false;
            // The hide rule applies only to fields backed by a retrieval item, and only when a
            // creating org was given.
            if (null != rtvlItemDy && WTCCollections.isNotEmpty(curAndAllSuperOrgIds)) {
                // 分配方式
                String assignType = inputFieldDy.getString("fieldid.assigntype");
                // 适用组织
                Long applyOrgId = inputFieldDy.getLong("fieldid.applyorg.id");
                // Example: the org chain is [100, 200] and assigntype is "2"; apply org 300 hides
                // the field, while apply org 200 keeps it. Any other assigntype never hides.
                needHide = HRStringUtils.equals("2", assignType)
                        && !curAndAllSuperOrgIds.contains(applyOrgId);
            }
            // A hidden field may still be added if the saved condition refers to it; initParamType
            // decides this.
            initParamType(paramList, initParamTypeVo, needHide, conditionValue);
        }
        return paramList;
    }

    /**
     * Returns true only when a "conditionList" entry in the saved JSON has a "param" equal to the
     * key. An empty condition, or one without conditionList, gives false; malformed JSON makes
     * fastjson throw.
     */
    private static boolean isParamKeyExistInDb(String paramFieldKey, String conditionValue) {
        if (HRStringUtils.isNotEmpty(conditionValue)) {
            JSONObject jsObj = JSON.parseObject(conditionValue);
            if (jsObj.containsKey("conditionList")) {
                JSONArray conditionList = jsObj.getJSONArray("conditionList");
                for (int i = 0; i < conditionList.size(); i++) {
                    // 获取已存条件的param
                    String conditionParam = conditionList.getJSONObject(i).getString("param");
                    // 如果包含则保留
                    if (HRStringUtils.equals(paramFieldKey, conditionParam)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fills the value object from the retrieval item when one exists, otherwise from the input
     * object's entity metadata.
     */
    private static RuleControlInitParamTypeVo initRuleControlInitParamTypeVo(DynamicObject inputParam,
                                                                             DynamicObject inputFieldDy,
                                                                             DynamicObject rtvlItemDy) {
        RuleControlInitParamTypeVo ruleControlInitParamTypeVo = new RuleControlInitParamTypeVo();
        if (rtvlItemDy != null) {
            String belongObjNumber = rtvlItemDy.getString("belongobj.number");
            String fieldNumber = rtvlItemDy.getString("number");
            // A display name set on the field row wins over the retrieval item's own name.
            String displayName = inputFieldDy.getString("fielddisplayname");
            if (HRStringUtils.isEmpty(displayName)) {
                displayName = rtvlItemDy.getString("name");
            }
            String uniqueCode = rtvlItemDy.getString("uniqueCode");
            ruleControlInitParamTypeVo.setObjNumber(belongObjNumber);
            ruleControlInitParamTypeVo.setFieldNumber(fieldNumber);
            ruleControlInitParamTypeVo.setDisplayName(displayName);
            ruleControlInitParamTypeVo.setUniqueCode(uniqueCode);
            // Type, combo values and date format are read later by fillTypeInfo, but only when the
            // item has no belonging object.
            ruleControlInitParamTypeVo.setRetrievalWay(rtvlItemDy.getString("way"));
            ruleControlInitParamTypeVo.setType(rtvlItemDy.getString("type"));
            ruleControlInitParamTypeVo.setComboValue(rtvlItemDy.getString("combofield"));
            ruleControlInitParamTypeVo.setDateFormat(rtvlItemDy.getString("dateformat"));
        } else {
            // 没有检索项时，字段取自入参业务对象
            String belongObjNumber = inputParam.getString("inputobject.number");
            String fieldNumber = inputFieldDy.getString("fieldnumber");
            String displayName = inputFieldDy.getString("fielddisplayname");
            // 先看表中是否有缓存名称，没有则去单据元数据中重新获取
            if (HRStringUtils.isEmpty(displayName) && HRStringUtils.isNotEmpty(belongObjNumber)) {
                MainEntityType dataEntityType = getDataEntityType(belongObjNumber);
                if (dataEntityType != null) {
                    IDataEntityProperty property = dataEntityType.getProperties().get(fieldNumber);
                    if (property != null) {
                        displayName = property.getDisplayName().getLocaleValue();
                    }
                }
            }
            ruleControlInitParamTypeVo.setObjNumber(belongObjNumber);
            ruleControlInitParamTypeVo.setFieldNumber(fieldNumber);
            // Fallback fields get an empty unique code and retrieval way "3".
            String uniqueCode = "";
            ruleControlInitParamTypeVo.setDisplayName(displayName);
            ruleControlInitParamTypeVo.setUniqueCode(uniqueCode);
            ruleControlInitParamTypeVo.setRetrievalWay("3");
        }
        return ruleControlInitParamTypeVo;
    }

    /**
     * 初始化参数类型
     *
     * @param paramList 集合
     * @param initParamTypeVo 初始结果对象
     * @param needHide 是否需要隐藏
     * @param conditionValue 已保存的条件值
     */
    private static void initParamType(List<Map<String, String>> paramList, RuleControlInitParamTypeVo initParamTypeVo,
                                      boolean needHide, String conditionValue) {
        // 字段编号
        String fieldNumber = initParamTypeVo.getFieldNumber();
        // 所属对象编号
        String belongObjNumber = initParamTypeVo.getObjNumber();

        // The same key serves as id and number at first; fillTypeInfo may change both for
        // base-data fields.
        String paramFieldKey = initParamTypeVo.getParamFieldKey();
        // number为入参编号+字段编号
        Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(5);
        paramMap.put("id", paramFieldKey);
        paramMap.put("number", paramFieldKey);
        paramMap.put("level", "3");
        // text与name均为展示名称
        String displayName = initParamTypeVo.getDisplayName();
        paramMap.put("text",displayName);
        paramMap.put("name", displayName);
        String uniqueCode = initParamTypeVo.getUniqueCode();
        paramMap.put("uniqueCode", uniqueCode);
        paramMap.put("retrievalWay", initParamTypeVo.getRetrievalWay());
        // 填充参数类型码信息
        if (!fillTypeInfo(belongObjNumber, fieldNumber, paramFieldKey, initParamTypeVo, paramMap)) {
            return;
        }

        // 需要隐藏且之前没有保存过该条件，直接跳过
        if (needHide && !isParamKeyExistInDb(paramMap.get("number"), conditionValue)) {
            return;
        }
        // Entries keep the order of the input parameter's field rows.
        paramList.add(paramMap);
    }

    private static boolean fillTypeInfo(String belongObjNumber, String fieldNumber, String paramFieldKey,
                                        RuleControlInitParamTypeVo initParamTypeVo, Map<String, String> paramMap) {
        // No belonging object: the type string set on the retrieval item decides; an empty or
        // unknown type rejects the field.
        if (HRStringUtils.isEmpty(belongObjNumber)) {
            // 没有所属对象时，按检索项配置的类型处理
            String type = initParamTypeVo.getType();
            if (HRStringUtils.isEmpty(type)) {
                return false;
            }
            if (HRStringUtils.equals("string", type)) {
                paramMap.put("type", RuleParamTypeEnum.STRING.getValue());
                paramMap.put("typeDetail", RuleParamTypeEnum.STRING.getValue());
            } else if (HRStringUtils.equals("enum", type)) {
                // An enum needs its combo values as JSON; empty, unparsable or empty-list values
                // reject the field instead of showing an enum with no choices.
                if (HRStringUtils.isEmpty(initParamTypeVo.getComboValue())) {
                    return false;
                }

                // Enums are sent as strings, and typeDetail tells the client to show a choice
                // list.
                paramMap.put("type", RuleParamTypeEnum.STRING.getValue());
                paramMap.put("typeDetail", RuleParamTypeEnum.ENUM.getValue());
                List<ValueMapItem> mapItemList;
                try {
                    mapItemList = SerializationUtils.fromJsonStringToList(initParamTypeVo.getComboValue(),
                            ValueMapItem.class);
                } catch (Exception ignore) {
                    mapItemList = Collections.emptyList();
                }
                if (WTCCollections.isEmpty(mapItemList)) {
                    return false;
                }
                paramMap.put("enumList", SerializationUtils.toJsonString(mapItemList));
            } else if (HRStringUtils.equals("date", type)) {
                paramMap.put("type", RuleParamTypeEnum.DATE.getValue());
                paramMap.put("typeDetail", RuleParamTypeEnum.DATE.getValue());
                // A retrieval item with no date format falls back to "yyyy-MM-dd".
                paramMap.put("dateFormat", HRStringUtils.isNotEmpty(initParamTypeVo.getDateFormat())
                        ? initParamTypeVo.getDateFormat() : "yyyy-MM-dd");
            } else if (HRStringUtils.equals("number", type)) {
                paramMap.put("type", RuleParamTypeEnum.NUMBER.getValue());
                paramMap.put("typeDetail", RuleParamTypeEnum.NUMBER.getValue());
            } else if (HRStringUtils.equals("boolean", type)) {
                paramMap.put("type", RuleParamTypeEnum.BOOLEAN.getValue());
                paramMap.put("typeDetail", RuleParamTypeEnum.BOOLEAN.getValue());
                // Boolean fields get a fixed two-item yes/no list so the client can show them as a
                // choice.
                paramMap.put("enumList", SerializationUtils.toJsonString(getBoolean()));
            } else {
                return false;
            }
        } else {
            // The entity metadata path: an unknown entity or a field missing from it rejects the
            // field.
            MainEntityType dataEntityType = getDataEntityType(belongObjNumber);
            if (dataEntityType == null){
                return false;
            }
            IDataEntityProperty iproperty = dataEntityType.getProperties().get(fieldNumber);
            if (iproperty == null){
                return false;
            }
            // The property is cast to read its Java type name, which is matched against the type
            // sets above.
            DynamicProperty property = (DynamicProperty) iproperty;
            // 字段属性类型
            String type = property.getPropertyType().getTypeName();
            if (TYPE_STRING_SET.contains(type)) {
                // 文本
                paramMap.put("type", RuleParamTypeEnum.STRING.getValue());
                // String fields default to plain text; setEnumList upgrades combo-filtered ones to
                // enum or multi-enum.
                paramMap.put("typeDetail", RuleParamTypeEnum.STRING.getValue());
                // 如果是枚举
                setEnumList(property, paramMap);
            } else if (Date.class.getName().equals(type)) {
                // 日期类型
                paramMap.put("type", RuleParamTypeEnum.DATE.getValue());
                paramMap.put("typeDetail", RuleParamTypeEnum.DATE.getValue());
                // Metadata-typed dates always use "yyyy-MM-dd"; the retrieval item's date format
                // is not consulted on this path.
                paramMap.put("dateFormat", "yyyy-MM-dd");
            } else if (TYPE_NUMBER_SET.contains(type)) {
                // 数值
                paramMap.put("type", RuleParamTypeEnum.NUMBER.getValue());
                paramMap.put("typeDetail", RuleParamTypeEnum.NUMBER.getValue());
            } else if (TYPE_BOOLEAN_SET.contains(type)) {
                // 布尔型
                paramMap.put("type", RuleParamTypeEnum.BOOLEAN.getValue());
                paramMap.put("typeDetail", RuleParamTypeEnum.BOOLEAN.getValue());
                paramMap.put("enumList", SerializationUtils.toJsonString(getBoolean()));
            } else if (DynamicObject.class.getName().equals(type) ||
                    ("id".equals(initParamTypeVo.getFieldNumber()) && property instanceof LongProp)) {
                // 基础资料，或对象自身的id字段
                String entityNumber;
                // The category turns an admin-org entity into a tree picker type and marks person
                // entities.
                String category;
                // An entity's own long id field points back at its own entity and keeps the key. A
                // base-data field points at its base entity and its key gets ".id", so "p1.o.org"
                // becomes "p1.o.org.id".
                if ("id".equals(initParamTypeVo.getFieldNumber()) && property instanceof LongProp) {
                    entityNumber = belongObjNumber;
                    category = getCategory(entityNumber);
                    paramMap.put("id", paramFieldKey);
                    paramMap.put("number", paramFieldKey);
                } else {
                    entityNumber = getEntityNumber(property);
                    category = getCategory(entityNumber);
                    paramMap.put("id", paramFieldKey + ".id");
                    paramMap.put("number", paramFieldKey + ".id");
                }
                paramMap.put("type", RuleParamTypeEnum.DYNAMICOBJECT.getValue());
                // Admin-org base data gets its own type detail; all other base data stays the
                // generic dynamic-object detail.
                paramMap.put("typeDetail", "adminOrg".equals(category)
                        ? RuleParamTypeEnum.ADMINORG.getValue() : RuleParamTypeEnum.DYNAMICOBJECT.getValue());
                paramMap.put("entityNumber", entityNumber);
                paramMap.put("category", category);
                // 如果是MulBaseData
                if (property instanceof MulBasedataProp) {
                    // Multi-select base data is flagged and its typeDetail overridden with the
                    // multi-select form of the detail set above.
                    paramMap.put("multiple", "1");
                    paramMap.put("typeDetail", "adminOrg".equals(category)
                            ? RuleParamTypeEnum.MUL_ADMINORG.getValue() : RuleParamTypeEnum.MUL_DYNAMICOBJECT.getValue());
                }
            } else {
                // 其余按文本处理
                paramMap.put("type", RuleParamTypeEnum.STRING.getValue());
                // Any property type not matched above is treated as text, so such fields are never
                // dropped.
                paramMap.put("typeDetail", RuleParamTypeEnum.STRING.getValue());
            }
        }
        // Reaching here means paramMap has a type and typeDetail and the field may be added.
        return true;
    }

    /**
     * Wraps the metadata cache so that an unknown or broken entity is logged and returned as null;
     * every caller treats null as "no metadata".
     */
    private static MainEntityType getDataEntityType(String entityNumber) {
        try {
            return EntityMetadataCache.getDataEntityType(entityNumber);
        } catch (Exception exp) {
            LOG.warn("读取元数据失败！", exp);
            return null;
        }
    }

    /**
     * 获取基础资料编号
     *
     * @param property IDataEntityProperty
     * @return basedata编号
     */
    private static String getEntityNumber(Object property) {
        // Returns "" when the argument is neither base-data property nor String; getCategory then
        // maps it to category "".
        String entityNumber = "";
        if (property instanceof BasedataProp) {
            // 单基础资料
            entityNumber = ((BasedataProp) property).getBaseEntityId();
        } else if (property instanceof MulBasedataProp) {
            // 多基础资料
            entityNumber = ((MulBasedataProp) property).getBaseEntityId();
        } else if (property instanceof String) {
            entityNumber = (String) property;
        }
        return entityNumber;
    }

    /**
     * 获取基础资料类别
     *
     * @param entityNumber 基础资料编号
     * @return 基础资料类别
     */
    private static String getCategory(String entityNumber) {
        // Only the listed entity numbers get a category; all others get "", which fillTypeInfo
        // treats as plain base data.
        if (isAdminOrg(entityNumber)) {
            return "adminOrg";
        } else if (isPerson(entityNumber)) {
            return "person";
        } else {
            return "";
        }
    }

    /**
     * True only for the HR admin-org entity number; it decides the admin-org type details in
     * fillTypeInfo.
     */
    public static boolean isAdminOrg(String entityNumber) {
        return "haos_adminorghr".equals(entityNumber);
    }

    private static boolean isPerson(String entityNumber) {
        // Both the HR person entity and the platform user entity count as persons.
        return "hsas_personhr".equals(entityNumber) || "bos_user".equals(entityNumber);
    }

    /**
     * Used only for string-typed properties; their filter control type decides whether they become
     * enums. An enum-filtered property is cast to ComboProp to read its items.
     */
    private static void setEnumList(DynamicProperty property, Map<String, String> paramMap) {
        String controlType = ((FieldProp) property).getFilterControlType();
        if (RuleParamTypeEnum.ENUM.getValue().equals(controlType)) {
            List<ValueMapItem> mapItemList = ((ComboProp) property).getComboItems();
            paramMap.put("enumList", SerializationUtils.toJsonString(mapItemList));
            // 枚举
            paramMap.put("typeDetail", RuleParamTypeEnum.ENUM.getValue());
            if (property instanceof MulComboProp) {
                // 多选枚举
                paramMap.put("multiple", "1");
                // Multi-select combos override the single-enum detail just set and are flagged as
                // multiple.
                paramMap.put("typeDetail", RuleParamTypeEnum.MUL_ENUM.getValue());
            }
        }
    }

    /**
     * Builds the yes/no choice list for boolean fields: localized names wrapped in LocaleString,
     * paired with Boolean true and false values.
     */
    private static List<Map<String, Object>> getBoolean() {
        List<Map<String, Object>> booleanList = Lists.newArrayListWithExpectedSize(2);
        Map<String, Object> trueMap = Maps.newHashMapWithExpectedSize(2);
        LocaleString trueString = new LocaleString(ResManager.loadKDString("是",
                "RuleCusControlService_3", "wtc-wtbs-business", new Object[0]));
        trueMap.put("name", trueString);
        trueMap.put("value", Boolean.TRUE);
        booleanList.add(trueMap);
        Map<String, Object> falseMap = Maps.newHashMapWithExpectedSize(2);
        LocaleString falseString = new LocaleString(ResManager.loadKDString("否",
                "RuleCusControlService_4", "wtc-wtbs-business", new Object[0]));
        falseMap.put("name", falseString);
        falseMap.put("value", Boolean.FALSE);
        booleanList.add(falseMap);
        return booleanList;
    }

    /**
     * 获取当前输入参数
     *
     * @param param 输入参数
     * @return 拼装好的参数
     */
    private static Map<String, String> getParamMap(DynamicObject param) {
        // Builds a level-2 node for the input parameter itself. Id and number are both its
        // inputnumber, type and typeDetail are both its parameter type, and the date format is
        // fixed.
        Map<String, String> paramMap = Maps.newHashMapWithExpectedSize(5);
        paramMap.put("id", param.getString("inputnumber"));
        paramMap.put("number", param.getString("inputnumber"));
        paramMap.put("text", param.getString("inputname"));
        paramMap.put("name", param.getString("inputname"));
        paramMap.put("type", param.getString("inputparamstype"));
        paramMap.put("typeDetail", param.getString("inputparamstype"));
        paramMap.put("dateFormat", "yyyy-MM-dd");
        paramMap.put("level", "2");
        return paramMap;
    }

    /**
     * Joins the keys with dots through WTCStringUtils.joinOnDot, matching the dotted key format
     * used for parameters.
     */
    public static String getActionId(String... keys) {
        return WTCStringUtils.joinOnDot(keys);
    }

    /**
     * Queries id and structnumber from haos_adminorgdetail for the given ids; the map key is the
     * id as a string, and ids with no record are absent.
     */
    public static Map<String, String> getStructNumber(List<Long> ids) {
        Map<String, String> idStructNumMap = Maps.newHashMapWithExpectedSize(ids.size());
        QFilter filter = new QFilter("id", "in", ids);
        QFilter[] filters = {filter};
        DynamicObjectCollection adminOrgColl = QueryServiceHelper.query(
                "haos_adminorgdetail", "id,structnumber", filters);
        for (DynamicObject adminOrgDy : adminOrgColl) {
            idStructNumMap.put(adminOrgDy.getString("id"), adminOrgDy.getString("structnumber"));
        }
        return idStructNumMap;
    }

    /**
     * 处理前端传来的自定义控件数据
     */
    public static JSONObject getRequestParams(String eventArgs) {
        // An empty or null argument gives an empty JSONObject instead of null; non-empty text must
        // be valid JSON or fastjson throws.
        JSONObject jsonObject = new JSONObject();
        if (HRStringUtils.isNotEmpty(eventArgs)) {
            jsonObject = JSON.parseObject(eventArgs);
        }
        return jsonObject;
    }

    /**
     * 给前端自定义控件传值
     */
    public static void updateControlData(IFormView view, String controlKey, String actionKey, Object value) {
        // Wraps the value under actionKey, so the control receives {actionKey: value}.
        Map<String, Object> data = Maps.newHashMapWithExpectedSize(2);
        data.put(actionKey, value);
        updateControlData(view, controlKey, data);
    }

    /**
     * 给前端自定义控件传值
     */
    public static void updateControlData(IFormView view, String controlKey, Object data) {
        // Calls the client-side "updateData" method of the named control, with the data as its
        // single argument.
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(controlKey, "updateData", new Object[]{data});
    }

    public static Map<String, List<Map<String, String>>> getInputValueParam(long sceneId) {
        return Collections.emptyMap();
    }

    /**
     * 获取入参值集
     *
     * @return 入参值集
     */
    @Deprecated
    public static Map<String, List<Map<String, String>>> getInputValueParam(DynamicObjectCollection inputParams) {
        return Maps.newHashMapWithExpectedSize(100);
    }

    /**
     * For entities listed in entityToRetrievalRuleMap, adds "param1" to each saved condition whose
     * "param" matches a key built from the scene rules. Example: param "p1.o.org.id" mapped to "x"
     * gains "param1": "x".
     */
    public static String getConvertArgValue(String entityNumber, String conditionStr) {
        if (entityToRetrievalRuleMap.containsKey(entityNumber) && !HRStringUtils.isEmpty(conditionStr)) {
            Map<String, String> paramToParam1Map = getParamToParam1KeyMap(entityToRetrievalRuleMap.get(entityNumber));
            if (WTCCollections.isEmpty(paramToParam1Map)) {
                // With no configured mappings the input string is returned as is, without being
                // parsed.
                return conditionStr;
            }
            // "param"包含paramToParam1Map的键，则添加param1
            JSONObject jsObj = JSON.parseObject(conditionStr);
            if (jsObj.containsKey("conditionList")) {
                JSONArray conditionList = jsObj.getJSONArray("conditionList");
                for (int i = 0; i < conditionList.size(); i++) {
                    String conditionParam = conditionList.getJSONObject(i).getString("param");
                    // Conditions with an empty or unmapped param are left untouched; a mapped one
                    // has any existing "param1" overwritten.
                    if (HRStringUtils.isNotEmpty(conditionParam) && paramToParam1Map.containsKey(conditionParam)) {
                        conditionList.getJSONObject(i).put("param1", paramToParam1Map.get(conditionParam));
                    }
                }
            }
            // Once the input is parsed, the result is re-serialized from the parsed object even
            // when no condition matched.
            return jsObj.toString();
        }
        return conditionStr;
    }

    /**
     * Builds keys in the same "inputnumber.[objnumber.]fieldnumber" form as initParamAndType, so
     * they match the params saved by the editor.
     */
    private static Map<String, String> getParamToParam1KeyMap(List<Long> ruleIds) {
        Map<String, String> paramKeyMap = new HashMap<>(16);
        DynamicObject[] ruleDys = new HRBaseServiceHelper("wtbd_scenerulecfg").loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", ruleIds)});
        // No matching scene rule gives an empty map, which makes getConvertArgValue return the
        // condition unchanged.
        if (null == ruleDys || ruleDys.length == 0) {
            return Collections.emptyMap();
        }
        for (DynamicObject ruleDy : ruleDys) {
            DynamicObjectCollection entryColls = ruleDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryColls) {
                // inputNumber.objNumber.fieldNumber, 检索项类型为基础资料的，统一加上".id"
                String inputNumber = entry.getString("inputnumber");
                DynamicObjectCollection subEntryEntity = entry.getDynamicObjectCollection("subentryentity");
                // 没有子表条件，不需要转换
                if (WTCCollections.isEmpty(subEntryEntity)) {
                    // An entry with no field rows cannot produce a key, so it is skipped.
                    continue;
                }
                subEntryEntity.forEach(subEntry -> {
                    String belongObjNumber = subEntry.getString("fieldid.belongobj.number");
                    String fieldNumber = subEntry.getString("fieldid.number");
                    String fieldType = subEntry.getString("fieldid.type");
                    StringBuilder paramKeyBuffer = new StringBuilder();
                    // inputnumber.[objnumber.]fieldnumber
                    paramKeyBuffer.append(inputNumber);
                    // An empty belonging object leaves out the object segment, so input "p1" and
                    // field "f" give "p1.f".
                    if (HRStringUtils.isNotEmpty(belongObjNumber)) {
                        paramKeyBuffer.append(DOT).append(belongObjNumber);
                    }
                    paramKeyBuffer.append(DOT).append(fieldNumber);
                    // 如果是基础资料类型，且结尾不为".id"，则加上".id"
                    if (HRStringUtils.equals("dynamicObject", fieldType)
                            && !paramKeyBuffer.toString().endsWith(DOT + "id")) {
                        paramKeyBuffer.append(DOT).append("id");
                    }
                    // Only rows with a configured param1 go into the map; if two rows build the
                    // same key, the later one wins.
                    if (HRStringUtils.isNotEmpty(subEntry.getString("param1"))) {
                        paramKeyMap.put(paramKeyBuffer.toString(), subEntry.getString("param1"));
                    }
                });
            }
        }
        return paramKeyMap;
    }
}
