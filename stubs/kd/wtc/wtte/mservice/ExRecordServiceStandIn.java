// Stand-in for the platform class kd.wtc.wtte.mservice.IExRecordService: a person's attendance exceptions of one day, from wtte_exrecord.
package kd.wtc.wtte.mservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

/** wtte_exrecord rows: attperson, attfileboid, owndate, exconfig (the exception item), exvalue, exstarttime, exendtime. */
public final class ExRecordServiceStandIn {

    private static final String APP = "wtte";
    private static final String SERVICE = "IExRecordService";

    private ExRecordServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        String keyField;
        if ("getExInfoByPersonDay".equals(method)) {
            keyField = "attperson";
        } else if ("getExInfoByAttFileBidDay".equals(method)) {
            keyField = "attfileboid";
        } else {
            throw MServiceSupport.unknown(APP, SERVICE, method);
        }
        MServiceSupport.checkArgs(APP, SERVICE, method, args, 3);
        Date day;
        try {
            day = new SimpleDateFormat("yyyy-MM-dd").parse((String) args[1]);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Day '" + args[1] + "' is not yyyy-MM-dd.", e);
        }
        Set<Long> exConfigs = new HashSet<>();
        if (args[2] instanceof Collection) {
            exConfigs.addAll(MServiceSupport.longs(args[2]));
        } else if (args[2] != null && !args[2].toString().trim().isEmpty()) {
            for (String id : args[2].toString().split(",")) {
                exConfigs.add(Long.valueOf(id.trim()));
            }
        }
        Date nextDay = new Date(day.getTime() + 24L * 3600 * 1000);
        List<Map<String, String>> result = new ArrayList<>();
        for (DynamicObject row : MServiceSupport.load("wtte_exrecord", new QFilter(keyField, "=", MServiceSupport.toLong(args[0])),
                new QFilter("owndate", ">=", day), new QFilter("owndate", "<", nextDay))) {
            long exConfig = row.getLong("exconfig.id");
            if (!exConfigs.isEmpty() && !exConfigs.contains(exConfig)) {
                continue;
            }
            Map<String, String> info = new HashMap<>(8);
            info.put("id", String.valueOf(row.getPkValue()));
            info.put("exconfig", String.valueOf(exConfig));
            info.put("exconfigname", row.getString("exconfig.name"));
            info.put("exvalue", row.getString("exvalue"));
            info.put("exstarttime", format(row.getDate("exstarttime")));
            info.put("exendtime", format(row.getDate("exendtime")));
            result.add(info);
        }
        return result;
    }

    private static String format(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
