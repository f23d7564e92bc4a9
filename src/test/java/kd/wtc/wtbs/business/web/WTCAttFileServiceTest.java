/*
 * Tests WTCAttFileService and its helpers over fixed file versions, plans and schedule rows:
 * queries by person, boid and status, permission checks by org and data rule, plan and schedule
 * lookups on a date or range, file information joined from the person, and the detail form.
 * Records are saved once behind a static flag, while the current user, permitted orgs and data
 * rule reset before every test, so narrowed permissions never leak into the next. Results are
 * compared as sorted id sets, ignoring order.
 */
package kd.wtc.wtbs.business.web;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.mservice.HRCSDataPermissionServiceStandIn;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;

/**
 * F1 façade, F3 permission checks, F4 plans and schedules, F5 file information, F6 detail form.
 */
public class WTCAttFileServiceTest {

    /**
     * The current user for all tests and the key under which permitted orgs and the data rule are
     * set.
     */
    private static final long USER = 7101L;

    private static final HRBaseServiceHelper FILE = new HRBaseServiceHelper("wtp_attfilebase");

    /**
     * Static so the seed survives across the per-test instances JUnit creates; records are saved
     * only on the first call.
     */
    private static boolean seeded;

    @Before
    public void seed() throws Exception {
        RequestContext.get().setCurrUserId(USER);
        // Here a null org list places no org limit and a null data rule adds none; tests that
        // narrow them rely on this reset.
        PermissionServiceHelper.setPermOrgs(USER, null);
        HRCSDataPermissionServiceStandIn.setDataRule(USER, "wtp_attfilebase", null);
        if (seeded) {
            return;
        }
        seeded = true;
        // Tag and persons referenced by the file versions below.
        save("wtp_atttag", 501L, "name", "normal", "attendstatus", "1");
        save("hrpi_person", 201L, "name", "Ann", "number", "P201", "headsculpture", "ann.png");
        save("hrpi_person", 202L, "name", "Bob", "number", "P202", "headsculpture", "bob.png");
        // person 201: file 1001 in org 11, two versions; person 202: file 2001 in org 12, group 91
        file(1011L, 1001L, 201L, 11L, 0L, "2024-01-01", "2024-06-30", false, "0");
        file(1012L, 1001L, 201L, 11L, 0L, "2024-07-01", "2999-12-31", false, "0");
        file(1001L, 1001L, 201L, 11L, 0L, "2024-07-01", "2999-12-31", true, "0");
        // File 2001 has only a history row, so queries by version id return 2011, never 2001.
        file(2011L, 2001L, 202L, 12L, 91L, "2024-03-01", "2999-12-31", false, "0");
        // file 3001 of person 201 was discarded
        file(3001L, 3001L, 201L, 11L, 0L, "2024-01-01", "2999-12-31", true, "-1");
        // plans: ot plan 801 for 2024-01..06 and 802 from 2024-07 on file 1001; 803 on file 2001
        save("wtp_otplan", 801L, "name", "OT-A", "datastatus", "1");
        save("wtp_otplan", 802L, "name", "OT-B", "datastatus", "1");
        save("wtp_otplan", 803L, "name", "OT-C", "datastatus", "1");
        schedule(811L, 1001L, 801L, "2024-01-01", "2024-06-30", "1");
        schedule(812L, 1001L, 802L, "2024-07-01", "2999-12-31", "1");
        schedule(813L, 2001L, 803L, "2024-01-01", "2999-12-31", "1");
        // Row 814 links plan 801 to file 2001 with busistatus 0; the lookups below still return
        // 803 for that file.
        schedule(814L, 2001L, 801L, "2024-01-01", "2999-12-31", "0");
    }

    @Test
    public void facadeQueriesFilesByPersonBoidAndStatus() throws Exception {
        List<Long> persons = Arrays.asList(201L, 202L);
        // The May–August window meets every version of 1001 and file 2001's row; discarded 3001 is
        // left out.
        assertEquals(ids(1001L, 1011L, 1012L, 2011L), ids(WTCAttFileService.queryAttFiles(persons, d("2024-05-01"), d("2024-08-01"))));
        // The August window starts after 1011 ends on 06-30, so only 1011 drops out.
        assertEquals(ids(1001L, 1012L, 2011L), ids(WTCAttFileService.queryAttFilesWithOutAuthCheck(persons, d("2024-08-01"), d("2024-09-01"))));
        // The filter on person 201 returns only the two history rows; the rows saved as current,
        // 1001 and 3001, are not in the result.
        assertEquals(ids(1011L, 1012L), ids(WTCAttFileService.queryAttFilesByFileQFilter(new QFilter("attperson.id", "=", 201L))));
        // Person 201's earliest bsed is 2024-01-01; an unknown person gives null.
        assertEquals(d("2024-01-01"), WTCAttFileService.queryEarliestStartDate(201L));
        assertNull(WTCAttFileService.queryEarliestStartDate(999L));
        // Of the two boids only discarded 3001 comes back.
        assertEquals(ids(3001L), ids(WTCAttFileService.queryDiscardAttFilesByAttFileBoIds(Arrays.asList(1001L, 3001L), d("2024-12-31"))));
        // A null date returns every version of the boid.
        assertEquals(ids(1001L, 1011L, 1012L), ids(WTCAttFileService.queryAttFilesByAttFileBoIdsWithOutAuthCheck(Collections.singleton(1001L), null)));
        // With the auth check, discarded 3001 is dropped from the result.
        assertEquals(ids(1001L, 1011L, 1012L), ids(WTCAttFileService.queryAttFilesByAttFileBoIds(Arrays.asList(1001L, 3001L), null)));
    }

    @Test
    public void permissionChecksTellWhatIsOutsideTheUsersControl() throws Exception {
        Map<String, Object> ok = WTCAttFileService.checkAttfileAuth(201L, d("2024-05-01"), d("2024-08-01"));
        assertEquals(Boolean.TRUE, ok.get("success"));

        // A person with no file fails with a non-empty message.
        Map<String, Object> none = WTCAttFileService.checkAttfileAuth(999L, d("2024-05-01"), d("2024-08-01"));
        assertEquals(Boolean.FALSE, none.get("success"));
        assertTrue(none.get("message").toString().length() > 0);

        // Permitting only org 12 leaves person 201's files in org 11 outside, and the message
        // begins with the person's name.
        PermissionServiceHelper.setPermOrgs(USER, Collections.singletonList(12L));
        Map<String, Object> outside = WTCAttFileService.checkAttfileAuth(201L, d("2024-05-01"), d("2024-08-01"));
        assertEquals(Boolean.FALSE, outside.get("success"));
        assertTrue(outside.get("message").toString().startsWith("Ann"));
        // a user who holds no org is permitted no file
        PermissionServiceHelper.setPermOrgs(USER, Collections.emptyList());
        assertTrue(WTCAttFileService.queryFilesWithPermissionByBoId(new HashSet<>(Arrays.asList(1001L, 2001L)), false).isEmpty());

        // a data rule on the person group: of person 202's and 201's files only group 91 passes
        PermissionServiceHelper.setPermOrgs(USER, null);
        // With no org limit, the group-91 rule keeps only person 202's version 2011; the result
        // holds version ids, not boids.
        HRCSDataPermissionServiceStandIn.setDataRule(USER, "wtp_attfilebase", new QFilter("empgroup", "in", Collections.singletonList(91L)));
        assertEquals(Collections.singleton(2011L), WTCAttFileService.queryFilesWithPermissionByBoId(new HashSet<>(Arrays.asList(1001L, 2001L)), false));
        assertTrue(WTCAttFileService.queryFilesWithPermission(Collections.emptyList()).isEmpty());

        // The group-91 rule set above still applies, so the returned filter joins org 12 and group
        // 91; over history rows only 2011 remains.
        PermissionServiceHelper.setPermOrgs(USER, Collections.singletonList(12L));
        QFilter rule = WTCAttFileService.getPermRuleQFilter();
        assertEquals(ids(2011L), ids(Arrays.asList(FILE.loadDynamicObjectArray(new QFilter[]{rule, new QFilter("iscurrentversion", "=", false)}))));
    }

    @Test
    public void plansAndSchedulesValidOnADate() throws Exception {
        // On 2024-03-01 file 1001's first row, January to June, gives plan 801.
        assertEquals(801L, WTCAttFileService.getAttFilePlan("otplan", d("2024-03-01"), 1001L).getLong("id"));
        // By person 201 on 2024-08-01 the second row gives 802.
        assertEquals(802L, WTCAttFileService.queryAttFilePlan(201L, d("2024-08-01"), "otplan").getLong("id"));
        assertNull(WTCAttFileService.queryAttFilePlan(999L, d("2024-08-01"), "otplan"));
        assertEquals("OT-B", WTCAttFileService.getAttFilePlan("otplan", d("2024-09-01"), 1001L).getString("name"));
        // A date before every row gives null, and mode has no seeded rows, so it gives null too.
        assertNull(WTCAttFileService.getAttFilePlan("otplan", d("2023-03-01"), 1001L));
        assertNull(WTCAttFileService.getAttFilePlan("mode", d("2024-03-01"), 1001L));
        // For file 2001 the id comes back as 803, not 801 from row 814.
        assertEquals(Long.valueOf(803L), WTCAttFileService.getAttFilePlanId(AttFileScheduleEnum.OTPLAN, d("2024-03-01"), 2001L));

        // June–July overlaps both rows of file 1001, so both plans return; file 2001 gives 803
        // only.
        Map<Long, List<DynamicObject>> plans = WTCAttFileService.queryAttFilePlan(AttFileScheduleEnum.OTPLAN, d("2024-06-01"), d("2024-07-31"), Arrays.asList(1001L, 2001L));
        assertEquals(ids(801L, 802L), ids(plans.get(1001L)));
        assertEquals(ids(803L), ids(plans.get(2001L)));
        // No mode rows yields an empty map, not a map of empty lists.
        assertTrue(WTCAttFileService.queryAttFilePlan(AttFileScheduleEnum.MODE, d("2024-06-01"), d("2024-07-31"), Arrays.asList(1001L)).isEmpty());

        // Rows are keyed by file boid; the plan is read through otplan.id.
        Map<Long, List<DynamicObject>> inRange = WTCAttFileService.queryAttFileSchedule(AttFileScheduleEnum.OTPLAN, d("2024-08-01"), d("2024-08-31"), Arrays.asList(1001L, 2001L));
        assertEquals(ids(802L), ids(inRange.get(1001L), "otplan.id"));
        assertEquals(ids(803L), ids(inRange.get(2001L), "otplan.id"));

        // Unlike the date queries, every row of each file returns, checked here by the rows' own
        // ids 811 and 812.
        Map<Long, List<DynamicObject>> all = WTCAttFileService.queryAttFileScheduleByFileId(Arrays.asList(1001L, 2001L), "otplan");
        assertEquals(ids(811L, 812L), ids(all.get(1001L)));
        // The type is given as the enum name OTPLAN here, where the call above takes otplan.
        Map<Long, List<DynamicObject>> loaded = WTCAttFileService.loadAttFileScheduleByFileId(Collections.singletonList(2001L), "OTPLAN");
        assertEquals(803L, loaded.get(2001L).get(0).getLong("otplan.id"));
        // An empty file list gives an empty map.
        assertTrue(WTCAttFileService.queryAttFileScheduleByFileId(Collections.emptyList(), "otplan").isEmpty());

        // the schedule rows of each file valid on a date
        AttFileScheduleQueryParam onDate = new AttFileScheduleQueryParam();
        // Equal start and end dates ask for the rows valid on that one day.
        onDate.setFileBoIdSet(new HashSet<>(Arrays.asList(1001L, 2001L)));
        onDate.setStartDate(d("2024-03-01"));
        onDate.setEndDate(d("2024-03-01"));
        Map<Long, List<DynamicObject>> valid = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(AttFileScheduleEnum.OTPLAN, onDate);
        assertEquals(ids(801L), ids(valid.get(1001L), "otplan.id"));
        assertEquals(ids(803L), ids(valid.get(2001L), "otplan.id"));

        // the schedule rows spread over the file versions they overlap
        List<DynamicObject> versions = Arrays.asList(FILE.loadDynamicObjectArray(new Object[]{1011L, 1012L}));
        Map<Long, List<DynamicObject>> byVersion = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileScheduleGroupByFileVersion(AttFileScheduleEnum.OTPLAN, versions, all.get(1001L));
        // 811 ends 06-30 and falls in 1011; 812 starts 07-01 and falls in 1012.
        assertEquals(ids(811L), ids(byVersion.get(1011L)));
        assertEquals(ids(812L), ids(byVersion.get(1012L)));
    }

    @Test
    public void fileInformationAndDetailForm() {
        // Looked up by version id and keyed back by vid; boid, person name, head picture and group
        // boid come from the linked records.
        List<AttFileInfo> infos = WTCAttFileService.queryAttFileInfoByIds(Arrays.asList(1012L, 2011L));
        assertEquals(2, infos.size());
        Map<Long, AttFileInfo> byVid = infos.stream().collect(Collectors.toMap(i -> i.getAttFile().getVid(), i -> i));
        assertEquals(1001L, byVid.get(1012L).getAttFile().getBoid());
        assertEquals("Ann", byVid.get(1012L).getAttPerson().getName());
        assertEquals("bob.png", byVid.get(2011L).getAttPerson().getHeadsculpture());
        assertEquals(91L, byVid.get(2011L).getAttFile().getEmpGroup().getBoid());
        // An empty id list gives an empty list.
        assertTrue(WTCAttFileService.queryAttFileInfoByIds(Collections.emptyList()).isEmpty());

        List<AttFileAuth> auths = AttFileF7Utils.getAttFileAuthList(Arrays.asList(1012L, 2011L));
        assertEquals(new TreeSet<>(Arrays.asList(1001L, 2001L)), auths.stream().map(AttFileAuth::getBoid).collect(Collectors.toCollection(TreeSet::new)));
        // Vids map to boids in input order, so this compares a list, not a set.
        assertEquals(Arrays.asList(1001L, 2001L), AttFileF7Utils.batchQueryAttFileBoidByVid(Arrays.asList(1011L, 2011L)));

        IFormPlugin plugin = new IFormPlugin() { };
        // detail becomes the close callback's action id.
        FormShowParameter form = WTCAttFileService.getFileDetailForm(1012L, plugin, "detail", "B");
        assertEquals("wtp_attfiledetail", form.getFormId());
        assertEquals(ShowType.MainNewTabPage, form.getOpenStyle().getShowType());
        assertEquals("1570286861933346816", form.getCustomParam("wtbs_entitytype_id"));
        assertEquals("wtabm", form.getCustomParam("appName"));
        // The custom variables carry version 1012's person id and file boid.
        Map<String, Object> vars = form.getCustomParam("customvariables");
        assertEquals(201L, vars.get("attperson.id"));
        assertEquals(1001L, vars.get("boid"));
        // The caption joins an entity number and the person's name with a hyphen.
        assertEquals("wtp_vafilebase-Ann", form.getCaption());
        assertEquals("detail", form.getCloseCallBack().getActionId());
    }

    /**
     * Sorted sets let comparisons ignore order and duplicates.
     */
    private static Set<Long> ids(Long... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    private static Set<Long> ids(List<DynamicObject> dys) {
        return ids(dys, "id");
    }

    /**
     * A null list, as a missing map key yields, counts as empty, so a file absent from a result
     * compares equal to ids().
     */
    private static Set<Long> ids(List<DynamicObject> dys, String field) {
        return dys == null ? Collections.emptySet() : dys.stream().map(dy -> dy.getLong(field)).collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Every version shares startdate 2024-01-01 to enddate 2999-12-31, so only bsed and bsled set
     * its span; datastatus is 1 for the current row, 2 otherwise, and number is F plus the boid.
     */
    private static void file(long id, long boid, long person, long org, long group, String bsed, String bsled, boolean current,
                             String usable) throws Exception {
        save("wtp_attfilebase", id, "boid", boid, "number", "F" + boid, "attperson", person, "person", person, "org", org,
                "empgroup", group, "atttag", 501L, "startdate", d("2024-01-01"), "enddate", d("2999-12-31"), "bsed", d(bsed),
                "bsled", d(bsled), "iscurrentversion", current, "datastatus", current ? "1" : "2", "usablestatus", usable, "filetype", "A");
    }

    /**
     * Schedule rows point to the file boid, not a version id, and are all saved as current with
     * datastatus 1.
     */
    private static void schedule(long id, long fileBoId, long plan, String start, String end, String busiStatus) throws Exception {
        save("wtp_attfileotplan", id, "attfileid", fileBoId, "otplan", plan, "startdate", d(start), "enddate", d(end),
                "iscurrentversion", true, "datastatus", "1", "busistatus", busiStatus);
    }

    /**
     * The id is set before the fields so every seeded record keeps the fixed id the tests look up.
     */
    private static void save(String entity, long id, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("id", id);
        for (int i = 0; i < keyValues.length; i += 2) {
            dy.set((String) keyValues[i], keyValues[i + 1]);
        }
        helper.saveOne(dy);
    }

    /**
     * Parses with the default time zone and throws ParseException on a malformed date.
     */
    private static Date d(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
