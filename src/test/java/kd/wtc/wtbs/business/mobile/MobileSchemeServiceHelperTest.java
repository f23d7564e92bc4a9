/*
 * Checks that batchMatchMobileScheme picks, for each attendance file, an enabled scheme of the
 * requested workspace whose org condition holds for the file's org, and prefers the one with the
 * later create time. A file that no scheme fits maps to 0, and an empty file list gives an empty
 * map. Schemes store a one-condition JSON rule built by orgCondition, and files carry only boid
 * and org before they are queried back with org-related fields selected.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MobileSchemeServiceHelperTest {

    /**
     * Builds a single condition T1 on the file's org id, with the given operator and value, and
     * the expression "T1".
     */
    private static String orgCondition(String operator, String value) {
        return "{\"conditionExpressStr\":\"T1\",\"conditionList\":[{\"name\":\"T1\",\"param\":\"attfilebase.wtp_attfilebase.org.id\","
                + "\"paramType\":\"dynamicObject\",\"operators\":\"" + operator + "\",\"value\":\"" + value + "\"}],"
                + "\"conditionExpressList\":[{\"leftBracket\":\"\",\"name\":\"T1\",\"rightBracket\":\"\",\"logical\":\"\"}]}";
    }

    /**
     * Saves a scheme with status C, the given range rule, workspace, enable flag and create time,
     * and returns its id.
     */
    private static long scheme(String range, String workspace, String enable, Date created) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_mobilescheme");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("attfilebaserange", range);
        d.set("workspace", workspace);
        d.set("status", "C");
        d.set("enable", enable);
        d.set("createtime", created);
        h.saveOne(d);
        return d.getLong("id");
    }

    /**
     * boid is the org id plus 7000, so each test file gets its own boid.
     */
    private static long file(long org) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("boid", org + 7000);
        d.set("org", org);
        h.saveOne(d);
        return d.getLong("id");
    }

    @Test
    public void eachFileGetsTheNewestSchemeItsOrgMatches() {
        // The older scheme covers orgs 100 and 101 and the newer one covers only 100. So file 100
        // gets the newer scheme and file 101 falls back to the older one.
        long old = scheme(orgCondition("in", "100,101"), "ws", "1", new Date(1577836800000L));
        long newer = scheme(orgCondition("==", "100"), "ws", "1", new Date(1704067200000L));
        // This scheme covers 102 but belongs to workspace "other", so a match for "ws" ignores it.
        scheme(orgCondition("in", "100,101,102"), "other", "1", new Date(1704067200000L));
        // This scheme fits 102 but has enable "0", so it is skipped.
        scheme(orgCondition("==", "102"), "ws", "0", new Date(1704067200000L));
        long f100 = file(100L);
        long f101 = file(101L);
        long f102 = file(102L);
        List<DynamicObject> files = Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase").query(
                "id,boid,org.id,affiliateadminorg.id,cmpemp.managingscope.id,dependency.id,empgroup.id,workplace.id,adminorg.id",
                new QFilter[]{new QFilter("id", "in", Arrays.asList(f100, f101, f102))}));
        Map<Long, Long> match = MobileSchemeServiceHelper.batchMatchMobileScheme(files, "ws");
        Assert.assertEquals(Long.valueOf(newer), match.get(f100));
        Assert.assertEquals(Long.valueOf(old), match.get(f101));
        // no enabled scheme of the workspace fits org 102
        Assert.assertEquals(Long.valueOf(0L), match.get(f102));
        Assert.assertTrue(MobileSchemeServiceHelper.batchMatchMobileScheme(Collections.emptyList(), "ws").isEmpty());
    }
}
