/*
 * Builds the list-selection dialog parameters for a rule control field and turns the dialog's
 * closing result back into id, name and number lists. getOpenF7Parameter resolves a dotted entity
 * key to the entity to list through the two getF7Param overloads, then assembles filters in
 * getQFilters and marks preselected rows. getF7CallBack reads the selected rows and parses the
 * callback action id by dot position, taking the entity number from the fourth segment and the row
 * index from the third. No state is held: every method is static and the constructor is private.
 */
package kd.wtc.wtbs.business.rulecontrol;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlConstants;
import kd.wtc.wtbs.common.rulecontrol.RuleCusControlF7Params;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Description 自定义控件 F7服务类
 */
@SuppressWarnings("unchecked")
public class RuleCusControlF7Service implements RuleCusControlConstants {

    private RuleCusControlF7Service() {
    }

    /**
     * 获取控件F7 (组织、下拉基础资料)
     */
    public static ListShowParameter getOpenF7Parameter(Map<String, Object> argsJson) {
        // argsJson must hold entityNumber and isMulti, since a missing key throws
        // NullPointerException here or on the next line; value and filters may be absent.
        String entityNumber = argsJson.get("entityNumber").toString();
        // 是否多选
        boolean isMulti = Boolean.parseBoolean(argsJson.get("isMulti").toString());
        // 已选中树、F7数据
        String selectedIdStr = null == argsJson.get("value") ? "" : argsJson.get("value").toString();
        // 过滤条件
        String filterStr = (String) argsJson.get("filters");
        // The number of dot-separated segments decides how getF7Param finds the entity to list, so
        // entityNumber is replaced by its result.
        String[] entities = entityNumber.split("\\.");
        RuleCusControlF7Params f7Param = getF7Param(entities);
        entityNumber = f7Param.getEntityNumber();
        ListShowParameter fsp = ShowFormHelper.createShowListForm(entityNumber, isMulti, 2);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setShowTitle(false);
        fsp.setHasRight(true);
        // 自定义传参
        fsp.setCustomParam("orgFuncId", f7Param.getOrgFunId());
        fsp.setCustomParam("orgViewSchemeNumber", f7Param.getOrgViewSchemeNumber());
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        List<QFilter> qFilters = getQFilters(mainEntityType, filterStr, entityNumber);
        // 查询当前版本组织
        if (WTCStringUtils.equals(entityNumber, "haos_adminorghr")) {
            qFilters.add(new QFilter("iscurrentversion", "=", true));
        }
        fsp.setListFilterParameter(new ListFilterParameter(qFilters, null));
        // Preselection applies only to multi-select, so a single-select dialog opens with nothing
        // marked even when a value is passed.
        if (isMulti && HRStringUtils.isNotEmpty(selectedIdStr)) {
            String[] selectedIdArr = selectedIdStr.split(",");
            // Ids arrive as comma-joined text, e.g. "101,102"; with a long primary key they become
            // 101L and 102L to match the key type, and any non-numeric part throws
            // NumberFormatException.
            if (mainEntityType.getPrimaryKey() instanceof LongProp) {
                fsp.setSelectedRows(Arrays.stream(selectedIdArr).map(Long::parseLong).toArray());
            } else {
                fsp.setSelectedRows(selectedIdArr);
            }
        }
        return fsp;
    }

    /**
     * 获取选中的F7
     */
    public static Map<String, Object> getF7CallBack(ClosedCallBackEvent closedCallBackEvent) {
        // A dialog closed without a selection has no return data, which gives the empty map below.
        ListSelectedRowCollection selectedCol = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (null == selectedCol) {
            return Collections.emptyMap();
        }
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        List<String> idList = Lists.newArrayListWithExpectedSize(16);
        List<String> nameList = Lists.newArrayListWithExpectedSize(16);
        List<String> numberList = Lists.newArrayListWithExpectedSize(16);
        for (ListSelectedRow select : selectedCol) {
            idList.add(select.getPrimaryKeyValue().toString());
            // A row without a name falls back to its primary key text, so nameList keeps the same
            // length and order as idList.
            nameList.add(HRStringUtils.isEmpty(select.getName()) ? select.getPrimaryKeyValue().toString() : select.getName());
            numberList.add(select.getNumber());
        }
        String actionId = closedCallBackEvent.getActionId();
        // The action id needs at least four dot-separated parts, or indexing throws; e.g.
        // "p.q.3.entity" gives entity "entity" and index "3".
        String[] split = actionId.split("\\.");
        String entityNumber = split[3];
        // 规则控件的组织特殊展现结构的编码
        if (RuleCusControlService.isAdminOrg(entityNumber)) {
            // For admin orgs the numbers read from the rows are replaced by structure numbers
            // looked up by id, in idList order; ids must be numeric here, and an id missing from
            // the lookup leaves a null entry.
            numberList.clear();
            Map<String, String> result = RuleCusControlService.getStructNumber(idList.stream().map(Long::parseLong).collect(Collectors.toList()));
            for (String id : idList) {
                numberList.add(result.get(id));
            }
        }
        resultMap.put("idList", idList);
        resultMap.put("nameList", nameList);
        resultMap.put("numberList", numberList);
        // True only when the first selected row's key is a String; an empty selection gives false
        // because null is not an instance of any type.
        resultMap.put("valueIdIsString", (WTCCollectionIndexUtil.getEleFromList(selectedCol, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(selectedCol, 0).get().getPrimaryKeyValue() : null) instanceof String);
        resultMap.put("index", split[2]);
        return resultMap;
    }

    /**
     * Reads the field from the entity's metadata: an org field yields its base entity, org
     * function and view scheme number; a single or multi base-data field yields only its base
     * entity; an unknown or other field yields an empty params object.
     */
    private static RuleCusControlF7Params getF7Param(String entityNumber, String field) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        DynamicProperty prop = (DynamicProperty) mainEntityType.getAllFields().get(field);
        if (prop instanceof OrgProp) {
            OrgProp orgProp = (OrgProp)prop;
            OrgViewSchemeProp orgViewScheme = orgProp.getOrgViewScheme();
            return new RuleCusControlF7Params(orgProp.getBaseEntityId(),
                    orgProp.getOrgFunc(), orgViewScheme == null ? null : orgViewScheme.getNumber());
        } else if (prop instanceof BasedataProp) {
            return new RuleCusControlF7Params(((BasedataProp)prop).getBaseEntityId());
        } else if (prop instanceof MulBasedataProp) {
            return new RuleCusControlF7Params(((MulBasedataProp)prop).getBaseEntityId());
        }
        return new RuleCusControlF7Params();
    }

    private static RuleCusControlF7Params getF7Param(String[] entities) {
        RuleCusControlF7Params f7Param;
        // Segment positions (zero-based) by count: six parts use parts 3 and 4 as entity and
        // field; five parts resolve field 2 of entity 1 to its base entity, then look up field 3
        // there; four use parts 1 and 2; three take part 1 as the entity itself; any other count
        // takes part 0, e.g. "bd_x" stays "bd_x".
        if (entities.length == 6) {
            f7Param = getF7Param(entities[3], entities[4]);
        } else if (entities.length == 5) {
            // If part 2 is not a base-data field, this empty entity number is passed on.
            String entityNumber = "";
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entities[1]);
            DynamicProperty prop = (DynamicProperty) mainEntityType.getAllFields().get(entities[2]);
            if (prop instanceof BasedataProp) {
                entityNumber = ((BasedataProp)prop).getBaseEntityId();
            } else if (prop instanceof MulBasedataProp) {
                entityNumber = ((MulBasedataProp)prop).getBaseEntityId();
            }
            f7Param = getF7Param(entityNumber, entities[3]);
        } else if (entities.length == 4) {
            f7Param = getF7Param(entities[1], entities[2]);
        } else if (entities.length == 3) {
            f7Param = new RuleCusControlF7Params(entities[1]);
        } else {
            f7Param = new RuleCusControlF7Params(entities[0]);
        }
        return f7Param;
    }

    private static List<QFilter> getQFilters(MainEntityType mainEntityType, String filterStr, String entityNumber) {
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(2);
        // The enabled and status filters are added only when the entity has those properties, so
        // entities without them are not filtered on them.
        if (null != mainEntityType.findProperty("enable")) {
            qFilters.add(new QFilter("enable", "=", "1"));
        }
        if (null != mainEntityType.findProperty("status")) {
            qFilters.add(new QFilter("status", "=", "C"));
        }
        if (HRStringUtils.isNotEmpty(filterStr)) {
            // filterStr is a JSON array of serialized QFilters, appended after the default
            // filters.
            List<QFilter> qFilterList = SerializationUtils.fromJsonStringToList(filterStr, QFilter.class);
            if (!CollectionUtils.isEmpty(qFilterList)) {
                qFilters.addAll(qFilterList);
            }
        }
        // 控件F7数据权限过滤
        Optional<QFilter> dataFilterOpl = HRAuthService.getInstance().getF7PermQFilterByDataRule(entityNumber,"ruleConditionF7AuthEnable");
        dataFilterOpl.ifPresent(qFilters::add);
        return qFilters;
    }
}
