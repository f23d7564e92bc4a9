// Stand-in for the platform class kd.hr.brm.mservice.IBRMRuleService: the brm rule engine, evaluating the rules of the stored brm_policy_edit policies.
package kd.hr.brm.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

/**
 * A policy (brm_policy_edit) holds rules in its entry entryrulelist. Each rule has
 * filtercondition: {"conditionList": [{"name", "param", "operators", "value"}], "conditionExpressStr": "1 and (2 or 3)"}
 * where param is inputKey.x.field (the field path of the input object named inputKey) and value a comma list;
 * and results: {"key": value | {"entity": e, "id": n}} where {"entity", "id"} stands for that stored row.
 * The policy's defaultresults has the same form. Every rule whose condition holds contributes its results.
 */
public final class BRMRuleServiceStandIn {

    private static final String APP = "brm";
    private static final String SERVICE = "IBRMRuleService";

    private BRMRuleServiceStandIn() {
    }

    @SuppressWarnings("unchecked")
    public static Object invoke(String method, Object[] args) {
        if ("callRuleEngine".equals(method)) {
            MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
            return callRuleEngine((Map<String, Object>) args[0]);
        }
        throw MServiceSupport.unknown(APP, SERVICE, method);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> callRuleEngine(Map<String, Object> request) {
        Map<String, Object> inputs = (Map<String, Object>) request.get("inputParams");
        List<Long> policyIds = MServiceSupport.longs(request.get("executePolicyIds"));
        List<Map<String, Object>> policyResults = new ArrayList<>();
        DynamicObject[] policies = policyIds.isEmpty() ? new DynamicObject[0]
                : MServiceSupport.load("brm_policy_edit", new QFilter("id", "in", policyIds));
        for (DynamicObject policy : policies) {
            List<Map<String, Object>> ruleResults = new ArrayList<>();
            if (policy.getDynamicObjectCollection("entryrulelist") != null) {
                for (DynamicObject rule : policy.getDynamicObjectCollection("entryrulelist")) {
                    if (holds(rule.getString("filtercondition"), inputs)) {
                        Map<String, Object> ruleResult = new HashMap<>(2);
                        ruleResult.put("matchResults", results(rule.getString("results")));
                        ruleResults.add(ruleResult);
                    }
                }
            }
            Map<String, Object> policyResult = new HashMap<>(4);
            policyResult.put("policyId", policy.getPkValue());
            policyResult.put("ruleResults", ruleResults);
            policyResult.put("defaultResults", results(policy.getString("defaultresults")));
            policyResults.add(policyResult);
        }
        Map<String, Object> response = new HashMap<>(4);
        response.put("responseCode", "200");
        response.put("sceneNumber", request.get("sceneNumber"));
        response.put("policyResults", policyResults);
        return response;
    }

    private static Map<String, Object> results(String json) {
        Map<String, Object> results = new LinkedHashMap<>();
        if (json == null || json.trim().isEmpty()) {
            return results;
        }
        JSONObject object = JSON.parseObject(json);
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof JSONObject && ((JSONObject) value).containsKey("entity")) {
                JSONObject ref = (JSONObject) value;
                DynamicObject[] rows = MServiceSupport.load(ref.getString("entity"), new QFilter("id", "=", ref.getLong("id")));
                value = rows.length == 0 ? null : rows[0];
            }
            results.put(entry.getKey(), value);
        }
        return results;
    }

    private static boolean holds(String conditionJson, Map<String, Object> inputs) {
        if (conditionJson == null || conditionJson.trim().isEmpty()) {
            return true;
        }
        JSONObject condition = JSON.parseObject(conditionJson);
        JSONArray conditions = condition.getJSONArray("conditionList");
        Map<String, Boolean> values = new LinkedHashMap<>();
        if (conditions != null) {
            for (int i = 0; i < conditions.size(); i++) {
                JSONObject item = conditions.getJSONObject(i);
                values.put(item.getString("name"), test(item, inputs));
            }
        }
        String expression = condition.getString("conditionExpressStr");
        if (expression == null || expression.trim().isEmpty()) {
            return !values.containsValue(Boolean.FALSE);
        }
        return new Expression(expression, values).parse();
    }

    private static boolean test(JSONObject item, Map<String, Object> inputs) {
        String[] path = item.getString("param").split("\\.");
        Object input = inputs == null ? null : inputs.get(path[0]);
        Object actual = null;
        if (input instanceof DynamicObject && path.length > 1) {
            StringBuilder field = new StringBuilder();
            for (int i = path.length >= 3 ? 2 : 1; i < path.length; i++) {
                field.append(field.length() == 0 ? "" : ".").append(path[i]);
            }
            actual = ((DynamicObject) input).get(field.toString());
        }
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        String actualText = actual == null ? null : actual.toString();
        List<String> expected = new ArrayList<>();
        String value = item.getString("value");
        if (value != null) {
            for (String part : value.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                if (!part.trim().isEmpty()) {
                    expected.add(part.trim());
                }
            }
        }
        String operator = item.getString("operators") == null ? "=" : item.getString("operators").trim().toLowerCase();
        switch (operator) {
            case "=":
            case "equals":
            case "in":
                return actualText != null && expected.contains(actualText);
            case "!=":
            case "<>":
            case "not_equals":
            case "notequals":
            case "not in":
            case "not_in":
            case "notin":
                return actualText == null || !expected.contains(actualText);
            case "is null":
            case "is_null":
            case "isnull":
                return actualText == null || actualText.isEmpty() || "0".equals(actualText);
            case "is not null":
            case "is_not_null":
            case "isnotnull":
                return !(actualText == null || actualText.isEmpty() || "0".equals(actualText));
            default:
                throw new UnsupportedOperationException("The brm stand-in does not know the operator '" + operator + "'.");
        }
    }

    /** "1 and (2 or 3)" over condition names; and binds tighter than or. */
    private static final class Expression {

        private final List<String> tokens = new ArrayList<>();
        private final Map<String, Boolean> values;
        private int position;

        Expression(String text, Map<String, Boolean> values) {
            this.values = values;
            for (String token : text.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")) {
                tokens.add(token);
            }
        }

        boolean parse() {
            boolean result = or();
            if (position != tokens.size()) {
                throw new IllegalArgumentException("Bad condition expression: " + String.join(" ", tokens));
            }
            return result;
        }

        private boolean or() {
            boolean result = and();
            while (position < tokens.size() && "or".equalsIgnoreCase(tokens.get(position))) {
                position++;
                result = and() | result;
            }
            return result;
        }

        private boolean and() {
            boolean result = term();
            while (position < tokens.size() && "and".equalsIgnoreCase(tokens.get(position))) {
                position++;
                result = term() & result;
            }
            return result;
        }

        private boolean term() {
            if (position >= tokens.size()) {
                throw new IllegalArgumentException("Bad condition expression: " + String.join(" ", tokens));
            }
            String token = tokens.get(position++);
            if ("(".equals(token)) {
                boolean result = or();
                position++;
                return result;
            }
            return Boolean.TRUE.equals(values.get(token));
        }
    }
}
