package kd.wtc.wtbs.business;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Rows the tests save through the stand-in's platform API, as the host part does. */
public final class StoreRows {

    private StoreRows() {
    }

    /** A row of that entity with the given field / value pairs, saved. */
    public static DynamicObject save(String entity, Object... kv) {
        // kv alternates field name and value; an odd count fails on kv[i + 1].
        HRBaseServiceHelper h = new HRBaseServiceHelper(entity);
        DynamicObject d = h.generateEmptyDynamicObject();
        for (int i = 0; i < kv.length; i += 2) {
            d.set((String) kv[i], kv[i + 1]);
        }
        h.saveOne(d);
        return d;
    }

    /** A version row of a history entity (data status 1, not the current version), saved. */
    public static DynamicObject his(String entity, long boId, Date bsed, Date bsled, Object... kv) {
        // The fixed pairs fill slots 0 to 9. Caller pairs follow and are set later, so they
        // override a fixed field of the same name.
        Object[] all = Arrays.copyOf(new Object[] {"boid", boId, "bsed", bsed, "bsled", bsled, "datastatus", "1",
                "iscurrentversion", Boolean.FALSE}, 10 + kv.length);
        System.arraycopy(kv, 0, all, 10, kv.length);
        return save(entity, all);
    }

    /** Adds a row to the head's entry of that name and saves the head; returns the head. */
    public static DynamicObject entry(DynamicObject head, String name, Object... kv) {
        // The row is built from the entry type of the head's own type and is saved only through
        // the head.
        DynamicObject row = new DynamicObject(head.getDynamicObjectType().getEntryType(name));
        for (int i = 0; i < kv.length; i += 2) {
            row.set((String) kv[i], kv[i + 1]);
        }
        head.getDynamicObjectCollection(name).add(row);
        new HRBaseServiceHelper(head.getDynamicObjectType().getName()).saveOne(head);
        return head;
    }
}
