/*
 * Checks that BillUnifyQueryService.defaultQuery turns a BillQueryParam into a filter over stored
 * trip bills and leaves the matching rows in its result field. Each test stores bills whose start
 * and end dates are whole-day offsets from BASE. It then compares the sets of bill numbers
 * returned for several parameter combinations, the last being limited to the organisations a
 * permission lookup allows.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.BillPermQueryParam;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.BillQueryParam;

/** B12: a bill query builds its filter from the parameter and returns the stored bills it selects. */
public class BillUnifyQueryServiceTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Integer division rounds down to a multiple of DAY, so BASE is a UTC midnight and every
     * offset lands on a whole day.
     */
    private static final long BASE = 1780000000000L / DAY * DAY;
    private final HRBaseServiceHelper bills = new HRBaseServiceHelper("wtam_busitripbill");

    /** The trip app's query: the base class with its default query. */
    private DynamicObject[] query(BillQueryParam param) {
        // The empty anonymous body gives a subclass with only the base class's behaviour.
        BillUnifyQueryService service = new BillUnifyQueryService(BillQueryEnum.TP, param) {
        };
        service.defaultQuery(param, bills);
        return service.result;
    }

    /**
     * Stores one trip bill and gives its entry row the same span as the head, so date filters on
     * either level see the same days.
     */
    private long bill(String no, long attFile, long org, String status, String applyType, boolean change,
                      int fromDay, int toDay) {
        DynamicObject d = bills.generateEmptyDynamicObject();
        d.set("billno", no);
        d.set("attfile", attFile);
        d.set("org", org);
        d.set("billstatus", status);
        d.set("applytyperadio", applyType);
        d.set("ischange", change);
        d.set("isnottrip", false);
        d.set("isnewbill", true);
        d.set("startdate", new Date(BASE + fromDay * DAY));
        d.set("enddate", new Date(BASE + toDay * DAY));
        DynamicObjectCollection entries = d.getDynamicObjectCollection("entryentity");
        DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
        entry.set("startdate", new Date(BASE + fromDay * DAY));
        entry.set("enddate", new Date(BASE + toDay * DAY));
        entries.add(entry);
        return (Long) ((DynamicObject) bills.saveOne(d)).getPkValue();
    }

    /**
     * A TreeSet makes the comparison independent of row order.
     */
    private static Set<String> numbers(DynamicObject[] rows) {
        Set<String> set = new TreeSet<>();
        for (DynamicObject row : rows) {
            set.add(row.getString("billno"));
        }
        return set;
    }

    @Test
    public void tripQuerySelectsStoredBillsByFilter() {
        RequestContext.get().setCurrUserId(4711L);
        bill("B1", 1L, 10L, "C", "1", false, 0, 2);
        bill("B2", 1L, 10L, "B", "1", false, 3, 5);
        bill("B3", 2L, 10L, "C", "0", true, 1, 4);
        bill("B4", 1L, 10L, "A", "1", false, 0, 9);
        bill("B5", 1L, 20L, "D", "1", false, 20, 22);

        // default status B/C/D, no other condition
        assertEquals(set("B1", "B2", "B3", "B5"), numbers(query(new BillQueryParam())));

        BillQueryParam param = new BillQueryParam();
        param.setAttFileBoIdSet(Collections.singleton(1L));
        param.setStartDate(new Date(BASE + DAY));
        param.setEndDate(new Date(BASE + 4 * DAY));
        param.setProperties("id,billno");
        // File 1 within days 1 to 4 keeps B1 (days 0–2) and B2 (days 3–5). B3 is on file 2, B4 has
        // status A, and B5's days 20–22 lie outside the window.
        assertEquals(set("B1", "B2"), numbers(query(param)));

        param.setQueryOriginal(true);
        param.setBillStatusSet(new HashSet<>(Arrays.asList("A", "B")));
        // With statuses A and B, B2 (status B) and B4 (status A, days 0–9 overlapping) match,
        // while B1 (status C) drops out.
        assertEquals(set("B2", "B4"), numbers(query(param)));

        BillQueryParam other = new BillQueryParam();
        other.setApplyType(Boolean.FALSE);
        other.setChange(Boolean.TRUE);
        // B3 is the only bill with apply type "0" that is also a change bill, so setting change to
        // false leaves nothing.
        assertEquals(set("B3"), numbers(query(other)));
        other.setChange(Boolean.FALSE);
        assertEquals(set(), numbers(query(other)));
    }

    @Test
    public void permissionLimitsTheBillsToPermittedOrganisations() {
        long user = 4712L;
        RequestContext.get().setCurrUserId(user);
        bill("P1", 1L, 30L, "C", "1", false, 0, 2);
        bill("P2", 1L, 40L, "C", "1", false, 0, 2);
        BillQueryParam param = new BillQueryParam();
        param.setOrgIdSet(new HashSet<>(Arrays.asList(30L, 40L)));
        BillPermQueryParam perm = new BillPermQueryParam();
        perm.setUserId(user);
        perm.setAppNumber("wtam");
        perm.setEntityNumber("wtam_busitripbill");
        perm.setOrgKey("org");
        perm.setPerm("47150e89000000ac");
        param.setBillPermQueryParam(perm);
        // Both organisations are allowed at first. After the user's permitted organisations are
        // set to an empty list, no bill passes.
        assertEquals(set("P1", "P2"), numbers(query(param)));
        PermissionServiceHelper.setPermOrgs(user, Collections.emptyList());
        try {
            assertEquals(set(), numbers(query(param)));
        } finally {
            // Setting null again keeps the empty permission list from reaching later tests.
            PermissionServiceHelper.setPermOrgs(user, null);
        }
    }

    private static Set<String> set(String... s) {
        return new TreeSet<>(Arrays.asList(s));
    }
}
