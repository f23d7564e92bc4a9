/*
 * Tests the licence checks for attendance persons in a store where no valid licence row is ever
 * written, so every check is expected to refuse, or to list the persons as still needing a
 * licence. person() seeds the linked records a check reads: an hrpi_person, an attendance person,
 * a tag and one attendance file that is either effective or ended. forgedCertRow() adds licence
 * rows whose signature the code rejects, and certCount() reads back how many rows exist. Several
 * checks work on person index ids (attendance id + 1000), so their expected sets are written in
 * that form, while others take attendance ids.
 */
package kd.wtc.wtbs.business.license;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;

public class CertServiceTest {

    /**
     * FAR as end date keeps a file effective and ENDED makes it ended; PAST is the start of both.
     */
    private static final Date FAR = new Date(32503593600000L); // 3000-01-01
    private static final Date PAST = new Date(1577836800000L); // 2020-01-01
    private static final Date ENDED = new Date(1640908800000L); // 2021-12-31
    /**
     * Licence detail rows, shared by forgedCertRow and certCount.
     */
    private final HRBaseServiceHelper certs = new HRBaseServiceHelper("wtbs_certdetail");

    @Before
    public void context() {
        // Runs before each test so every call sees a user and an account in the request context.
        RequestContext.get().setCurrUserId(11L);
        RequestContext.get().setAccountId("acct-1");
    }

    /** attendance person id == hrpi_person id; personindexid = id + 1000; one file, effective or ended. */
    private static void person(long id, boolean effective) {
        DynamicObject p = new HRBaseServiceHelper("hrpi_person").generateEmptyDynamicObject();
        p.set("id", id);
        p.set("personindexid", id + 1000);
        p.set("iscurrentversion", "1");
        new HRBaseServiceHelper("hrpi_person").saveOne(p);
        DynamicObject ap = new HRBaseServiceHelper("wtp_attendperson").generateEmptyDynamicObject();
        ap.set("id", id);
        ap.set("name", "P" + id);
        ap.set("number", "N" + id);
        new HRBaseServiceHelper("wtp_attendperson").saveOne(ap);
        DynamicObject tag = new HRBaseServiceHelper("wtp_atttag").generateEmptyDynamicObject();
        tag.set("attendstatus", "1");
        new HRBaseServiceHelper("wtp_atttag").saveOne(tag);
        // The file's boid is id + 500 so it never clashes with the person ids; its end dates are
        // FAR or ENDED as the flag asks.
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject f = files.generateEmptyDynamicObject();
        f.set("boid", id + 500);
        f.set("attperson", ap);
        f.set("atttag", tag);
        f.set("usablestatus", "0");
        f.set("datastatus", "1");
        f.set("iscurrentversion", false);
        f.set("startdate", PAST);
        f.set("bsed", PAST);
        f.set("enddate", effective ? FAR : ENDED);
        f.set("bsled", effective ? FAR : ENDED);
        files.saveOne(f);
    }

    /** a licence row whose signature the code refuses as forged: no test writes a valid one. */
    private void forgedCertRow(long pid, String groupId) {
        DynamicObject c = certs.generateEmptyDynamicObject();
        c.set("pid", pid);
        c.set("groupid", groupId);
        c.set("shastr", "forged");
        certs.saveOne(c);
    }

    /**
     * Counts licence rows by pid, which holds person index ids.
     */
    private int certCount(Long... pids) {
        return certs.query("id", new QFilter[]{new QFilter("pid", "in", Arrays.asList(pids))}).length;
    }

    @Test
    public void certControlOfAttPersonRefusesEveryTypeAndWritesNothing() {
        person(1L, true);
        person(2L, true);
        // Every CertControlType must give the same refusal; type.name() as the assertion message
        // names the type that broke.
        for (CertControlType type : CertControlType.values()) {
            Map<String, Object> res = CertService.certControlOfAttPerson("wtp", "wtp_attfilebase",
                    new HashSet<>(Arrays.asList(1L, 2L)), type);
            Assert.assertEquals(type.name(), Boolean.FALSE, res.get("result"));
            Assert.assertEquals(Boolean.TRUE, res.get("isforbidden"));
            // datas holds person index ids, so attendance ids 1 and 2 come back as 1001 and 1002,
            // compared as a set.
            Assert.assertEquals(new HashSet<>(Arrays.asList(1001L, 1002L)), new HashSet<>((List<?>) res.get("datas")));
            Assert.assertEquals("1", ((Map<?, ?>) res.get("msg")).get("showMessageType"));
        }
        // APPLIED granted none
        Assert.assertEquals(0, certCount(1001L, 1002L));
        // an unknown attendance person is dropped by the id conversion
        Map<String, Object> none = CertService.certControlOfAttPerson("wtp", "wtp_attfilebase",
                Collections.singleton(99L), CertControlType.VALIDATOR);
        Assert.assertEquals(Collections.emptyList(), none.get("datas"));
    }

    @Test
    public void checkCertByPersonIdsFailsEveryPerson() {
        person(3L, true);
        person(4L, false);
        // Both persons fail, the effective one and the ended one; failureIds holds attendance ids,
        // and successIds is null rather than an empty set.
        Map<String, Object> res = CertService.checkCertByPersonIds(new HashSet<>(Arrays.asList(3L, 4L)), false, false);
        Assert.assertEquals(Boolean.FALSE, res.get("result"));
        Assert.assertEquals(new HashSet<>(Arrays.asList(3L, 4L)), res.get("failureIds"));
        Assert.assertNull(res.get("successIds"));
    }

    @Test
    public void idsMapSplitsEffectiveAndEndedFiles() {
        person(5L, true);
        person(6L, false);
        person(7L, true);
        // Person 8 has no records, so it is in neither list; 6's ended file puts it in
        // disabledIds, and effectIds is compared as a set because its order is not asserted.
        Map<String, List<Long>> map = CertService.getIdsMapByPersonIds(new HashSet<>(Arrays.asList(5L, 6L, 7L, 8L)), false);
        Assert.assertEquals(new HashSet<>(Arrays.asList(5L, 7L)), new HashSet<>(map.get("effectIds")));
        Assert.assertEquals(Collections.singletonList(6L), map.get("disabledIds"));
    }

    @Test
    public void applyAndSizeChecksRefuseAndGrantingThrows() {
        person(9L, true);
        person(10L, true);
        List<Long> pids = Arrays.asList(1009L, 1010L);
        // verifyForApply takes person index ids, and datas echoes the same list in the same order.
        Map<String, Object> apply = WTCCertCommonHelper.verifyCertForApply("wtp", "wtp_attfilebase", pids);
        Assert.assertEquals(Boolean.FALSE, apply.get("result"));
        Assert.assertEquals(pids, apply.get("datas"));
        // A size check for two persons is refused and forbidden.
        Map<String, Object> size = WTCCertCommonHelper.verifySize("wtp", "wtp_attfilebase", 2);
        Assert.assertEquals(Boolean.FALSE, size.get("result"));
        Assert.assertEquals(Boolean.TRUE, size.get("isforbidden"));
        Assert.assertFalse(WTCCertCommonHelper.checkGroupExist("wtp/wtp_attfilebase"));
        try {
            // Granting takes attendance ids and must throw IllegalStateException; the catch block
            // confirms no rows for 1009 or 1010 were written.
            WTCCertCommonHelper.certAddByAttPersonIds("wtp", "wtp_attfilebase", Arrays.asList(9L, 10L));
            Assert.fail("granting must be refused");
        } catch (IllegalStateException expected) {
            Assert.assertEquals(0, certCount(1009L, 1010L));
        }
    }

    @Test
    public void forgedLicenceRowThrowsAndUnlicensedPersonsAreNeeded() {
        // The group id is derived from the app and entity, so the forged row lands in the group
        // the checks read.
        String group = HRCertCommonHelper.getGroupIdByBizObjID("wtp", "wtp_attfilebase");
        // With no licence rows at all, both index ids come back as needing a licence, in input
        // order.
        Assert.assertEquals(Arrays.asList(2001L, 2002L),
                WTCCertCommonHelper.verifyListCertReturnNeed("wtp", "wtp_attfilebase", Arrays.asList(2001L, 2002L)));
        forgedCertRow(2003L, group);
        try {
            // The list mixes 2001, which has no row, with the forged 2003; the check must throw
            // KDBizException with the fixed message text.
            WTCCertCommonHelper.verifyFakeCert("wtp", "wtp_attfilebase", Arrays.asList(2001L, 2003L));
            Assert.fail("forged row must throw");
        } catch (KDBizException expected) {
            Assert.assertTrue(expected.getMessage().contains("许可加密校验异常"));
        }
        // releasing deletes the rows it is given
        WTCCertCommonHelper.releaseCert("wtp", "wtp_attfilebase", Collections.singletonList(2003L));
        // Counting over 2001 and 2003 gives zero, so the forged 2003 row is gone.
        Assert.assertEquals(0, certCount(2001L, 2003L));
    }

    @Test
    public void certSyncTaskNeitherReleasesNorGrants() {
        person(12L, true);
        person(13L, false);
        String group = HRCertCommonHelper.getGroupIdByBizObjID("wtp", "wtp_attfilebase");
        forgedCertRow(1013L, group);
        // After the task runs, the forged row of the ended person 13 is still there, and the
        // effective person 12 has received no row.
        new CertSyncTask().execute(RequestContext.get(), Collections.emptyMap());
        DynamicObject[] rows = certs.query("pid", new QFilter[]{new QFilter("pid", "in", Arrays.asList(1012L, 1013L))});
        Assert.assertEquals(1, rows.length);
        Assert.assertEquals(1013L, rows[0].getLong("pid"));
    }

    @Test
    public void verifyCertRefusesUnlicensedPersonWithUsableFileToday() {
        person(14L, true);
        person(15L, false);
        person(16L, true);
        // Takes attendance ids; 14 and 16 have effective files and no licence, so both are refused
        // and returned in input order.
        Map<String, Object> res = WTCCertCommonHelper.certCheckNoAddByAttPerson("wtte", "wtte_evaluationlog",
                Arrays.asList(14L, 15L, 16L));
        Assert.assertEquals(Boolean.FALSE, res.get("result"));
        Assert.assertEquals(Boolean.TRUE, res.get("isforbidden"));
        Assert.assertEquals(Arrays.asList(14L, 16L), res.get("datas"));
        // without a usable file today: passes, as the code's own rule
        Map<String, Object> ok = WTCCertCommonHelper.certCheckNoAddByAttPerson("wtte", "wtte_evaluationlog",
                Collections.singletonList(15L));
        // Person 15's file has ended, so the same check passes.
        Assert.assertEquals(Boolean.TRUE, ok.get("result"));
    }
}
