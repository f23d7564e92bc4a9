/*
 * Tests the services behind a form's rule-condition control. Before each test, a parent org 10
 * with child 100 and three retrieval items are stored. Scene configs built from these items feed
 * the input-parameter tree, whose items can be limited by assigned org. Other tests cover
 * rewriting condition params for one entity, the facade that writes to a custom or an HR rule
 * control on a view, and the F7 dialog parameters with their callback result.
 */
package kd.wtc.wtbs.business.rulecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.ruleengine.controls.TargetCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RuleCusControlServiceTest {

    /**
     * Ids of the retrieval items stored by seed before every test.
     */
    private long hours, level, day;

    @Before
    public void seed() {
        RequestContext.get().setCurrUserId(1L);
        // Org 100 is the current org, and it is stored as a child of org 10.
        RequestContext.get().setOrgId(100L);
        org(10L, 0L);
        org(100L, 10L);
        hours = item("Hours", "hours", "U_HOURS", "number", null, null, 0L);
        // Level is assigned (type "2") to org 10 and Day to org 900, while Hours has no
        // assignment. This drives the org filtering checked later.
        level = item("Level", "level", "U_LEVEL", "enum", "[{\"value\":\"A\",\"name\":{\"zh_CN\":\"Senior\"}}]", "2", 10L);
        day = item("Day", "day", "U_DAY", "date", null, "2", 900L);
    }

    private static void org(long id, long parent) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("bos_org");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("id", id);
        d.set("parent", parent);
        h.saveOne(d);
    }

    private static long item(String name, String number, String uniqueCode, String type, String combo, String assignType, long applyOrg) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("name", name);
        d.set("number", number);
        d.set("uniquecode", uniqueCode);
        d.set("type", type);
        d.set("way", "1");
        d.set("combofield", combo);
        d.set("assigntype", assignType);
        d.set("applyorg", applyOrg);
        return ((DynamicObject) h.saveOne(d)).getLong("id");
    }

    /** One dynamicObject input "attfile" over the given retrieval items, plus one plain string input. */
    private static long scene(Long inputObject, long... items) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbd_scenerulecfg");
        DynamicObject d = h.generateEmptyDynamicObject();
        DynamicObjectCollection inputs = d.getDynamicObjectCollection("entryentity");
        DynamicObject in = new DynamicObject(inputs.getDynamicObjectType());
        in.set("inputparamstype", "dynamicObject");
        in.set("inputobject", inputObject);
        in.set("inputnumber", "attfile");
        in.set("inputname", "Attendance file");
        DynamicObjectCollection fields = in.getDynamicObjectCollection("subentryentity");
        for (long item : items) {
            DynamicObject f = new DynamicObject(fields.getDynamicObjectType());
            f.set("fieldid", item);
            fields.add(f);
        }
        inputs.add(in);
        // The plain string input has no retrieval items, and the expected tree has only one node,
        // for the object input.
        DynamicObject plain = new DynamicObject(inputs.getDynamicObjectType());
        plain.set("inputparamstype", "string");
        plain.set("inputnumber", "remark");
        inputs.add(plain);
        return ((DynamicObject) h.saveOne(d)).getLong("id");
    }

    private static List<Map<String, Object>> children(List<Map<String, String>> tree) {
        // Parses the JSON array held as text under "children" in the first tree node into a list
        // of maps.
        return JSON.parseArray(tree.get(0).get("children")).stream().map(o -> (Map<String, Object>) o).collect(Collectors.toList());
    }

    @Test
    public void sceneInputParameterTreeFromSceneAndFieldConfigs() {
        long sceneId = scene(77L, hours, level, day);
        List<Map<String, String>> tree = RuleCusControlService.getInputParam(sceneId);
        assertEquals(1, tree.size());
        assertEquals("Attendance file", tree.get(0).get("text"));
        List<Map<String, Object>> params = children(tree);
        // Each param number is the input number, a dot and the item number, in the order the items
        // were listed.
        assertEquals(Arrays.asList("attfile.hours", "attfile.level", "attfile.day"),
                params.stream().map(p -> p.get("number")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("number", "enum", "date"), params.stream().map(p -> p.get("typeDetail")).collect(Collectors.toList()));
        assertEquals("U_HOURS", params.get(0).get("uniqueCode"));
        assertEquals("Level", params.get(1).get("name"));
        // The enum list stays as JSON text copied from the item's combo field.
        assertEquals("A", JSON.parseArray((String) params.get(1).get("enumList")).getJSONObject(0).getString("value"));

        // items assigned to an org are shown for that org and its subordinates only, or when already used
        DynamicObjectCollection inputs = RuleCusControlService.querySceneInputParams(sceneId);
        // For org 100, Level shows because its org 10 is an ancestor, and Day is hidden because
        // org 900 is not. Hours has no restriction.
        assertEquals(Arrays.asList("attfile.hours", "attfile.level"), children(RuleCusControlService.getInputParam(inputs, 100L))
                .stream().map(p -> p.get("number")).collect(Collectors.toList()));
        String used = "{\"conditionList\":[{\"param\":\"attfile.day\"}]}";
        // Passing a saved condition that already uses attfile.day brings Day back, giving all
        // three items.
        assertEquals(3, children(RuleCusControlService.getInputParam(inputs, 100L, used)).size());

        // An unknown scene id gives an empty tree rather than an error.
        assertTrue(RuleCusControlService.getInputParam(424242L).isEmpty());
        try {
            // An object input without a business object fails with a message naming its input
            // number.
            RuleCusControlService.getInputParam(scene(null, hours));
            fail("input without business object");
        } catch (KDBizException e) {
            assertEquals("编码attfile对应的业务对象不存在。", e.getMessage());
        }
        assertTrue(RuleOperatorsTypeService.getComparisonOperatorsMap().get("date").stream().anyMatch(m -> "-1w".equals(m.get("value"))));
    }

    @Test
    public void convertedConditionsGetParam1OfTheirRetrievalItem() {
        HRBaseServiceHelper objs = new HRBaseServiceHelper("wtbd_belongobj");
        DynamicObject obj = objs.generateEmptyDynamicObject();
        obj.set("number", "wtp_attfilebase");
        long objId = ((DynamicObject) objs.saveOne(obj)).getLong("id");
        HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_scenefieldcfg");
        DynamicObject org = items.generateEmptyDynamicObject();
        org.set("number", "org");
        org.set("type", "dynamicObject");
        org.set("belongobj", objId);
        long orgItem = ((DynamicObject) items.saveOne(org)).getLong("id");

        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbd_scenerulecfg");
        DynamicObject d = h.generateEmptyDynamicObject();
        // The id is set explicitly. The conversion for wtp_qtgenconfigdetail below finds this
        // config without being given any id.
        d.set("id", 1991398471189410816L);
        DynamicObjectCollection inputs = d.getDynamicObjectCollection("entryentity");
        DynamicObject in = new DynamicObject(inputs.getDynamicObjectType());
        in.set("inputnumber", "attfile");
        DynamicObjectCollection fields = in.getDynamicObjectCollection("subentryentity");
        DynamicObject f = new DynamicObject(fields.getDynamicObjectType());
        f.set("fieldid", orgItem);
        f.set("param1", "attfile.org.id");
        fields.add(f);
        inputs.add(in);
        h.saveOne(d);

        // The first param is the input number, the belonging object number, the item number and
        // "id". It matches the org item, so it gains that item's param1. attfile.hours matches no
        // configured item and gains none.
        String cond = "{\"conditionList\":[{\"param\":\"attfile.wtp_attfilebase.org.id\"},{\"param\":\"attfile.hours\"}]}";
        JSONArray list = JSON.parseObject(RuleCusControlService.getConvertArgValue("wtp_qtgenconfigdetail", cond)).getJSONArray("conditionList");
        assertEquals("attfile.org.id", list.getJSONObject(0).getString("param1"));
        assertNull(list.getJSONObject(1).getString("param1"));
        // For any other entity, the condition text is returned untouched.
        assertEquals(cond, RuleCusControlService.getConvertArgValue("wtp_other", cond));
    }

    private static void useCfg(String entity, String number, String hrControl, boolean enable) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbd_sceneusecfg");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("applyentity", entity);
        d.set("number", number);
        d.set("hrcontrolnumber", hrControl);
        d.set("isenable", enable);
        h.saveOne(d);
    }

    @Test
    public void conditionControlValuesOnAForm() {
        // wtcrule is a disabled custom config with no HR control number. hrctl points at the HR
        // rule control hrrule on the same form.
        useCfg("cus_otplan", "wtcrule", "", false);
        useCfg("cus_otplan", "hrctl", "hrrule", false);
        FormShowParameter p = new FormShowParameter();
        p.setFormId("cus_otplan");
        FormView view = new FormView(p) {
            @Override
            public String getEntityId() {
                return "cus_otplan";
            }
        };
        TargetCondition hr = new TargetCondition("hrrule");
        view.addControl(hr);

        RuleConditionService custom = RuleConditionService.getInstance("wtcrule").setView(view);
        Map<String, String> replace = new HashMap<>();
        replace.put("{org}", "attfile.org.id");
        custom.setReplaceText(replace);
        // Replacement keys are applied to the value on set, so {org} is stored as attfile.org.id.
        custom.setValue("{\"param\":\"{org}\"}");
        assertEquals("{\"param\":\"attfile.org.id\"}", custom.getValue());
        // Setting the value alone sends no action to the client.
        assertTrue(view.getClientViewProxy().getActions().isEmpty());
        RuleCusCacheService.cacheInitStatus(view, "wtcrule", true);
        custom.setPageState("edit");
        custom.clear();
        assertEquals("", custom.getValue());
        // After the page state change and the clear, exactly two client actions are recorded.
        List<Object[]> calls = view.getClientViewProxy().getActions();
        assertEquals(2, calls.size());
        // the custom config was switched on in the store; the HR rule control of an extension keeps its own
        assertTrue(new HRBaseServiceHelper("wtbd_sceneusecfg").queryOne("isenable",
                new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("number", "=", "wtcrule")}).getBoolean("isenable"));

        // The hrctl config delegates to the hrrule TargetCondition, so its value and date are read
        // back from that control.
        RuleConditionService standard = RuleConditionService.getInstance("hrctl").setView(view);
        standard.setValue("{\"conditionList\":[]}");
        standard.setDate("2024-05-10");
        standard.setPageState("view");
        assertEquals("{\"conditionList\":[]}", hr.getValue());
        assertEquals("2024-05-10", hr.getDate());
        assertEquals("{\"conditionList\":[]}", standard.getValue());
        // A number with no use config gives an empty value.
        assertEquals("", RuleConditionService.getInstance("nocfg").setView(view).getValue());
    }

    @Test
    public void f7ParameterAndItsCallback() {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbd_shift");
        DynamicObject s = h.generateEmptyDynamicObject();
        // The saved shift is enabled with status "C", matching the two filters the F7 parameter is
        // expected to carry.
        s.set("enable", "1");
        s.set("status", "C");
        h.saveOne(s);
        Map<String, Object> args = new HashMap<>();
        args.put("entityNumber", "attfile.wtbd_shift.id");
        args.put("isMulti", "true");
        args.put("value", "5,6");
        // From "attfile.wtbd_shift.id", the middle segment becomes the list form id. "true" turns
        // on multi-select, and "5,6" becomes the preselected rows as Long ids.
        ListShowParameter f7 = RuleCusControlF7Service.getOpenF7Parameter(args);
        assertEquals("wtbd_shift", f7.getBillFormId());
        assertTrue(f7.isMultiSelect());
        assertEquals(Arrays.asList((Object) 5L, 6L), Arrays.asList(f7.getSelectedRows()));
        List<String> filtered = f7.getListFilterParameter().getQFilters().stream().map(q -> q.getProperty()).collect(Collectors.toList());
        assertTrue(filtered.containsAll(Arrays.asList("enable", "status")));

        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(5L, "S05", "Early"));
        rows.add(new ListSelectedRow(6L, "S06", null));
        // The callback reads the index 3 from the action id "rule.f7.3.wtbd_shift". Ids come back
        // as strings, and a missing name falls back to the id. valueIdIsString is false because
        // the row ids are Long.
        Map<String, Object> back = RuleCusControlF7Service.getF7CallBack(new ClosedCallBackEvent(this, "rule.f7.3.wtbd_shift", rows));
        assertEquals(Arrays.asList("5", "6"), back.get("idList"));
        assertEquals(Arrays.asList("Early", "6"), back.get("nameList"));
        assertEquals(Arrays.asList("S05", "S06"), back.get("numberList"));
        assertEquals("3", back.get("index"));
        assertFalse((Boolean) back.get("valueIdIsString"));
        // A closed dialog with no selection gives an empty map.
        assertTrue(RuleCusControlF7Service.getF7CallBack(new ClosedCallBackEvent(this, "rule.f7.3.wtbd_shift", null)).isEmpty());
    }
}
