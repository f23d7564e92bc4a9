/*
 * Tests the attendance person sync service. Persons are seeded in the hrpi tables.
 * checkAndGetPersonData turns them into current models and records a warning for each one it
 * rejects. updateAttPerson writes the models into the wtp tables, and setEarliestAndLatestDate
 * derives attendance date bounds from attendance files. A person's business id here is pid + 9
 * while its other rows use pid plus small offsets, so warnings and synced rows are looked up by
 * pid + 9 and by the source row ids. setUp sets the current user before each test.
 */
package kd.wtc.wtbs.business.web.attendperson;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class AttendPersonSynServiceTest {

    private static final Date MAX = WTCDateUtils.getMaxEndDate();

    private final AttendPersonSynService service = AttendPersonSynService.getInstance();

    private static Date d(int y, int m, int day) {
        return WTCDateUtils.toDate(LocalDate.of(y, m, day));
    }

    /**
     * Same helper as in the query test. id and boid both default to id, and since kv pairs are
     * applied afterwards a kv entry can override boid, as seedPerson does for the person row.
     */
    private static DynamicObject row(String entity, long id, Object... kv) {
        HRBaseServiceHelper h = new HRBaseServiceHelper(entity);
        DynamicObject o = h.generateEmptyDynamicObject();
        o.set("id", id);
        o.set("boid", id);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        h.saveOne(o);
        return o;
    }

    /** A person whose hrpi row id is pid and business id pid + 9, with an employee, a company post and a post (when withPost). */
    private static void seedPerson(long pid, String number, boolean withPost) {
        // boid pid + 9 overrides row's default, so the person's business id differs from its row
        // id while the employee and other rows still point at row id pid.
        row("hrpi_person", pid, "name", "P" + pid, "number", number, "boid", pid + 9);
        row("hrpi_employee", pid + 1, "person", pid, "bsed", d(2020, 1, 1), "bsled", MAX, "startdate", d(2020, 1, 1), "enddate", MAX);
        row("hrpi_pernontsprop", pid + 8, "person", pid, "age", 30);
        row("hrpi_fertilityinfo", pid + 6, "person", pid, "birthday", d(2024, 1, 1), "childrennumber", 1);
        // A person seeded without a post has no company post, which a3 uses to trigger the cmpemp
        // warning.
        if (withPost) {
            row("hrpi_cmpemp", pid + 2, "person", pid, "employee", pid + 1, "bsed", d(2020, 1, 1), "bsled", MAX,
                    "startdate", d(2020, 1, 1), "enddate", MAX, "datastatus", "1");
            row("hrpi_empposorgrel", pid + 3, "person", pid, "employee", pid + 1, "cmpemp", pid + 2, "adminorg", 9001L,
                    "bsed", d(2020, 1, 1), "bsled", MAX, "startdate", d(2020, 1, 1), "enddate", MAX, "datastatus", "1");
        }
    }

    @Before
    public void setUp() {
        RequestContext.get().setCurrUserId(1L);
    }

    @Test
    public void a3ChecksPersonsAndSyncsTheirTables() {
        // 1100 and 1200 are complete, 1300 has no post and 1400 has no person number; only the
        // first two pass the check.
        seedPerson(1100L, "N100", true);
        seedPerson(1200L, "N200", true);
        seedPerson(1300L, "N300", false);
        seedPerson(1400L, null, true);
        Map<Long, String> warn = new HashMap<>();
        AttendPersonCurrResult result = service.checkAndGetPersonData(Arrays.asList(1100L, 1200L, 1300L, 1400L), null, warn);
        Assert.assertEquals(2, result.getAttendPersonCurrModels().size());
        // Warnings are keyed by person business id (pid + 9), not by the id passed in.
        Assert.assertEquals("cmpemp not find", warn.get(1309L));
        Assert.assertEquals("person number not find", warn.get(1409L));
        Map<String, Object> ignore = new HashMap<>();
        // ignorecheckrel lets 1300 through despite its missing post, so three models come back.
        ignore.put("ignorecheckrel", Boolean.TRUE);
        Assert.assertEquals(3, service.checkAndGetPersonDataCustom(Arrays.asList(1100L, 1200L, 1300L), null, new HashMap<>(), ignore)
                .getAttendPersonCurrModels().size());

        service.updateAttPerson(result);
        HRBaseServiceHelper attPersons = new HRBaseServiceHelper("wtp_attendperson");
        // The synced attendance person row takes the person business id 1109 both as its key and
        // as its person field.
        DynamicObject ann = attPersons.loadSingle(1109L);
        Assert.assertEquals("P1100", ann.getString("name"));
        Assert.assertEquals(1109L, ann.getLong("person"));
        Assert.assertEquals(2, attPersons.count("wtp_attendperson", new QFilter[]{new QFilter("person", "in", Arrays.asList(1109L, 1209L))}));
        // Synced manage-scope and post rows reuse the source row ids, company post 1102 and post
        // 1103, and link back to attendance person 1109.
        DynamicObject scope = new HRBaseServiceHelper("wtp_managescope").loadSingle(1102L);
        Assert.assertEquals(1109L, scope.getLong("attperson.id"));
        Assert.assertEquals(1101L, scope.getLong("employee"));
        DynamicObject post = new HRBaseServiceHelper("wtp_depempjob").loadSingle(1103L);
        Assert.assertEquals(1103L, post.getLong("empposorgrel"));
        Assert.assertEquals(1102L, post.getLong("cmpemp.id"));
        Assert.assertEquals(1109L, post.getLong("attperson.id"));
        // The synced fertility row keeps the source id 1106 in both its key and fyid.
        Assert.assertEquals(1106L, new HRBaseServiceHelper("wtp_fertilityinfo").loadSingle(1106L).getLong("fyid"));

        // a second sync updates the same rows: their keys stay
        DynamicObject hrPerson = new HRBaseServiceHelper("hrpi_person").loadSingle(1100L);
        hrPerson.set("name", "P1100 new");
        new HRBaseServiceHelper("hrpi_person").saveOne(hrPerson);
        // warn is null here; both persons pass the check, so no warning needs to be written.
        service.updateAttPerson(service.checkAndGetPersonData(Arrays.asList(1100L, 1200L), null, null));
        Assert.assertEquals(2, attPersons.count("wtp_attendperson", new QFilter[]{new QFilter("person", "in", Arrays.asList(1109L, 1209L))}));
        Assert.assertEquals("P1100 new", attPersons.loadSingle(1109L).getString("name"));
        // After two syncs there is still one manage-scope row for 1109, so the row was updated in
        // place rather than added again.
        Assert.assertEquals(1, new HRBaseServiceHelper("wtp_managescope").count("wtp_managescope",
                new QFilter[]{new QFilter("attperson", "=", 1109L)}));
    }

    @Test
    public void a3EarliestAndLatestAttendDatesFromTheOtherOrgsFiles() {
        seedPerson(1500L, "N500", true);
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        // Attendance tag with attendstatus 1, referenced by both stored files.
        DynamicObject tag = row("wtp_atttag", 1590L, "attendstatus", "1");
        // Each span is {org, start year}: a file in org 1 from 2019 and one in org 2 from 2020,
        // both ending 2023-05-31. The year is cast back to int for d.
        long[][] spans = {{1L, 2019}, {2L, 2020}};
        for (long[] span : spans) {
            DynamicObject f = files.generateEmptyDynamicObject();
            f.set("person", 1509L);
            f.set("attperson", 1509L);
            f.set("org", span[0]);
            f.set("startdate", d((int) span[1], 1, 1));
            f.set("enddate", d(2023, 5, 31));
            f.set("iscurrentversion", true);
            f.set("datastatus", "1");
            f.set("usablestatus", "0");
            f.set("atttag", tag.getPkValue());
            files.saveOne(f);
        }
        // The new file is never saved; it is passed straight to setEarliestAndLatestDate and
        // covers org 1 from 2023-06-01 to 2025-12-31.
        DynamicObject newFile = files.generateEmptyDynamicObject();
        newFile.set("person", 1509L);
        newFile.set("attperson", 1509L);
        newFile.set("org", 1L);
        newFile.set("startdate", d(2023, 6, 1));
        newFile.set("enddate", d(2025, 12, 31));
        AttendPersonCurrResult result = service.checkAndGetPersonData(Collections.singletonList(1500L), null, null);
        service.setEarliestAndLatestDate(new DynamicObject[]{newFile}, result);
        AttendPersonCurrModel model = result.getAttendPersonCurrModels().get(0);
        // the file in the same org is left out: the earliest is the other org's file
        Assert.assertEquals(d(2020, 1, 1), model.getEarliestAttendDate());
        // The latest date is the new file's end, 2025-12-31, which is later than the stored files'
        // 2023-05-31.
        Assert.assertEquals(d(2025, 12, 31), model.getLatestAttendDate());
    }
}
