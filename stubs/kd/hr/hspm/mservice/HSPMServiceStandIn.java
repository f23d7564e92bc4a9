// Stand-in for the platform class kd.hr.hspm.mservice.IHSPMService: personnel file details, from the entity the query names.
package kd.hr.hspm.mservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

public final class HSPMServiceStandIn {

    private static final String APP = "hspm";
    private static final String SERVICE = "IHSPMService";

    private HSPMServiceStandIn() {
    }

    /** queryErManFileDetail({entityname, person: [ids], depemp: [ids]}, pageIndex, pageSize) -> {success, data: [rows]}. */
    @SuppressWarnings("unchecked")
    public static Object invoke(String method, Object[] args) {
        if (!"queryErManFileDetail".equals(method)) {
            throw MServiceSupport.unknown(APP, SERVICE, method);
        }
        MServiceSupport.checkArgs(APP, SERVICE, method, args, 3);
        Map<String, Object> query = (Map<String, Object>) args[0];
        List<QFilter> filters = new ArrayList<>();
        for (Map.Entry<String, Object> entry : query.entrySet()) {
            if (!"entityname".equals(entry.getKey())) {
                filters.add(new QFilter(entry.getKey(), "in", MServiceSupport.longs(entry.getValue())));
            }
        }
        DynamicObject[] rows = MServiceSupport.load((String) query.get("entityname"), filters.toArray(new QFilter[0]));
        int from = ((Number) args[1]).intValue() * ((Number) args[2]).intValue();
        int to = Math.min(rows.length, from + ((Number) args[2]).intValue());
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = from; i < to; i++) {
            page.add(MServiceSupport.toMap(rows[i]));
        }
        return MServiceSupport.reply(true, "", page);
    }
}
