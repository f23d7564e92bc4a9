/*
 * Checks that the original-id upgrade sets each bill's originalid to the first bill of its change
 * chain, following the parent field its bill type uses, and leaves an uncovered bill type alone.
 * Bills are saved, upgraded per entity, then reloaded by id.
 */
package kd.wtc.wtbs.business.upgrade.originalid;

import org.junit.Assert;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BillOriginalIdUpgradeServiceTest {

    /**
     * Saves one bill with originalid 0, so the upgrade's effect can be seen, and returns the id
     * assigned on save.
     */
    private static long bill(String entity, String parentField, long parent, boolean change) {
        HRBaseServiceHelper h = new HRBaseServiceHelper(entity);
        DynamicObject d = h.generateEmptyDynamicObject();
        d.set(parentField, parent);
        d.set("ischange", change);
        d.set("originalid", 0L);
        h.saveOne(d);
        return d.getLong("id");
    }

    private static long originalId(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadSingle(id).getLong("originalid");
    }

    @Test
    public void originalIdFollowsTheChainOfChanges() {
        String e = "wtam_busitripbill";
        long a = bill(e, "parent", 0L, false);
        long b = bill(e, "parent", 0L, false);
        // a1 changes a and a2 changes a1, so the chain a → a1 → a2 must resolve to a at every
        // step, not to the direct parent.
        long a1 = bill(e, "parent", a, true);
        long a2 = bill(e, "parent", a1, true);
        new BillOriginalIdUpgradeService().upgrade(e);
        Assert.assertEquals(a, originalId(e, a));
        // Bill b has no parent and no change, so it points to itself.
        Assert.assertEquals(b, originalId(e, b));
        Assert.assertEquals(a, originalId(e, a1));
        Assert.assertEquals(a, originalId(e, a2));
        // leave bills link by parentid
        String va = "wtabm_vaapply";
        long v = bill(va, "parentid", 0L, false);
        long v1 = bill(va, "parentid", v, true);
        new BillOriginalIdUpgradeService().upgrade(va);
        Assert.assertEquals(v, originalId(va, v1));
        // a bill type outside the upgrade is left alone
        String other = "wtam_other";
        long o = bill(other, "parent", 0L, false);
        new BillOriginalIdUpgradeService().upgrade(other);
        Assert.assertEquals(0L, originalId(other, o));
    }
}
