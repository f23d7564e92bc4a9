/*
 * Tests the attendance person query service against rows stored through HRBaseServiceHelper. Each
 * test first seeds org, position and job rows with seedOrgs and persons with seedPerson, then
 * reads them back through getHisAttPersonInfo, getCurrentAttPerson or the post-id variants and
 * checks the assembled models. Seeded ids follow fixed offsets from a person id, so assertions
 * name related rows by arithmetic, such as pid + 2 for the company post and pid + 3 for the post's
 * business id. setUp puts a current user id into the request context before every test.
 */
package kd.wtc.wtbs.business.web.attendperson;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class AttendPersonServiceImplTest {

    /**
     * Open end date given to every seeded version that never closes.
     */
    private static final Date MAX = WTCDateUtils.getMaxEndDate();
    /**
     * Fixed ids for the referenced rows. They sit above every person-derived id here (100 to 408),
     * so the two ranges never collide, and ORG_A + 50 holds the second Dept A version.
     */
    private static final long ORG_A = 9001L, ORG_B = 9002L, COMPANY = 9100L, POSITION = 9200L, JOB = 9300L;

    private final AttendPersonServiceImpl service = AttendPersonServiceImpl.getInstance();

    /**
     * Turns a calendar day into a Date through WTCDateUtils, so seeded dates and expected values
     * are built the same way.
     */
    private static Date d(int y, int m, int day) {
        return WTCDateUtils.toDate(LocalDate.of(y, m, day));
    }

    /**
     * Creates, saves and returns one row of the entity. id and boid both start as id, so each row
     * is its own business object unless boid is changed later. kv holds alternating field names
     * and values applied in order, so it needs an even length and String keys, or the loop throws
     * ArrayIndexOutOfBoundsException or ClassCastException.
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

    /** A person (id pid) with an employee, a company post, a post in ORG_A until 2024 then in ORG_B, and two children. */
    static void seedPerson(long pid, String name) {
        // This person's rows take ids pid to pid + 8, so two seeded persons must be at least 9
        // apart; the tests use steps of 100.
        row("hrpi_person", pid, "name", name, "number", name + "-no");
        row("hrpi_employee", pid + 1, "person", pid, "bsed", d(2020, 1, 1), "bsled", MAX, "startdate", d(2020, 1, 1),
                "enddate", MAX, "empnumber", "E" + pid);
        row("hrpi_cmpemp", pid + 2, "person", pid, "employee", pid + 1, "bsed", d(2020, 1, 1), "bsled", MAX,
                "startdate", d(2020, 1, 1), "enddate", MAX, "managingscope", COMPANY, "datastatus", "1");
        // Fields shared by both versions of the post; concat appends the org, dates and status
        // that differ per version.
        Object[] post = {"person", pid, "employee", pid + 1, "cmpemp", pid + 2, "company", COMPANY, "position", POSITION,
                "job", JOB, "depemp", pid + 5, "isprimary", "1"};
        // First version is ORG_A to the end of 2024 with datastatus -1; the second is ORG_B from
        // 2025 with datastatus 1, which is the one a2 sees as current.
        DynamicObject v1 = row("hrpi_empposorgrel", pid + 3, concat(post, "adminorg", ORG_A, "bsed", d(2020, 1, 1),
                "bsled", d(2024, 12, 31), "startdate", d(2020, 1, 1), "enddate", d(2024, 12, 31), "datastatus", "-1"));
        DynamicObject v2 = row("hrpi_empposorgrel", pid + 4, concat(post, "adminorg", ORG_B, "bsed", d(2025, 1, 1),
                "bsled", MAX, "startdate", d(2025, 1, 1), "enddate", MAX, "datastatus", "1"));
        // row saved v2 as its own business object, boid pid + 4. Re-pointing boid to pid + 3 and
        // saving again makes both rows versions of one post, which is why a1 finds them under key
        // pid + 3 and a2 maps post id 303 to version 304.
        v2.set("boid", pid + 3);
        new HRBaseServiceHelper("hrpi_empposorgrel").saveOne(v2);
        // The post points at this row through depemp = pid + 5; its assignno "A" + pid is the
        // assign number a1 reads from the post.
        row("hrpi_depemp", pid + 5, "person", pid, "startdate", d(2020, 1, 1), "enddate", MAX, "assignno", "A" + pid,
                "bsed", d(2020, 1, 1), "bsled", MAX);
        // Two children: the later birthday, 2024-03-01, is reported as the single fertility info,
        // and both appear in the list.
        row("hrpi_fertilityinfo", pid + 6, "person", pid, "birthday", d(2024, 1, 1), "childrennumber", 1);
        row("hrpi_fertilityinfo", pid + 7, "person", pid, "birthday", d(2024, 3, 1), "childrennumber", 2);
        // gender and folk are bare Long ids. folk = pid / 100 gives 1 for Ann, 2 for Bob, 3 and 4
        // in a2, so each person's value can be told apart.
        row("hrpi_pernontsprop", pid + 8, "person", pid, "gender", 7L, "folk", pid / 100, "age", 30);
    }

    static void seedOrgs() {
        // ORG_A has two versions: row ORG_A for 2020 to 2023 and row ORG_A + 50 from 2024,
        // re-pointed to boid ORG_A as the second post version is. a1 therefore reads Dept A in
        // 2023 and Dept A-2 in 2024.
        row("haos_adminorghr", ORG_A, "name", "Dept A", "bsed", d(2020, 1, 1), "bsled", d(2023, 12, 31));
        DynamicObject a2 = row("haos_adminorghr", ORG_A + 50, "name", "Dept A-2", "bsed", d(2024, 1, 1), "bsled", MAX);
        a2.set("boid", ORG_A);
        new HRBaseServiceHelper("haos_adminorghr").saveOne(a2);
        row("haos_adminorghr", ORG_B, "name", "Dept B", "bsed", d(2020, 1, 1), "bsled", MAX);
        row("haos_adminorghr", COMPANY, "name", "Company", "bsed", d(2020, 1, 1), "bsled", MAX);
        row("hbpm_positionhr", POSITION, "name", "Clerk", "bsed", d(2020, 1, 1), "bsled", MAX);
        row("hbjm_jobhr", JOB, "name", "Office", "bsed", d(2020, 1, 1), "bsled", MAX);
    }

    /**
     * Returns a new array with b's elements after a's and leaves a unchanged, so the shared post
     * prefix serves both versions.
     */
    private static Object[] concat(Object[] a, Object... b) {
        Object[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Before
    public void setUp() {
        // Sets user id 1 on the current request context, so seeding and the service calls run as
        // that user.
        RequestContext.get().setCurrUserId(1L);
    }

    @Test
    public void a1HistoryOfTwoPersonsWithOrgVersionsByDate() {
        seedOrgs();
        seedPerson(100L, "Ann");
        seedPerson(200L, "Bob");
        // Only Ann gets an attendance person row, and its earliestattenddate of 2020-02-01 is what
        // comes back. Bob has no such row yet still initialises successfully.
        row("wtp_attendperson", 150L, "person", 100L, "earliestattenddate", d(2020, 2, 1), "latestattenddate", MAX);
        // The window 2023-06-01 to 2025-06-01 spans both post versions and both ORG_A versions, so
        // each appears in the result.
        AttendPersonHisResult result = service.getHisAttPersonInfo(Arrays.asList(100L, 200L), d(2023, 6, 1), d(2025, 6, 1));
        Assert.assertEquals(2, result.getAttendPeople().size());
        Map<Long, AttendPerson> byPerson = new HashMap<>();
        for (AttendPerson p : result.getAttendPeople()) {
            Assert.assertTrue(p.getInitSuccess());
            byPerson.put(p.getPerson().getId(), p);
        }
        AttendPerson ann = byPerson.get(100L);
        Assert.assertEquals("Ann", ann.getPerson().getName());
        Assert.assertEquals(d(2020, 2, 1), ann.getEarliestAttendDate());
        Assert.assertEquals(d(2024, 3, 1), ann.getFertilityInfo().getBirthday());
        Assert.assertEquals(2, ann.getFertilityInfoList().size());
        // references stored as bare ids come back as ids
        Assert.assertEquals(Long.valueOf(7L), ann.getPerNonTsProp().getGender());
        Assert.assertEquals(Long.valueOf(2L), byPerson.get(200L).getPerNonTsProp().getFolk());
        // Posts are keyed first by company post id (pid + 2 = 102), then by post business id (pid
        // + 3 = 103); the series holds both versions.
        TimeSeqBo<EmpPosOrgRel> post = ann.getEmpPosOrgRelMap().get(102L).get(103L);
        // 2024-06-01 falls in the first version, which ends 2024-12-31; 2025-02-01 falls in the
        // second.
        Assert.assertEquals(Long.valueOf(ORG_A), post.getVersionByDate(LocalDate.of(2024, 6, 1)).getAdminOrg());
        Assert.assertEquals(Long.valueOf(ORG_B), post.getVersionByDate(LocalDate.of(2025, 2, 1)).getAdminOrg());
        Assert.assertEquals("A100", post.getVersionByDate(LocalDate.of(2025, 2, 1)).getAssignNo());
        // the org versions met by the window, sliced by date
        Assert.assertEquals("Dept A", result.getAdminOrgMap().get(ORG_A).getVersionByDate(LocalDate.of(2023, 7, 1)).getName());
        Assert.assertEquals("Dept A-2", result.getAdminOrgMap().get(ORG_A).getVersionByDate(LocalDate.of(2024, 7, 1)).getName());
        // Position and job are read through getBoVersion rather than by date; each has one seeded
        // version.
        Assert.assertEquals("Clerk", result.getPositionMap().get(POSITION).getBoVersion().getName());
        Assert.assertEquals("Office", result.getJobMap().get(JOB).getBoVersion().getName());

        // no persons or no dates: an empty result
        Assert.assertNull(service.getHisAttPersonInfo(Collections.emptyList(), d(2023, 6, 1), d(2025, 6, 1)).getAttendPeople());
        // A null start date is enough to get the empty result, even with a known person.
        Assert.assertNull(service.getHisAttPersonInfo(Arrays.asList(100L), null, d(2025, 6, 1)).getAttendPeople());
    }

    @Test
    public void a2CurrentPersonsAndByPostIds() {
        seedOrgs();
        seedPerson(300L, "Cid");
        seedPerson(400L, "Dan");
        // Person 300 is passed twice, and two models come back, so duplicate ids are merged.
        AttendPersonCurrResult result = service.getCurrentAttPerson(Arrays.asList(300L, 400L, 300L));
        List<AttendPersonCurrModel> models = result.getAttendPersonCurrModels();
        Assert.assertEquals(2, models.size());
        for (AttendPersonCurrModel m : models) {
            long pid = m.getPerson().getId();
            // The employee's business id is pid + 1 because row sets boid equal to id.
            Assert.assertEquals(pid + 1, m.getEmployee().getBid());
            Assert.assertEquals(1, m.getCmpEmpList().size());
            // Only the current post version, ORG_B with datastatus 1, is listed, not the history.
            Assert.assertEquals(1, m.getEmpPosOrgRelList().size());
            Assert.assertEquals(Long.valueOf(ORG_B), m.getEmpPosOrgRelList().get(0).getAdminOrg());
            // the latest child
            Assert.assertEquals(d(2024, 3, 1), m.getFertilityInfo().getBirthday());
            Assert.assertEquals(Long.valueOf(pid / 100), m.getPerNonTsProp().getFolk());
        }
        // Unlike the history result, this org map holds one object per org, read by name without a
        // date.
        Assert.assertEquals("Dept B", result.getAdminOrgMap().get(ORG_B).getName());

        // by post id: only the valid version of that post
        AttendPersonCurrResult byRel = service.getCurrentAttPersonByEmpRel(Collections.singletonList(300L), Collections.singletonList(303L));
        AttendPersonCurrModel cid = byRel.getAttendPersonCurrModels().get(0);
        Assert.assertEquals(1, cid.getEmpPosOrgRelList().size());
        Assert.assertEquals(304L, cid.getEmpPosOrgRelList().get(0).getTimeSeqInfo().getVid());
        // The custom employee filter names an id, 999, that matches no seeded row, and post ids
        // are passed as null. The person then comes back with no employee and no posts.
        Map<String, Object> custom = new HashMap<>();
        custom.put("employee", Collections.singletonList(999L));
        AttendPersonCurrModel none = service.getCurrentAttPersonByEmpRelCustom(Collections.singletonList(300L), null, custom)
                .getAttendPersonCurrModels().get(0);
        Assert.assertNull(none.getEmployee());
        Assert.assertTrue(none.getEmpPosOrgRelList().isEmpty());
        // An empty person list yields null models, not an empty list.
        Assert.assertNull(service.getCurrentAttPerson(Collections.emptyList()).getAttendPersonCurrModels());
    }
}
