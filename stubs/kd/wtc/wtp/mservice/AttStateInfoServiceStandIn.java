// Stand-in for the platform class kd.wtc.wtp.mservice.IAttStateInfoService: accounting, lock, storage and frozen state of attendance files, from wtp_attstateinfo.
package kd.wtc.wtp.mservice;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;

/** One wtp_attstateinfo row per attendance file: fileboid, accountto, lockto, storageto, frozenstartdate, frozenenddate, ... */
public final class AttStateInfoServiceStandIn {

    private static final String APP = "wtp";
    private static final String SERVICE = "IAttStateInfoService";
    private static final String ENTITY = "wtp_attstateinfo";

    private AttStateInfoServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        switch (method) {
            case "queryAttStateInfoByFileBoId": {
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
                Map<Long, Map<String, Object>> result = new HashMap<>();
                for (DynamicObject row : rows(MServiceSupport.longs(args[0]))) {
                    result.put(row.getLong("fileboid"), MServiceSupport.toMap(row));
                }
                return result;
            }
            case "queryFrozenScopeByFileBoId": {
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
                Map<Long, Map<Date, Date>> result = new HashMap<>();
                for (DynamicObject row : rows(MServiceSupport.longs(args[0]))) {
                    Date start = row.getDate("frozenstartdate");
                    Date end = row.getDate("frozenenddate");
                    if (start != null && end != null) {
                        result.computeIfAbsent(row.getLong("fileboid"), k -> new LinkedHashMap<>()).put(start, end);
                    }
                }
                return result;
            }
            default:
                throw MServiceSupport.unknown(APP, SERVICE, method);
        }
    }

    private static DynamicObject[] rows(List<Long> fileBoIds) {
        return fileBoIds.isEmpty() ? new DynamicObject[0] : MServiceSupport.load(ENTITY, new QFilter("fileboid", "in", fileBoIds));
    }
}
