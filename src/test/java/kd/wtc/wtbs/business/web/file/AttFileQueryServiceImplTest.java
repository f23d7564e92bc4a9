/*
 * Tests AttFileQueryServiceImpl against attendance-file rows saved in wtp_attfilebase. Before each
 * test, seed sets the current user and clears org permissions and both hrcs data rules. It saves
 * the tag and file rows only on the first run, guarded by a static flag. Tests then narrow
 * permissions or rules and check plain, paged, F7 and custom-auth queries. Each query's result is
 * compared as a sorted set of ids built by ids(). file() builds one version row from key/value
 * pairs, and d() parses the dates.
 */
package kd.wtc.wtbs.business.web.file;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.mservice.HRCSDataPermissionServiceStandIn;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * F1 / F2: attendance-file queries by parameter, paged F7 queries with permissions.
 */
public class AttFileQueryServiceImplTest {

    private static final long USER = 7001L;

    /**
     * Shared by seed and file(), so every version row is written to the same entity.
     */
    private static final HRBaseServiceHelper FILE = new HRBaseServiceHelper("wtp_attfilebase");

    /**
     * Static, so the rows are saved once per class load while the permission resets above it still
     * run before every test.
     */
    private static boolean seeded;

    @Before
    public void seed() throws Exception {
        // The resets come before the early return because tests set org lists and data rules,
        // which would otherwise carry into the next test.
        RequestContext.get().setCurrUserId(USER);
        PermissionServiceHelper.setPermOrgs(USER, null);
        HRCSDataPermissionServiceStandIn.setDataRule(USER, "wtp_attfilebase", null);
        HRCSDataPermissionServiceStandIn.setDataRule(USER, "wtp_f7form.attfile", null);
        if (seeded) {
            return;
        }
        seeded = true;
        // Tag 501 has attendstatus 1 and tag 502 attendstatus 2; file 5001 is the only row on 502.
        HRBaseServiceHelper tag = new HRBaseServiceHelper("wtp_atttag");
        tag.saveOne(row(tag, 501L, "attendstatus", "1"));
        tag.saveOne(row(tag, 502L, "attendstatus", "2"));
        // file 1001 of person 201 (org 11): two versions, the second current
        file(1011L, 1001L, 201L, 11L, 501L, "2024-01-01", "2024-06-30", false, "2", "0", "A");
        file(1012L, 1001L, 201L, 11L, 501L, "2024-07-01", "2999-12-31", false, "1", "0", "A");
        file(1001L, 1001L, 201L, 11L, 501L, "2024-07-01", "2999-12-31", true, "1", "0", "A");
        // file 2001 of person 202 (org 12)
        file(2011L, 2001L, 202L, 12L, 501L, "2024-03-01", "2999-12-31", false, "1", "0", "A");
        file(2001L, 2001L, 202L, 12L, 501L, "2024-03-01", "2999-12-31", true, "1", "0", "A");
        // file 3001 of person 203 (org 11): a vacation file
        file(3011L, 3001L, 203L, 11L, 501L, "2024-01-01", "2999-12-31", false, "1", "0", "B");
        file(3001L, 3001L, 203L, 11L, 501L, "2024-01-01", "2999-12-31", true, "1", "0", "B");
        // file 4001 of person 201: discarded; file 5001 of person 202: attendance stopped
        file(4001L, 4001L, 201L, 11L, 501L, "2024-01-01", "2999-12-31", true, "1", "-1", "A");
        file(5001L, 5001L, 202L, 12L, 502L, "2024-01-01", "2999-12-31", true, "1", "0", "A");
    }

    @Test
    public void queryAttFilesReturnsExactlyTheMatchingVersions() throws Exception {
        // Window 1 May to 1 August 2024: 1011 overlaps up to 30 June, 1012 from 1 July, 2011 from
        // 1 March; no row with iscurrentversion true comes back when beCurrent is false.
        AttFileQueryParam param = new AttFileQueryParam(d("2024-05-01"), d("2024-08-01"));
        param.setAuthCheck(Boolean.FALSE);
        param.setBeCurrent(Boolean.FALSE);
        param.setAttPersonSetIds(new HashSet<>(Arrays.asList(201L, 202L)));
        param.setProperties("id,boid,attperson.id");
        assertEquals(new TreeSet<>(Arrays.asList(1011L, 1012L, 2011L)), ids(AttFileQueryServiceImpl.getInstance().queryAttFiles(param)));

        // the current versions by boid, window outside file 1001's history: only the current rows count
        AttFileQueryParam byBoId = new AttFileQueryParam(false);
        byBoId.setBeCurrent(Boolean.TRUE);
        byBoId.setSetBoIds(new HashSet<>(Arrays.asList(1001L, 2001L, 4001L, 5001L)));
        // 4001 (usablestatus -1) and 5001 (tag 502) are current rows yet drop out.
        assertEquals(new TreeSet<>(Arrays.asList(1001L, 2001L)), ids(AttFileQueryServiceImpl.getInstance().queryAttFiles(byBoId)));

        // one file by date of the earliest version
        AttFileQueryParam one = new AttFileQueryParam(false);
        // Among boid 1001's non-current rows, 1011 has the earliest bsed (1 January against 1
        // July), so it is the one returned.
        one.setBoId(1001L);
        one.setBeCurrent(Boolean.FALSE);
        one.setProperties("id,bsed");
        DynamicObject first = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(one);
        assertEquals(1011L, first.getLong("id"));

        // by ids; a missing id is left out, an empty list gives an empty result
        List<DynamicObject> byIds = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id,boid", Arrays.asList(1012L, 2011L, 9999L));
        assertEquals(new TreeSet<>(Arrays.asList(1012L, 2011L)), ids(byIds));
        assertNull(AttFileQueryServiceImpl.getInstance().queryOneAttFile("id", 9999L));
        assertTrue(AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id", Collections.emptyList()).isEmpty());
        assertTrue(AttFileQueryServiceImpl.getInstance().queryAttFiles(Collections.<AttFileQueryParam>emptyList()).isEmpty());

        // several parameters: the files matching any of them
        AttFileQueryParam current201 = new AttFileQueryParam(false);
        current201.setBeCurrent(Boolean.TRUE);
        current201.setAttPersonId(201L);
        current201.setProperties("id");
        AttFileQueryParam vacation = new AttFileQueryParam(false);
        vacation.setBeCurrent(Boolean.TRUE);
        vacation.setqFilter(new QFilter("filetype", "=", "B"));
        // current201 yields 1001 (4001 of person 201 is discarded) and vacation yields 3001, the
        // only type-B current row.
        assertEquals(new TreeSet<>(Arrays.asList(1001L, 3001L)), ids(AttFileQueryServiceImpl.getInstance().queryAttFiles(Arrays.asList(current201, vacation))));
    }

    @Test
    public void queryAttFilesWithAuthCheckLeavesOutOrgsTheUserMayNotSee() {
        // Only org 11 is visible: 1001 and 3001 are kept, 2001 of org 12 is left out, and 4001 of
        // org 11 stays out as discarded.
        PermissionServiceHelper.setPermOrgs(USER, Collections.singletonList(11L));
        AttFileQueryParam param = new AttFileQueryParam();
        param.setBeCurrent(Boolean.TRUE);
        param.setAttStatus(null);
        param.setProperties("id");
        assertEquals(new TreeSet<>(Arrays.asList(1001L, 3001L)), ids(AttFileQueryServiceImpl.getInstance().queryAttFiles(param)));

        // an hrcs data rule narrows it further
        HRCSDataPermissionServiceStandIn.setDataRule(USER, "wtp_attfilebase", new QFilter("filetype", "=", "A"));
        AttFileQueryParam again = new AttFileQueryParam();
        again.setBeCurrent(Boolean.TRUE);
        again.setProperties("id");
        // The filetype A rule removes the vacation file 3001 from the previous result.
        assertEquals(Collections.singleton(1001L), ids(AttFileQueryServiceImpl.getInstance().queryAttFiles(again)));
    }

    @Test
    public void f7PageGivesTheLatestVersionPerBoidWithTotalAndPage() {
        // Type-A boids with valid rows are 1001 and 2001; each gives its latest non-current
        // version, 1012 (bsed 1 July) and 2011. With page size 1, index 0 and index 1 give one row
        // each, so there are 2 pages.
        Page<DynamicObject> first = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(f7(), 0, 1);
        Page<DynamicObject> second = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(f7(), 1, 1);
        assertEquals(2, first.getTotalRecord());
        assertEquals(2, first.getTotalPage());
        assertEquals(Collections.singleton(1012L), ids(first.getListRecords()));
        assertEquals(Collections.singleton(2011L), ids(second.getListRecords()));
        // a requested order cuts the pages in that order
        AttFileF7QueryParam byNumberDesc = f7();
        // number is F plus boid, so F2001 sorts before F1001 in descending order and page 0 holds
        // 2011.
        byNumberDesc.setOrderBy("number desc");
        assertEquals(Collections.singleton(2011L), ids(AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(byNumberDesc, 0, 1).getListRecords()));

        // the org the user may not see and the F7 form's data rule are left out
        PermissionServiceHelper.setPermOrgs(USER, Collections.singletonList(12L));
        AttFileF7QueryParam orgLimited = f7();
        orgLimited.setAppId("wtam");
        orgLimited.setFormId("wtp_f7form");
        // With org 12 as the only visible org, only boid 2001's row 2011 remains and the total
        // drops to 1.
        orgLimited.setOrgAuthCheck(true);
        Page<DynamicObject> page = AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(orgLimited, 0, 10);
        assertEquals(Collections.singleton(2011L), ids(page.getListRecords()));
        assertEquals(1, page.getTotalRecord());

        PermissionServiceHelper.setPermOrgs(USER, null);
        // The rule is registered under the form id and perm field joined by a dot, the same pair
        // set on the parameter below; limiting to person 201 leaves 1012.
        HRCSDataPermissionServiceStandIn.setDataRule(USER, "wtp_f7form.attfile", new QFilter("attperson.id", "=", 201L));
        AttFileF7QueryParam ruled = f7();
        ruled.setAppId("wtam");
        ruled.setFormId("wtp_f7form");
        ruled.setPermField("attfile");
        assertEquals(Collections.singleton(1012L), ids(AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(ruled, 0, 10).getListRecords()));

        // by version ids: their boids; none gives no page
        Page<DynamicObject> byVid = AttFileQueryServiceImpl.getInstance().queryFileF7ByFileVid(new HashSet<>(Collections.singletonList(2001L)), f7(), 0, 10);
        // Version id 2001 is the current row of boid 2001, and the F7 row returned for that boid
        // is 2011.
        assertEquals(Collections.singleton(2011L), ids(byVid.getListRecords()));
        assertNull(AttFileQueryServiceImpl.getInstance().queryFileF7ByFileVid(Collections.emptySet(), f7(), 0, 10));
    }

    @Test
    public void pagedQueryAndCustomAuthQuery() {
        AttFileQueryParam param = new AttFileQueryParam(false);
        param.setBeCurrent(Boolean.TRUE);
        param.setOrderBy("boid");
        // The current valid rows are 1001, 2001 and 3001 (file type is not limited here); with
        // page size 2 that is 2 pages, and ordering by boid puts 1001 and 2001 on page 0.
        Page<DynamicObject> page = AttFileQueryServiceImpl.getInstance().queryAttFile(param, 0, 2);
        assertEquals(3, page.getTotalRecord());
        assertEquals(2, page.getTotalPage());
        assertEquals(Arrays.asList(1001L, 2001L), page.getListRecords().stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // A null parameter still returns a page, with an empty record list.
        assertTrue(AttFileQueryServiceImpl.getInstance().queryAttFile(null, 0, 2).getListRecords().isEmpty());

        PermissionServiceHelper.setPermOrgs(USER, Collections.singletonList(11L));
        AttFileF7QueryParam custom = new AttFileF7QueryParam();
        custom.setAppId("wtte");
        custom.setFormId("wtte_tietaskdetail");
        custom.setOrgAuthCheck(true);
        custom.setBeCurrent(Boolean.TRUE);
        custom.setSetBoIds(new HashSet<>(Arrays.asList(1001L, 2001L)));
        // Org 11 is the only visible org, so of boids 1001 and 2001 only 1001 (org 11) is kept.
        assertEquals(Collections.singleton(1001L), ids(AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(custom)));
    }

    /**
     * A fresh parameter per call, so settings made for one query never carry into another.
     */
    private static AttFileF7QueryParam f7() {
        AttFileF7QueryParam param = new AttFileF7QueryParam();
        param.setFileType(FileTypeEnum.ATTFILE);
        param.setProperties("id,boid");
        return param;
    }

    /**
     * A TreeSet gives order-free comparison with the expected sets; a null list becomes an empty
     * set.
     */
    private static Set<Long> ids(List<DynamicObject> dys) {
        return dys == null ? Collections.emptySet() : dys.stream().map(dy -> dy.getLong("id")).collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * startdate and enddate are the same for every row; only bsed and bsled vary per version.
     * number is F plus boid, so all versions of a file share one number.
     */
    private static void file(long id, long boid, long person, long org, long tag, String bsed, String bsled, boolean current,
                             String dataStatus, String usable, String fileType) throws Exception {
        Object[] kv = {"id", id, "boid", boid, "number", "F" + boid, "attperson", person, "org", org, "atttag", tag,
                "startdate", d("2024-01-01"), "enddate", d("2999-12-31"), "bsed", d(bsed), "bsled", d(bsled),
                "iscurrentversion", current, "datastatus", dataStatus, "usablestatus", usable, "filetype", fileType};
        DynamicObject dy = FILE.generateEmptyDynamicObject();
        // kv alternates field name and value, so each step of 2 sets one field.
        for (int i = 0; i < kv.length; i += 2) {
            dy.set((String) kv[i], kv[i + 1]);
        }
        FILE.saveOne(dy);
    }

    /**
     * Builds a row with an id and one extra field; used for the tag rows.
     */
    private static DynamicObject row(HRBaseServiceHelper helper, long id, String key, Object value) {
        DynamicObject dy = helper.generateEmptyDynamicObject();
        dy.set("id", id);
        dy.set(key, value);
        return dy;
    }

    /**
     * Parses in the default time zone; a malformed text throws ParseException, which the callers
     * pass on.
     */
    private static Date d(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }
}
