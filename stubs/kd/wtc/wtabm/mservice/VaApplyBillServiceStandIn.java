// Stand-in for the platform class kd.wtc.wtabm.mservice.IVaApplyBillService: the vacation bills of attendance persons, from wtabm_vaapply in the store.
package kd.wtc.wtabm.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.mservice.MServiceSupport;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.bill.va.rpc.AttPersonVaBillReq;

/**
 * wtabm_vaapply: personid (attendance person), billno, billstatus, attfile (file version), and the entry collection
 * entryentity with startdate, enddate, startmethod, endmethod, owndate, specialvatype. Bills in status B (submitted),
 * C (audited) or D count.
 */
public final class VaApplyBillServiceStandIn {

    private static final String APP = "wtabm";
    private static final String SERVICE = "IVaApplyBillService";

    private VaApplyBillServiceStandIn() {
    }

    @SuppressWarnings("unchecked")
    public static Object invoke(String method, Object[] args) {
        if ("getVaBillsByAttPersons".equals(method)) {
            MServiceSupport.checkArgs(APP, SERVICE, method, args, 1);
            return getVaBillsByAttPersons((List<AttPersonVaBillReq>) args[0]);
        }
        throw MServiceSupport.unknown(APP, SERVICE, method);
    }

    /** For each request: the person's vacation bills with an entry that meets [startDate, endDate], by person id. */
    private static Map<Long, List<VaBillVo>> getVaBillsByAttPersons(List<AttPersonVaBillReq> requests) {
        Map<Long, List<VaBillVo>> result = new HashMap<>();
        for (AttPersonVaBillReq request : requests) {
            DynamicObject[] bills = MServiceSupport.load("wtabm_vaapply",
                    new QFilter("personid", "=", request.getAttPersonId()),
                    new QFilter("billstatus", "in", new String[]{"B", "C", "D"}));
            for (DynamicObject bill : bills) {
                List<VaBillEntryEntityVo> entries = entriesMeeting(bill.getDynamicObjectCollection("entryentity"),
                        request.getStartDate(), request.getEndDate());
                if (entries.isEmpty()) {
                    continue;
                }
                VaBillVo vo = new VaBillVo();
                vo.setId(MServiceSupport.toLong(bill.getPkValue()));
                vo.setBillNo(bill.getString("billno"));
                vo.setAttPersonId(request.getAttPersonId());
                vo.setAttFileVid(bill.getLong("attfile.id"));
                vo.setAttFileBoId(bill.getLong("attfile.boid"));
                vo.setEntryEntities(entries);
                result.computeIfAbsent(request.getAttPersonId(), k -> new ArrayList<>()).add(vo);
            }
        }
        return result;
    }

    private static List<VaBillEntryEntityVo> entriesMeeting(DynamicObjectCollection entries, Date from, Date to) {
        List<VaBillEntryEntityVo> result = new ArrayList<>();
        if (entries == null) {
            return result;
        }
        for (DynamicObject entry : entries) {
            Date start = entry.getDate("startdate");
            Date end = entry.getDate("enddate");
            if ((to != null && start != null && start.after(to)) || (from != null && end != null && end.before(from))) {
                continue;
            }
            VaBillEntryEntityVo vo = new VaBillEntryEntityVo();
            vo.setId(MServiceSupport.toLong(entry.getPkValue()));
            vo.setStartDate(start);
            vo.setEndDate(end);
            vo.setStartMethod(entry.getString("startmethod"));
            vo.setEndMethod(entry.getString("endmethod"));
            vo.setOwnDate(entry.getDate("owndate"));
            vo.setSpecialVaType(entry.getString("specialvatype"));
            result.add(vo);
        }
        return result;
    }
}
