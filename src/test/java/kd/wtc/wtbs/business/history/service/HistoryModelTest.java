/*
 * Exercises the history-version services against the store: time-sliced versions, versions without
 * dates, event lookups and snapshot saves. Each test builds rows with the local helpers, calls
 * WTCCommonHisService or WTCSnapService, then reads the results back through HRBaseServiceHelper
 * queries. The time-version test is one ordered sequence of save, later save, revise, revert,
 * delete and refused save. Each step asserts on the state the previous one left, so reordering or
 * dropping a step breaks the assertions that follow. current() is the shared probe that every test
 * uses to see which version is in force.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.his.HisEvent;

public class HistoryModelTest {

    /**
     * D2020 and D2024 are only used as start dates (bsed); the second is the later one, so a
     * version starting at D2024 cuts one starting at D2020.
     */
    private static final Date D2020 = new Date(1577836800000L);
    private static final Date D2024 = new Date(1704067200000L);

    /**
     * Builds an unsaved version row; the tests pass boid 0 for a new business object and read the
     * assigned boid back from the saved versions.
     */
    private static DynamicObject version(String entity, long boId, String name, Date bsed) {
        DynamicObject d = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        d.set("boid", boId);
        d.set("name", name);
        d.set("bsed", bsed);
        return d;
    }

    /**
     * Matches id against the boid together with iscurrentversion "1", so it relies on the current
     * row carrying the business object id as its own id; its sourcevid leads to the version row
     * that the revise step edits.
     */
    private static DynamicObject current(String entity, long boId) {
        return new HRBaseServiceHelper(entity).queryOne("id,name,sourcevid", new QFilter[]{
            new QFilter("id", "=", boId), new QFilter("iscurrentversion", "=", "1")});
    }

    @Test
    public void timeVersionsSaveReviseRevertAndDelete() {
        String e = "wtbs_m2time";
        // Both rows carry boid 0, so each becomes its own business object; the saved versions come
        // back in input order, which the boA and boB reads below rely on.
        HisResponse<VersionChangeRespData> first = WTCCommonHisService.saveTimeHisModelData(new DynamicObject[]{
            version(e, 0L, "A-2020", D2020), version(e, 0L, "B-2020", D2020)}, e, 7001L, true);
        List<DynamicObject> saved = first.getData().getVersions();
        Assert.assertEquals(2, saved.size());
        long boA = saved.get(0).getLong("boid");
        long boB = saved.get(1).getLong("boid");
        Assert.assertEquals("A-2020", current(e, boA).getString("name"));
        // a later version cuts the earlier one and becomes current
        WTCCommonHisService.saveTimeHisModelData(new DynamicObject[]{version(e, boA, "A-2024", D2024)}, e, 7002L, false, false);
        // Loads by the first version's row id rather than its boid, so it sees the historical row
        // and not the current one.
        DynamicObject old = new HRBaseServiceHelper(e).loadSingle(saved.get(0).getLong("id"));
        Assert.assertEquals(new Date(D2024.getTime() - 86400000L), old.getDate("bsled"));
        Assert.assertEquals("A-2024", current(e, boA).getString("name"));
        // revise corrects the version that is shown
        DynamicObject fix = new HRBaseServiceHelper(e).loadSingle(current(e, boA).getLong("sourcevid"));
        fix.set("name", "A-2024-fixed");
        WTCCommonHisService.reviseVersion(new DynamicObject[]{fix}, e);
        Assert.assertEquals("A-2024-fixed", current(e, boA).getString("name"));
        // revoking event 7002 puts back A as it was before
        Map<String, List<Long>> bos = new HashMap<>();
        bos.put(e, Collections.singletonList(boA));
        WTCCommonHisService.revertEvent(7002L, bos, "wtbs");
        Assert.assertEquals("A-2020", current(e, boA).getString("name"));
        // delete removes B with its versions
        WTCCommonHisService.deleteBo(e, Collections.singletonList(boB));
        // Querying by boid with no current-version filter and finding zero rows shows every
        // version is removed, not only the current one.
        Assert.assertEquals(0, new HRBaseServiceHelper(e).query("id", new QFilter[]{new QFilter("boid", "=", boB)}).length);
        // a version without a start date is refused and reported as such
        try {
            WTCCommonHisService.saveTimeHisModelData(new DynamicObject[]{version(e, 0L, "no-date", null)}, e, 7003L, false);
            Assert.fail();
        } catch (KDBizException expected) {
            // The message must name the missing field bsed, so a refusal for some other reason
            // would still fail the test.
            Assert.assertTrue(expected.getMessage().contains("bsed"));
        }
    }

    @Test
    public void notTimeVersionsKeepOneValidVersion() {
        String e = "wtbs_m2nottime";
        DynamicObject a = version(e, 0L, "A1", null);
        DynamicObject b = version(e, 0L, "B1", null);
        // The three-argument overload takes no event id; each row gets its own boid, and the
        // second object's current row is B1.
        List<DynamicObject> saved = WTCCommonHisService.saveNotTimeHisModelData(new DynamicObject[]{a, b}, e).getData().getVersions();
        long boA = saved.get(0).getLong("boid");
        Assert.assertEquals("B1", current(e, saved.get(1).getLong("boid")).getString("name"));
        // The four-argument overload is given null first and the new versions as a list, under
        // event 7101.
        WTCCommonHisService.saveNotTimeHisModelData(null, Collections.singletonList(version(e, boA, "A2", null)), e, 7101L);
        Assert.assertEquals("A2", current(e, boA).getString("name"));
        // Sorting the non-current rows by name puts A1 before A2, so the previous version A1 is
        // expected to be retired (datastatus "2") and the new A2 valid ("1"), leaving exactly one
        // valid version.
        DynamicObject[] versions = new HRBaseServiceHelper(e).query("name,datastatus", new QFilter[]{
            new QFilter("boid", "=", boA), new QFilter("iscurrentversion", "=", "0")}, "name");
        Assert.assertEquals("2", versions[0].getString("datastatus"));
        Assert.assertEquals("1", versions[1].getString("datastatus"));
        // nothing to save: nothing happens
        WTCCommonHisService.saveNotTimeHisModelData(Collections.emptyList(), null, e);
    }

    /**
     * Stores an event header with a chosen id, creation time and batch type, so the ids passed to
     * getEventList resolve.
     */
    private static void event(long id, Date created, String batchType) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbs_eventtpl");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("id", id);
        d.set("createtime", created);
        d.set("eventbatchtype", batchType);
        h.saveOne(d);
    }

    /**
     * Links an event to one business object from a source entity, with status "1"; the creation
     * time decides ordering within an event.
     */
    private static void busiEvent(long eventId, long boId, String source, Date created) {
        HRBaseServiceHelper h = new HRBaseServiceHelper("wtbs_busieventreltpl");
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set("event", eventId);
        d.set("boid", boId);
        d.set("sourceentity", source);
        d.set("createtime", created);
        d.set("status", "1");
        h.saveOne(d);
    }

    @Test
    public void eventListGroupsByEventNewestFirst() {
        event(8001L, D2020, "1");
        event(8002L, D2024, "1");
        // Event 8001 touches objects 11 and 12 and event 8002 touches 11 and 13, but 13 comes from
        // wtp_other, which the source filter below excludes.
        busiEvent(8001L, 11L, "wtp_attfilebase", D2020);
        busiEvent(8001L, 12L, "wtp_attfilebase", D2024);
        busiEvent(8002L, 11L, "wtp_attfilebase", D2024);
        busiEvent(8002L, 13L, "wtp_other", D2024);
        Map<Long, List<HisEvent>> byEvent = WTCCommonHisService.getEventList(new HashSet<>(Arrays.asList(8001L, 8002L)),
                null, Collections.singleton("wtp_attfilebase"));
        // 8001 has two entries, and object 12 (created D2024) comes before 11 (created D2020), so
        // entries are newest first; 8002 keeps only object 11 because 13 is filtered out by
        // source.
        Assert.assertEquals(2, byEvent.get(8001L).size());
        Assert.assertEquals(Long.valueOf(12L), byEvent.get(8001L).get(0).getBoId());
        Assert.assertEquals(1, byEvent.get(8002L).size());
        // by business object only
        Map<Long, List<HisEvent>> byBo = WTCCommonHisService.getEventList(null, Collections.singleton(11L),
                Collections.singleton("wtp_attfilebase"));
        // Object 11 is linked to both events, so both ids appear as keys.
        Assert.assertEquals(new HashSet<>(Arrays.asList(8001L, 8002L)), byBo.keySet());
        // neither events nor objects: empty
        Assert.assertTrue(WTCCommonHisService.getEventList(null, null, Collections.singleton("wtp_attfilebase")).isEmpty());
    }

    @Test
    public void snapshotsSaveCurrentRowsAndRetireOldSnapshots() {
        // Sets the current user in the request context before any snapshot is saved.
        RequestContext.get().setCurrUserId(5L);
        HRBaseServiceHelper cur = new HRBaseServiceHelper("wtbs_m2bill");
        HRBaseServiceHelper his = new HRBaseServiceHelper("wtbs_m2billhis");
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (String n : new String[]{"R1", "R2"}) {
            DynamicObject d = cur.generateEmptyDynamicObject();
            d.set("number", n);
            d.set("status", "C");
            rows.add(d);
        }
        // Saves the current rows and one history copy of each, returning current id to history id;
        // the rows get their ids in place, which is why rows.get(0) can be read afterwards.
        Map<Long, Long> first = WTCSnapService.snapHisAndCurrentSaveAssignBoField(cur, his, rows, "bo");
        Assert.assertEquals(2, first.size());
        long r1 = rows.get(0).getLong("id");
        Assert.assertEquals("R1", his.loadSingle(first.get(r1)).getString("number"));
        rows.get(0).set("number", "R1b");
        // A second call after a change updates the current row, retires the first snapshot to
        // datastatus "2" with its old number kept, and adds a new snapshot with datastatus "1".
        Map<Long, Long> second = WTCSnapService.snapHisAndCurrentSaveAssignBoField(cur, his, rows, "bo");
        Assert.assertEquals("R1b", cur.loadSingle(r1).getString("number"));
        Assert.assertEquals("2", his.loadSingle(first.get(r1)).getString("datastatus"));
        Assert.assertEquals("R1", his.loadSingle(first.get(r1)).getString("number"));
        Assert.assertEquals("1", his.loadSingle(second.get(r1)).getString("datastatus"));
        // "AB_12" is accepted while "a-b" and a blank-only string are rejected.
        Assert.assertTrue(WTCSnapService.checkNumber("AB_12"));
        Assert.assertFalse(WTCSnapService.checkNumber("a-b"));
        Assert.assertFalse(WTCSnapService.checkNumber("  "));
    }
}
