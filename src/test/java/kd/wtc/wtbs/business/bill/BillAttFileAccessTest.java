/*
 * Checks how the bill services find the current user's attendance person and files, which file
 * versions a bill may use under data rules and permitted organisations, how discarded and
 * leave-tagged files are reported, and how bill operation rights follow the permitted
 * organisations. Before each test, seed sets a new current user, saves two attendance persons,
 * links the user to the first person only, and saves a normal tag and the leave tag. saveFile
 * writes a business row and then a non-current version that points back to it through boid. Tests
 * compare service results with that version's pk and boid. Any data rule or permitted-organisation
 * list a test sets is reset in a finally block, so later tests see the default access again.
 */
package kd.wtc.wtbs.business.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrcs.mservice.HRCSDataPermissionServiceStandIn;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.predata.wtp.PreDataAttend;

/** B11: the attendance files a bill may use, the current user's person and file, and the bill rights. */
public class BillAttFileAccessTest {

    /**
     * Milliseconds in one day, used by daysAgo to truncate the clock to a whole day.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * End date given to files that the tests expect to be valid today.
     */
    private static final Date FAR = new Date(4102358400000L);

    /**
     * One shared service instance for every test, fetched once when the class loads.
     */
    private static final BillCommonService COMMON = BillCommonService.getInstance();
    /**
     * Store access for attendance files; saveFile writes through it and tests reload business rows
     * through it.
     */
    private final HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
    /**
     * Current user id for the running test, set anew in seed.
     */
    private long user;
    /**
     * Person linked to the user through hrpi_personuserrel; person2 has no user link.
     */
    private long person1;
    private long person2;
    /**
     * Pk of the tag that fill gives a file when no tag is passed.
     */
    private long normalTag;

    @Before
    public void seed() {
        // Derives the user id from the clock, so a nanoTime ending in 12345 gives 912345.
        user = 900000L + System.nanoTime() % 100000;
        // Service calls that take no user argument read the current user from this request
        // context.
        RequestContext.get().setCurrUserId(user);
        person1 = savePerson("P1");
        person2 = savePerson("P2");
        // This relation row is how getUserId resolves the user to person1; without it the first
        // test's lookups would return null.
        HRBaseServiceHelper rel = new HRBaseServiceHelper("hrpi_personuserrel");
        DynamicObject r = rel.generateEmptyDynamicObject();
        r.set("user", user);
        r.set("person", person1);
        rel.saveOne(r);
        normalTag = saveTag(0L);
        // The leave tag is saved under PreDataAttend.PD_LEAVE so that a file can reference it by
        // that id in leaveFilesAreExcludedFromTheCurrentFile.
        saveTag(PreDataAttend.PD_LEAVE);
    }

    /**
     * Saves a tag row with the given id and attendstatus "1", and returns the pk that saveOne
     * reports.
     */
    private long saveTag(long id) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_atttag");
        DynamicObject t = h.generateEmptyDynamicObject();
        t.set("id", id);
        t.set("attendstatus", "1");
        return (Long) ((DynamicObject) h.saveOne(t)).getPkValue();
    }

    /**
     * Saves an attendance person whose name and number are both the given label, and returns its
     * pk.
     */
    private long savePerson(String name) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_attendperson");
        DynamicObject p = h.generateEmptyDynamicObject();
        p.set("name", name);
        p.set("number", name);
        return (Long) ((DynamicObject) h.saveOne(p)).getPkValue();
    }

    /** A file of the person: its business row and one version from start to end; returns the version. */
    private DynamicObject saveFile(long person, String number, String usable, Date start, Date end, Long tag, long org) {
        // The business row is saved first to obtain its pk; that pk is then written into its own
        // boid, and the row is updated.
        DynamicObject bo = files.generateEmptyDynamicObject();
        fill(bo, person, number, usable, start, end, tag, org);
        bo.set("iscurrentversion", true);
        long boId = (Long) ((DynamicObject) files.saveOne(bo)).getPkValue();
        bo.set("boid", boId);
        files.updateOne(bo);
        // The version row carries the same data, refers to the business row through boid, and is
        // marked as not current. The object passed to saveOne is the one returned.
        DynamicObject ver = files.generateEmptyDynamicObject();
        fill(ver, person, number, usable, start, end, tag, org);
        ver.set("boid", boId);
        ver.set("iscurrentversion", false);
        files.saveOne(ver);
        return ver;
    }

    /**
     * Sets both date pairs (startdate/enddate and bsed/bsled) to the same range. A null tag falls
     * back to normalTag.
     */
    private void fill(DynamicObject d, long person, String number, String usable, Date start, Date end, Long tag, long org) {
        d.set("number", number);
        d.set("name", number);
        // The person is stored twice: as a loaded attperson reference and as a plain id in person.
        d.set("attperson", new HRBaseServiceHelper("wtp_attendperson").loadSingle(person));
        d.set("person", person);
        d.set("org", org);
        d.set("usablestatus", usable);
        d.set("datastatus", "1");
        d.set("startdate", start);
        d.set("enddate", end);
        d.set("bsed", start);
        d.set("bsled", end);
        d.set("atttag", tag == null ? normalTag : tag);
    }

    private static Date daysAgo(int n) {
        // Truncates now down to a multiple of DAY, then steps back n days. With n = 30 this gives
        // the start of the UTC day 30 days ago. DAY is a long, so n * DAY is computed in long
        // arithmetic.
        return new Date(System.currentTimeMillis() / DAY * DAY - n * DAY);
    }

    private UnifyBillApplyAttr attr() {
        // Carries the same field, app and entity that other calls pass as three separate strings.
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileAuthField("attfilebasef7");
        attr.setAttFileF7AuthAppId("wtam");
        attr.setAttFileF7AuthEntity("wtam_busitripbill");
        return attr;
    }

    @Test
    public void currentUserAndTopFilesOfPersons() {
        DynamicObject f1 = saveFile(person1, "F1", "0", daysAgo(30), FAR, null, 1L);
        DynamicObject f2 = saveFile(person2, "F2", "0", daysAgo(30), FAR, null, 1L);

        assertEquals(Long.valueOf(person1), BillUnifyService.getUserId());
        // user + 1 has no relation row, so it is left out of the map rather than mapped to null.
        Map<Long, Long> batch = BillUnifyService.getUserIdBatch(new HashSet<>(Arrays.asList(user, user + 1)));
        assertEquals(Collections.singletonMap(user, person1), batch);

        // Keys are business-row ids (boid) and values are the version rows.
        Map<Long, DynamicObject> top = COMMON
                .getAttFileTop1ByPersonIds(new HashSet<>(Arrays.asList(person1, person2)), attr(), null);
        assertEquals(2, top.size());
        assertEquals(f1.getPkValue(), top.get(f1.getLong("boid")).getPkValue());
        assertEquals(f2.getPkValue(), top.get(f2.getLong("boid")).getPkValue());
        assertEquals(f2.getPkValue(), COMMON.getAttFileBoTop1(f2.getLong("boid"), attr()).getPkValue());
        // A boid with no stored file yields null, and an empty person set yields an empty map.
        assertNull(COMMON.getAttFileBoTop1(-5L, attr()));
        assertTrue(COMMON.getAttFileTop1ByPersonIds(Collections.emptySet(), attr(), null).isEmpty());

        // A null person id makes the call use the current user's person.
        assertEquals(Collections.singletonList(f1.getPkValue()),
                BillUnifyService.getCurrUserAttFileTop1Ver(null, "wtam", "wtam_busitripbill", "attfilebasef7"));
        assertEquals(Collections.singletonList(f2.getLong("boid")), BillUnifyService.getAttFileBoIdByAttPersonId(person2));
        assertEquals(Collections.singletonList(f1.getLong("boid")),
                BillUnifyService.getAttFileBoIdByAttPersonId(person1, "wtam", "wtam_busitripbill", "attfilebasef7"));
        assertTrue(COMMON.haveAttFileRight(f1.getLong("boid"), "wtam", "wtam_busitripbill", "attfilebasef7"));
    }

    @Test
    public void personWithoutUserOrFileGetsNothing() {
        // This user has no relation row, so no person can be found.
        RequestContext.get().setCurrUserId(user + 7);
        assertNull(BillUnifyService.getUserId());
        OperateOption option = OperateOption.create();
        assertNull(BillUnifyService.getUserId(option));
        // The lookup records "0" in the option's personid_cache when no person is found.
        assertEquals("0", option.getVariableValue("personid_cache"));
        assertTrue(BillUnifyService.getCurrUserAttFileTop1Ver(null, "wtam", "wtam_busitripbill", "attfilebasef7").isEmpty());
        // An empty bill array gives false.
        assertFalse(BillUnifyService.verifyAttFileContainsCurrentUser(new DynamicObject[0]));
    }

    @Test
    public void dataRuleAndOrgRightsLimitTheFiles() {
        DynamicObject f1 = saveFile(person1, "F1", "0", daysAgo(30), FAR, null, 11L);
        long bo = f1.getLong("boid");
        // A data rule that matches only number "none" excludes F1, so both the right check and the
        // lookup fail. A null rule removes it again.
        HRCSDataPermissionServiceStandIn.setDataRule(user, "wtam_busitripbill.attfilebasef7", new QFilter("number", "=", "none"));
        try {
            assertFalse(COMMON.haveAttFileRight(bo, "wtam", "wtam_busitripbill", "attfilebasef7"));
            assertNull(COMMON.getAttFileBoTop1(bo, attr()));
        } finally {
            HRCSDataPermissionServiceStandIn.setDataRule(user, "wtam_busitripbill.attfilebasef7", null);
        }
        // Permitting only organisation 22 hides the file stored in organisation 11, yet
        // hasViewRight stays true while some organisation is permitted. An empty list makes it
        // false, and permitting 11 makes the file visible again. Passing null restores the default
        // used by the other tests.
        PermissionServiceHelper.setPermOrgs(user, Collections.singletonList(22L));
        try {
            assertNull(COMMON.getAttFileBoTop1(bo, attr()));
            assertTrue(COMMON.hasViewRight("wtam", "wtam_busitripbill"));
            PermissionServiceHelper.setPermOrgs(user, Collections.emptyList());
            assertFalse(COMMON.hasViewRight("wtam", "wtam_busitripbill"));
            PermissionServiceHelper.setPermOrgs(user, Collections.singletonList(11L));
            assertNotNull(COMMON.getAttFileBoTop1(bo, attr()));
        } finally {
            PermissionServiceHelper.setPermOrgs(user, null);
        }
    }

    @Test
    public void discardedFilesAndImportData() {
        DynamicObject f1 = saveFile(person1, "F1", "0", daysAgo(30), FAR, null, 1L);
        DynamicObject f3 = saveFile(person2, "F3", "-1", daysAgo(30), FAR, null, 1L);
        // Of the two files only F3, whose usablestatus is "-1", is returned, mapped from its boid
        // to its number.
        Map<Long, String> discarded = COMMON.getAttFileBoDyList(new HashSet<>(Arrays.asList(f1.getLong("boid"), f3.getLong("boid"))));
        assertEquals(Collections.singletonMap(f3.getLong("boid"), "F3"), discarded);

        DynamicObject bill = new HRBaseServiceHelper("wtam_busitripbill").generateEmptyDynamicObject();
        bill.set("attfile", files.loadSingle(f3.getLong("boid")));
        assertEquals(1, COMMON.getDiscardAttFileBoId(Collections.singletonList(bill)).size());
        // A null file gives the no-valid-file message, a discarded file gives a message naming it,
        // and a usable file gives null.
        assertEquals("当前人员无有效考勤档案，无法提交“出差单”。", COMMON.judgeAttFile(null, "出差单"));
        assertEquals("考勤档案“F3”已失效，无法提交“出差单”。", COMMON.judgeAttFile(files.loadSingle(f3.getLong("boid")), "出差单"));
        assertNull(COMMON.judgeAttFile(files.loadSingle(f1.getLong("boid")), "出差单"));

        // Each import row holds the file's number as JSON under the field key. "NONE" matches no
        // file.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String number : new String[]{"F1", "F3", "NONE"}) {
            JSONObject json = new JSONObject();
            json.put("number", number);
            Map<String, Object> row = new HashMap<>();
            row.put("attfilebasef7", json);
            rows.add(row);
        }
        Map<String, DynamicObject> top1 = new HashMap<>();
        Map<String, DynamicObject> persons = new HashMap<>();
        Map<String, DynamicObject> bos = new HashMap<>();
        // Fills the three maps keyed by file number. The unmatched number is absent from them.
        COMMON.initBillImportData("wtam", "wtam_busitripbill", rows, top1, persons, bos);
        assertEquals(new HashSet<>(Arrays.asList("F1", "F3")), bos.keySet());
        assertEquals(person2, persons.get("F3").getLong("id"));
        assertEquals(f1.getPkValue(), top1.get("F1").getPkValue());
        assertEquals(f3.getPkValue(), top1.get("F3").getPkValue());
    }

    @Test
    public void leaveFilesAreExcludedFromTheCurrentFile() {
        // OLD carries the leave tag and ended 100 days ago. NOW starts the day after and stays
        // open, with the normal tag.
        DynamicObject old = saveFile(person1, "OLD", "0", daysAgo(300), daysAgo(100), PreDataAttend.PD_LEAVE, 1L);
        DynamicObject now = saveFile(person1, "NOW", "0", daysAgo(99), FAR, null, 1L);
        // Only the leave-tagged file's boid is returned. Person 0 yields an empty set.
        assertEquals(Collections.singleton(old.getLong("boid")), COMMON.getAttFileLevelBoIds(person1));
        assertTrue(COMMON.getAttFileLevelBoIds(0L).isEmpty());
        assertEquals(Collections.singletonList(now.getPkValue()),
                BillUnifyService.getCurrUserAttFileTop1Ver(person1, "wtam", "wtam_busitripbill", "attfilebasef7"));

        DynamicObject bill = new HRBaseServiceHelper("wtam_busitripbill").generateEmptyDynamicObject();
        bill.set("attfile", files.loadSingle(now.getLong("boid")));
        // The bill's file belongs to person1, the current user's person, so the check passes. A
        // file of person2 makes it fail.
        assertTrue(BillUnifyService.verifyAttFileContainsCurrentUser(new DynamicObject[]{bill}));
        bill.set("attfile", files.loadSingle(saveFile(person2, "X", "0", daysAgo(9), FAR, null, 1L).getLong("boid")));
        assertFalse(BillUnifyService.verifyAttFileContainsCurrentUser(new DynamicObject[]{bill}));
    }

    @Test
    public void appIdAndBillPermissionFilter() {
        // Precedence is checkRightAppId, then currbizappid, then appnumber. Without any of them,
        // including a null option, the result is "wtss".
        assertEquals("wtss", COMMON.getAppIdFromOp(null));
        OperateOption option = OperateOption.create();
        assertEquals("wtss", COMMON.getAppIdFromOp(option));
        option.setVariableValue("appnumber", "wtam");
        assertEquals("wtam", COMMON.getAppIdFromOp(option));
        option.setVariableValue("currbizappid", "wtabm");
        assertEquals("wtabm", COMMON.getAppIdFromOp(option));
        option.setVariableValue("checkRightAppId", "wtom");
        assertEquals("wtom", COMMON.getAppIdFromOp(option));

        // With the default organisations the filter is id != 0. With no permitted organisation it
        // becomes id = 0, which no bill matches.
        assertEquals("id != 0", text(COMMON.getBillPermQFilter(user, "wtam", "wtam_busitripbill", "org", "47150e89000000ac", null)));
        PermissionServiceHelper.setPermOrgs(user, Collections.emptyList());
        try {
            assertEquals("id = 0", text(COMMON.getBillPermQFilter(user, "wtam", "wtam_busitripbill", "org", "47150e89000000ac", null)));
        } finally {
            PermissionServiceHelper.setPermOrgs(user, null);
        }
    }

    /**
     * Renders a filter as "property operator value" so the assertions can compare plain strings.
     */
    private static String text(QFilter f) {
        return f.getProperty() + " " + f.getCP() + " " + f.getValue();
    }

    @Test
    public void billRightsFollowThePermittedOrganisations() {
        // Registers the submit operation and its permission item for both forms, so the right
        // checks can look them up.
        FormMetadataCache.putFormOperation(new FormOperate("wtam_busitripbill", "submit", "submit", "4715e1f1000000ac"));
        FormMetadataCache.putFormOperation(new FormOperate("wtam_busitripselfbill", "submit", "submit", "4715e1f1000000ac"));
        HRBaseServiceHelper bills = new HRBaseServiceHelper("wtam_busitripbill");
        Object[] pks = new Object[2];
        // Saves two bills, one in organisation 30 and one in organisation 40.
        for (int i = 0; i < 2; i++) {
            DynamicObject bill = bills.generateEmptyDynamicObject();
            bill.set("org", 30L + 10 * i);
            bill.set("applytyperadio", "1");
            pks[i] = ((DynamicObject) bills.saveOne(bill)).getPkValue();
        }
        ListShowParameter lsp = new ListShowParameter();
        lsp.setBillFormId("wtam_busitripbill");
        lsp.setAppId("wtam");
        ListView list = new ListView(lsp);
        list.select(new ListSelectedRow(pks[1]), new ListSelectedRow(pks[0]));
        // An empty string means every selected row passed.
        assertEquals("", BillUnifyService.checkBillListOpRight(list, "wtam_busitripbill", "submit", false));
        PermissionServiceHelper.setPermOrgs(user, Collections.singletonList(30L));
        try {
            // With only organisation 30 permitted, the bill in organisation 40 fails and a message
            // is returned. With the last argument true, the same selection returns an empty
            // message.
            assertTrue(BillUnifyService.checkBillListOpRight(list, "wtam_busitripbill", "submit", false).startsWith("无“"));
            assertEquals("", BillUnifyService.checkBillListOpRight(list, "wtam_busitripbill", "submit", true));

            BillShowParameter own = new BillShowParameter();
            own.setFormId("wtam_busitripselfbill");
            own.setAppId("wtam");
            DynamicObject stored = bills.loadSingle(pks[1]);
            // Marking the entity as loaded from the database makes the right check judge its
            // stored organisation: 40 fails, and after switching to 30 it passes.
            stored.getDataEntityState().setFromDatabase(true);
            BillView view = new BillView(own, stored);
            assertFalse(BillUnifyService.checkBillRight("wtam_busitripselfbill", "submit", view).getKey());
            stored.set("org", 30L);
            assertTrue(BillUnifyService.checkBillRight("wtam_busitripselfbill", "submit", view).getKey());
        } finally {
            PermissionServiceHelper.setPermOrgs(user, null);
        }
    }
}
