/*
 * Calls wrappers over person, organisation, position, job, file, report-relation, prompt,
 * split-date and exception-record services and checks what they return from rows each test saves
 * itself. row() saves a record and returns its generated primary key, so related rows are linked
 * by those keys. The current user id decides which person and employee the mobile helper resolves.
 */
package kd.wtc.wtbs.business.web.mservice;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.prompt.PromptService;
import kd.wtc.wtbs.business.quota.NewCalEffectiveDateUtils;
import kd.wtc.wtbs.business.web.WTCInvokeServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class HRServicesTest {

    private static Date d(int y, int m, int day) {
        return WTCDateUtils.toDate(LocalDate.of(y, m, day));
    }

    /**
     * Casts the saved object's primary key to Long; arguments come as key/value pairs.
     */
    private static long row(String entity, Object... kv) {
        HRBaseServiceHelper h = new HRBaseServiceHelper(entity);
        DynamicObject o = h.generateEmptyDynamicObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return (Long) ((DynamicObject) h.saveOne(o)).getPkValue();
    }

    @Test
    public void a5HrpiWrappersReturnTheServicesData() {
        RequestContext.get().setCurrUserId(7L);
        long ann = row("hrpi_person", "name", "Ann", "number", "A1");
        long bob = row("hrpi_person", "name", "Bob", "number", "B1");
        long annEmp = row("hrpi_employee", "person", ann, "startdate", d(2020, 1, 1));
        // User 7 is linked to Ann with no employee id. User 8 is linked to Bob with employee 555
        // set on the link itself.
        row("hrpi_personuserrel", "person", ann, "user", 7L);
        row("hrpi_personuserrel", "person", bob, "user", 8L, "employee", 555L);
        row("hrpi_empentrel", "employee", annEmp, "person", ann, "oldempnumber", "OLD-1");
        HRPIMServiceImpl hrpi = HRPIMServiceImpl.getInstance();

        Map<String, Object> base = hrpi.getPersonBaseInfo(bob);
        // The service's answer keeps the record under "data".
        Assert.assertEquals("Bob", ((Map<?, ?>) base.get("data")).get("name").toString());
        List<DynamicObject> persons = hrpi.listFieldsFilterInfoBatch("id", Arrays.asList(ann, bob), "id,name", null, "hrpi_person");
        Assert.assertEquals(2, persons.size());
        // The extra filter keeps only the row with number A1 of the two ids.
        Assert.assertEquals(1, hrpi.listFieldsFilterInfoBatch("id", Arrays.asList(ann, bob), "id,name",
                new QFilter("number", "=", "A1"), "hrpi_person").size());
        Assert.assertEquals("OLD-1", ((Map<?, ?>) hrpi.getEmpentrel(annEmp).get("data")).get("oldempnumber"));
        Assert.assertEquals(1, hrpi.listBatchEmployeeAttachs(Collections.singletonList(annEmp), null, "hrpi_empentrel").size());

        // the current user's person and employee, and a person's employee
        MobileCommonServiceHelper mobile = MobileCommonServiceHelper.getInstance();
        // The helper returns the person linked to current user 7 (Ann), not a user id.
        Assert.assertEquals(Long.valueOf(ann), mobile.getUserId());
        Assert.assertEquals(Long.valueOf(annEmp), mobile.getEmployeeId());
        // Bob's employee is read from the employee field on his user link (555), not from
        // hrpi_employee.
        Assert.assertEquals(Long.valueOf(555L), mobile.getEmployeeIdByPersonId(bob));
        // User 9 has no person link and person 12345 has no row, so both lookups give null.
        RequestContext.get().setCurrUserId(9L);
        Assert.assertNull(mobile.getUserId());
        Assert.assertNull(mobile.getEmployeeIdByPersonId(12345L));
    }

    @Test
    public void a5OrgPositionJobFileAndOtherServices() {
        RequestContext.get().setCurrUserId(7L);
        long root = 4001L, child = 4002L, pos = 4003L, job = 4004L;
        row("haos_adminorghr", "id", root, "boid", root, "name", "Root", "bsed", d(2020, 1, 1), "bsled", d(2999, 12, 31));
        row("haos_adminorghr", "id", child, "boid", child, "name", "Child", "parentorg", root, "bsed", d(2020, 1, 1),
                "bsled", d(2999, 12, 31));
        row("hbpm_positionhr", "id", pos, "boid", pos, "name", "Clerk", "bsed", d(2020, 1, 1), "bsled", d(2999, 12, 31));
        row("hbjm_jobhr", "id", job, "boid", job, "name", "Office", "bsed", d(2020, 1, 1), "bsled", d(2999, 12, 31));
        Date now = new Date();
        // Results are keyed by org id, each holding a list of version maps.
        Map<Long, List<Map<String, Object>>> orgs = HAOSMServiceImpl.getInstance().batchGetOrgInfo(d(2024, 1, 1), now, Arrays.asList(root, child));
        Assert.assertEquals("Child", orgs.get(child).get(0).get("name"));
        // The child is found as a sub-org because its parentorg is the root.
        List<Map<String, Object>> subs = HAOSMServiceImpl.getInstance().batchGetAllSubOrg(Collections.singletonList(root), now);
        Assert.assertEquals(Long.valueOf(child), subs.get(0).get("orgId"));
        Assert.assertEquals("Clerk", HBPMMServiceImpl.getInstance().queryPositionHisVersion(now, now, Collections.singletonList(pos))
                .get(pos).get(0).get("name"));
        Assert.assertEquals("Office", HBJMMServiceImpl.getInstance().getJobVersionChangeInfoByEventId(now, now,
                Collections.singletonList(job)).get(job).get(0).get("name"));

        long person = row("hrpi_person", "name", "Boss", "number", "S1");
        row("hspm_ermanfile", "person", person, "depemp", 66L, "number", "F-1");
        row("hspm_ermanfile", "person", person, "depemp", 67L, "number", "F-2");
        // Of the two files of the person, only the one with depemp 66 matches.
        List<Map<String, Object>> files = HSPMServiceImpl.getInstance().queryErManFileDetail(person, 66L);
        Assert.assertEquals(1, files.size());
        Assert.assertEquals("F-1", files.get(0).get("number"));
        row("hrpi_reportrelation", "depemp", 66L, "superior", person);
        Assert.assertEquals(Collections.singletonList(person), WTCInvokeServiceHelper.getSuperiorByAdministrativeReport(66L, 1L).get(66L));
        // A depemp with no report relation gives an empty map.
        Assert.assertTrue(WTCInvokeServiceHelper.getSuperiorByAdministrativeReport(99L, 1L).isEmpty());

        long prompt = row("hrcs_prompt", "content", "Fill in the reason");
        Assert.assertEquals("Fill in the reason", PromptService.getPromptContentById(prompt));
        Assert.assertEquals("", PromptService.getPromptContentById(0L));

        // The split date is static state. It reads null only if nothing earlier in the JVM has set
        // it.
        Assert.assertNull(NewCalEffectiveDateUtils.algorithmSplitDate());
        // A time of 01:00 on 2025-03-01 is passed in; reading it back gives the plain date
        // 2025-03-01.
        NewCalEffectiveDateUtils.upateAlgorithmSplitDate(new Date(d(2025, 3, 1).getTime() + 3600_000L));
        Assert.assertEquals(LocalDate.of(2025, 3, 1), NewCalEffectiveDateUtils.algorithmSplitDate());

        long exConfig = row("wtbd_exconfig", "name", "Late");
        long other = row("wtbd_exconfig", "name", "Early");
        row("wtte_exrecord", "attperson", person, "attfileboid", 800L, "owndate", d(2025, 3, 3), "exconfig", exConfig, "exvalue", "15");
        row("wtte_exrecord", "attperson", person, "attfileboid", 800L, "owndate", d(2025, 3, 3), "exconfig", other, "exvalue", "5");
        MobileCommonServiceHelper mobile = MobileCommonServiceHelper.getInstance();
        Assert.assertEquals(2, mobile.getExInfoByPersonDay(person, "2025-03-03", "").size());
        // Limiting to the "Late" config keeps one of the two records on 2025-03-03; its name is
        // read from the config row.
        List<Map<String, String>> late = mobile.getExInfoByAttFileBidDay(800L, "2025-03-03", new HashSet<>(Collections.singletonList(exConfig)));
        Assert.assertEquals(1, late.size());
        Assert.assertEquals("Late", late.get(0).get("exconfigname"));
        // No record exists on 2025-03-04, so the result is empty.
        Assert.assertTrue(mobile.getExInfoByPersonDay(person, "2025-03-04", Collections.<Long>emptySet()).isEmpty());
    }
}
