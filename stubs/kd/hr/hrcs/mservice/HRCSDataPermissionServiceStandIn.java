// Stand-in for the platform class kd.hr.hrcs.mservice.IHRCSDataPermissionService: HR data rules; none unless the host part sets one for a user.
package kd.hr.hrcs.mservice;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

public final class HRCSDataPermissionServiceStandIn {

    private static final String APP = "hrcs";
    private static final String SERVICE = "IHRCSDataPermissionService";

    /** userId + "|" + rule key (entity number, or entity number + "." + base-data property) -> data rule. */
    private static final Map<String, QFilter> RULES = new ConcurrentHashMap<>();

    private HRCSDataPermissionServiceStandIn() {
    }

    /** Host part: restricts what a user sees of an entity (ruleKey = entity) or of a base-data property (entity.prop). */
    public static void setDataRule(long userId, String ruleKey, QFilter rule) {
        if (rule == null) {
            RULES.remove(userId + "|" + ruleKey);
        } else {
            RULES.put(userId + "|" + ruleKey, rule);
        }
    }

    public static Object invoke(String method, Object[] args) {
        switch (method) {
            case "getDataRule":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 5);
                return rule(args[0], (String) args[2]);
            case "getDataRuleForBdProp":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 6);
                return rule(args[0], args[2] + "." + args[3]);
            case "matchDataRule":
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 6);
                return matchDataRule(args[0], (String) args[2], (QFilter) args[4]);
            default:
                throw MServiceSupport.unknown(APP, SERVICE, method);
        }
    }

    /** A fresh copy each time, as a remote service answers: callers add conditions to the filter they get. */
    private static QFilter rule(Object userId, String ruleKey) {
        QFilter rule = RULES.get(MServiceSupport.toLong(userId) + "|" + ruleKey);
        if (rule == null) {
            return null;
        }
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
                out.writeObject(rule);
            }
            try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                    new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
                return (QFilter) in.readObject();
            }
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every row of the entity that the filter selects, mapped to whether the user's data rule lets it through. */
    private static Map<Object, Boolean> matchDataRule(Object userId, String entity, QFilter filter) {
        Map<Object, Boolean> result = new LinkedHashMap<>();
        QFilter rule = rule(userId, entity);
        DynamicObject[] rows = filter == null ? MServiceSupport.load(entity) : MServiceSupport.load(entity, filter);
        for (DynamicObject row : rows) {
            result.put(row.getPkValue(), rule == null);
        }
        if (rule != null && !result.isEmpty()) {
            QFilter idFilter = new QFilter("id", "in", result.keySet());
            for (DynamicObject row : MServiceSupport.load(entity, idFilter, rule)) {
                result.put(row.getPkValue(), Boolean.TRUE);
            }
        }
        return result;
    }
}
