// Stand-in for the platform class kd.hr.hrpi.mservice.IHRPIEmployeeService: employee data of hrpi and its service-length calculation setting.
package kd.hr.hrpi.mservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The date from which service length is computed the new way is the effectivedate of the one hrpi_serlencalcparam row. */
public final class HRPIEmployeeServiceStandIn {

    private static final String APP = "hrpi";
    private static final String SERVICE = "IHRPIEmployeeService";
    private static final String PARAM_ENTITY = "hrpi_serlencalcparam";

    private HRPIEmployeeServiceStandIn() {
    }

    public static Object invoke(String method, Object[] args) {
        switch (method) {
            case "getEmpentrel": {
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
                DynamicObject[] rows = MServiceSupport.load("hrpi_empentrel",
                        new QFilter("employee", "=", MServiceSupport.toLong(args[0])));
                return rows.length == 0 ? MServiceSupport.reply(false, "No employment relation.", null)
                        : MServiceSupport.reply(true, "", MServiceSupport.toMap(rows[rows.length - 1]));
            }
            case "listBatchEmployeeAttachs": {
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 3);
                QFilter employeeFilter = new QFilter("employee", "in", MServiceSupport.longs(args[0]));
                return MServiceSupport.toMaps(args[1] == null ? MServiceSupport.load((String) args[2], employeeFilter)
                        : MServiceSupport.load((String) args[2], employeeFilter, (QFilter) args[1]));
            }
            case "queryServiceLenNewCalcMethodEffectiveDate": {
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 0);
                DynamicObject[] rows = MServiceSupport.load(PARAM_ENTITY);
                return MServiceSupport.reply(true, "", rows.length == 0 ? null : rows[0].getDate("effectivedate"));
            }
            case "updateServiceLenNewCalcMethodEffectiveDate": {
                MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
                HRBaseServiceHelper helper = new HRBaseServiceHelper(PARAM_ENTITY);
                DynamicObject[] rows = MServiceSupport.load(PARAM_ENTITY);
                DynamicObject row = rows.length == 0 ? helper.generateEmptyDynamicObject() : rows[0];
                row.set("effectivedate", (Date) args[0]);
                helper.save(new DynamicObject[]{row});
                return MServiceSupport.reply(true, "", null);
            }
            default:
                throw MServiceSupport.unknown(APP, SERVICE, method);
        }
    }
}
