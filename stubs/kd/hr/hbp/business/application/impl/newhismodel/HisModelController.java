// Stand-in for the platform class kd.hr.hbp.business.application.impl.newhismodel.HisModelController: saves, revises, deletes and revokes versions of history entities in the store.
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisTransRevocationListBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * A business object of a history entity is one current row (id = boid, iscurrentversion "1", sourcevid = the
 * version it shows) plus version rows (iscurrentversion "0", same boid). Time-sequence versions cover
 * [bsed, bsled] and get datastatus "2" (past), "1" (covers today) or "0" (future); a version replaced by a
 * later save gets "-1". Each change made under an event keeps the rows as they were, so the event can be revoked.
 */
public class HisModelController {

    private static final HisModelController INSTANCE = new HisModelController();

    private final Map<Long, List<Undo>> undoByEvent = new HashMap<>();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo param) {
        VersionChangeRespData data = new VersionChangeRespData();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(param.getEntityNumber());
        for (DynamicObject dy : param.getHisDyns()) {
            data.getVersions().add(saveTimeVersion(helper, param.getEntityNumber(), param.getEventId(), dy));
        }
        return new HisResponse<>(data);
    }

    public HisResponse<VersionChangeRespData> noLineTimeHisVersionChange(HisVersionParamBo param) {
        VersionChangeRespData data = new VersionChangeRespData();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(param.getEntityNumber());
        for (DynamicObject dy : param.getHisDyns()) {
            long boId = resolveBoId(helper, dy);
            remember(param.getEventId(), param.getEntityNumber(), boId, helper);
            DynamicObject[] live = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", boId),
                new QFilter("iscurrentversion", "=", "0"), new QFilter("datastatus", "=", "1")});
            for (DynamicObject old : live) {
                old.set("datastatus", "2");
            }
            helper.save(live);
            DynamicObject version = copy(dy, false);
            version.set("id", versionId(dy, boId));
            version.set("boid", boId);
            version.set("iscurrentversion", "0");
            version.set("datastatus", "1");
            version.set("sourcevid", 0L);
            helper.saveOne(version);
            helper.saveOne(currentOf(boId, version));
            data.getVersions().add(version);
        }
        return new HisResponse<>(data);
    }

    public HisResponse<VersionChangeRespData> batchHisVersionChange(HisVersionParamListBo param) {
        VersionChangeRespData data = new VersionChangeRespData();
        for (HisVersionParamBo one : param.getListHisVersionParamBo()) {
            if (param.getEventId() != null) {
                one.setEventId(param.getEventId());
            }
            HisResponse<VersionChangeRespData> res = EnumHisOperateType.NO_TIME_SAVE_VERSION.getType().equals(one.getOperateType())
                ? noLineTimeHisVersionChange(one) : hisVersionChange(one);
            data.getVersions().addAll(res.getData().getVersions());
        }
        return new HisResponse<>(data);
    }

    public void deleteBo(HisBaseBo bo) {
        if (bo.getBoIdList() == null || bo.getBoIdList().isEmpty()) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(bo.getEntityNumber());
        helper.deleteByFilter(new QFilter[]{new QFilter("boid", "in", bo.getBoIdList())});
        helper.deleteByFilter(new QFilter[]{new QFilter("id", "in", bo.getBoIdList())});
    }

    /** Corrects the data of versions in place; their boid and effective dates stay as stored. */
    public HrApiResponse<HisVersionReviseResultBo> reviseVersion(HisVersionReviseParamBo param) {
        HisVersionReviseResultBo result = new HisVersionReviseResultBo();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(param.getEntityNumber());
        for (DynamicObject dy : param.getReviseDys()) {
            DynamicObject stored = helper.loadSingle(dy.getPkValue());
            if (stored == null) {
                throw new KDBizException("No version " + dy.getPkValue() + " in " + param.getEntityNumber() + ".");
            }
            if ("1".equals(stored.getString("iscurrentversion"))) {
                stored = helper.loadSingle(stored.getLong("sourcevid"));
                if (stored == null) {
                    throw new KDBizException("Current row " + dy.getPkValue() + " has no source version.");
                }
            }
            DynamicObject version = copy(dy, false);
            for (String kept : new String[]{"id", "boid", "iscurrentversion", "datastatus", "bsed", "bsled"}) {
                version.set(kept, stored.get(kept));
            }
            helper.saveOne(version);
            long boId = stored.getLong("boid");
            DynamicObject current = helper.loadSingle(boId);
            if (current != null && current.getLong("sourcevid") == version.getLong("id")) {
                helper.saveOne(currentOf(boId, version));
            }
            result.getRevisedVersions().add(version);
        }
        return HrApiResponse.success(result);
    }

    /** Puts back the rows that the event's changes replaced, for all its business objects or the listed ones. */
    public void revocationEvent(HisTransRevocationListBo param) {
        List<Undo> undos;
        synchronized (undoByEvent) {
            undos = undoByEvent.get(param.getEventId());
        }
        if (undos == null) {
            return;
        }
        List<HisTransRevocationBo> only = param.getListHisTransRevocationBo();
        List<Undo> done = new ArrayList<>();
        for (int i = undos.size() - 1; i >= 0; i--) {
            Undo undo = undos.get(i);
            if (only != null && !only.isEmpty() && !listed(only, undo)) {
                continue;
            }
            HRBaseServiceHelper helper = new HRBaseServiceHelper(undo.entity);
            helper.deleteByFilter(new QFilter[]{new QFilter("boid", "=", undo.boId)});
            helper.deleteByFilter(new QFilter[]{new QFilter("id", "=", undo.boId)});
            if (!undo.rows.isEmpty()) {
                helper.save(undo.rows.toArray(new DynamicObject[0]));
            }
            done.add(undo);
        }
        synchronized (undoByEvent) {
            undos.removeAll(done);
            if (undos.isEmpty()) {
                undoByEvent.remove(param.getEventId());
            }
        }
    }

    private DynamicObject saveTimeVersion(HRBaseServiceHelper helper, String entity, Long eventId, DynamicObject dy) {
        Date bsed = dayStart(dy.getDate("bsed"));
        if (bsed == null) {
            throw new KDBizException("The version of " + entity + " has no start date (bsed).");
        }
        long boId = resolveBoId(helper, dy);
        remember(eventId, entity, boId, helper);
        long vid = versionId(dy, boId);
        List<DynamicObject> others = new ArrayList<>();
        for (DynamicObject v : liveVersions(helper, boId)) {
            if (v.getLong("id") != vid) {
                others.add(v);
            }
        }
        Date bsled = dayStart(dy.getDate("bsled"));
        if (bsled == null) {
            bsled = maxDate();
            for (DynamicObject v : others) {
                Date start = v.getDate("bsed");
                if (start.after(bsed) && !start.after(bsled)) {
                    bsled = addDays(start, -1);
                }
            }
        }
        for (DynamicObject old : others) {
            Date start = old.getDate("bsed");
            Date end = old.getDate("bsled") == null ? maxDate() : old.getDate("bsled");
            if (end.before(bsed) || start.after(bsled)) {
                continue;
            }
            if (start.before(bsed)) {
                if (end.after(bsled)) {
                    DynamicObject tail = copy(old, false);
                    tail.set("id", ID.genLongId());
                    tail.set("bsed", addDays(bsled, 1));
                    helper.saveOne(tail);
                }
                old.set("bsled", addDays(bsed, -1));
            } else if (end.after(bsled)) {
                old.set("bsed", addDays(bsled, 1));
            } else {
                old.set("datastatus", "-1");
            }
            helper.saveOne(old);
        }
        DynamicObject version = copy(dy, false);
        version.set("id", vid);
        version.set("boid", boId);
        version.set("iscurrentversion", "0");
        version.set("bsed", bsed);
        version.set("bsled", bsled);
        version.set("datastatus", "1");
        version.set("sourcevid", 0L);
        helper.saveOne(version);
        refreshTimeSeq(helper, boId);
        return helper.loadSingle(vid);
    }

    /** Sets each version's status from today and shows on the current row the version valid today (else the nearest one). */
    private void refreshTimeSeq(HRBaseServiceHelper helper, long boId) {
        List<DynamicObject> versions = liveVersions(helper, boId);
        versions.sort(Comparator.comparing((DynamicObject v) -> v.getDate("bsed")));
        Date today = dayStart(new Date());
        DynamicObject valid = null;
        DynamicObject past = null;
        DynamicObject future = null;
        for (DynamicObject v : versions) {
            Date end = v.getDate("bsled") == null ? maxDate() : v.getDate("bsled");
            String status = end.before(today) ? "2" : (v.getDate("bsed").after(today) ? "0" : "1");
            v.set("datastatus", status);
            if ("1".equals(status)) {
                valid = v;
            } else if ("2".equals(status)) {
                past = v;
            } else if (future == null) {
                future = v;
            }
        }
        helper.save(versions.toArray(new DynamicObject[0]));
        DynamicObject shown = valid != null ? valid : (past != null ? past : future);
        if (shown == null) {
            helper.deleteByFilter(new QFilter[]{new QFilter("id", "=", boId)});
            return;
        }
        DynamicObject current = currentOf(boId, shown);
        current.set("firstbsed", versions.get(0).getDate("bsed"));
        helper.saveOne(current);
    }

    private DynamicObject currentOf(long boId, DynamicObject version) {
        DynamicObject current = copy(version, false);
        current.set("id", boId);
        current.set("boid", boId);
        current.set("iscurrentversion", "1");
        current.set("datastatus", "1");
        current.set("sourcevid", version.getLong("id"));
        return current;
    }

    private List<DynamicObject> liveVersions(HRBaseServiceHelper helper, long boId) {
        return new ArrayList<>(Arrays.asList(helper.loadDynamicObjectArray(new QFilter[]{
            new QFilter("boid", "=", boId), new QFilter("iscurrentversion", "=", "0"),
            new QFilter("datastatus", "in", Arrays.asList("0", "1", "2"))})));
    }

    /** The boid a saved row belongs to: its own boid, else the id of the current row it was loaded from, else a new one. */
    private static long resolveBoId(HRBaseServiceHelper helper, DynamicObject dy) {
        long boId = dy.getLong("boid");
        if (boId != 0L) {
            return boId;
        }
        long id = dy.getLong("id");
        if (id != 0L) {
            DynamicObject stored = helper.loadSingle(id);
            if (stored != null && "1".equals(stored.getString("iscurrentversion"))) {
                return id;
            }
        }
        return ID.genLongId();
    }

    private static long versionId(DynamicObject dy, long boId) {
        long id = dy.getLong("id");
        return id != 0L && id != boId ? id : ID.genLongId();
    }

    private void remember(Long eventId, String entity, long boId, HRBaseServiceHelper helper) {
        if (eventId == null) {
            return;
        }
        synchronized (undoByEvent) {
            List<Undo> undos = undoByEvent.computeIfAbsent(eventId, k -> new ArrayList<>());
            for (Undo undo : undos) {
                if (undo.entity.equals(entity) && undo.boId == boId) {
                    return;
                }
            }
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject row : helper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", boId)})) {
                rows.add(copy(row, true));
            }
            DynamicObject current = helper.loadSingle(boId);
            if (current != null && current.getLong("boid") != boId) {
                rows.add(copy(current, true));
            }
            undos.add(new Undo(entity, boId, rows));
        }
    }

    private static boolean listed(List<HisTransRevocationBo> only, Undo undo) {
        for (HisTransRevocationBo bo : only) {
            if (undo.entity.equals(bo.getEntityNumber()) && bo.getBoId() != null && bo.getBoId().contains(undo.boId)) {
                return true;
            }
        }
        return false;
    }

    /** A detached copy of a row with its entries; entry rows get new ids unless keepIds. */
    private static DynamicObject copy(DynamicObject source, boolean keepIds) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        HRDynamicObjectUtils.copy(source, target);
        if (keepIds) {
            target.set("id", source.getPkValue());
        }
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            Object value = source.get(property.getName());
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(property.getName());
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject entryRow = copy(row, keepIds);
                    if (!keepIds) {
                        entryRow.set("id", ID.genLongId());
                    }
                    rows.add(entryRow);
                }
            }
        }
        return target;
    }

    private static Date dayStart(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static Date maxDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2999, Calendar.DECEMBER, 31);
        return c.getTime();
    }

    private static final class Undo {
        private final String entity;
        private final long boId;
        private final List<DynamicObject> rows;

        private Undo(String entity, long boId, List<DynamicObject> rows) {
            this.entity = entity;
            this.boId = boId;
            this.rows = rows;
        }
    }
}
