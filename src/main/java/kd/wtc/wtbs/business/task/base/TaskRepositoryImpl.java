/*
 * Persists and loads the task model behind TaskRepository: main tasks, their sharding tasks, run
 * logs for each, and sharding-task exception logs. Each is stored in its own entity through one
 * static HRBaseServiceHelper. Paired copy methods move the fields between the domain objects and
 * DynamicObject rows, storing enums as codes and converting dates through WTCDateUtils. Main tasks
 * and the current main-task run log are cached in the distributed cache as Base64-serialized
 * objects for 120 seconds, and every save or update of those rows removes the cache entry so the
 * next load reads the database. Sharding-task run-log progress is cached separately as JSON, and
 * only progress 0 or 100 and above is written to the database by the progress path.
 */
package kd.wtc.wtbs.business.task.base;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * Holds no instance state: the DAOs and constants are static, so every instance behaves the same
 * and uses the same cache keys.
 */
public class TaskRepositoryImpl implements TaskRepository {
    /**
     * 主任务表标识
     */
    public static final String MT_ENTITY_NUMBER = "wtbs_maintask";

    /**
     * Entity that ShardingTask rows are written to and read from by the copySTAttr pair; countST
     * and countErrorST count this entity.
     */
    public static final String ST_ENTITY_NUMBER = "wtbs_shardingtask";

    /**
     * Entity for MainTaskRunLog rows; the effective-run-log loads return the rows whose iscurrent
     * is true.
     */
    public static final String MT_RL_ENTITY_NUMBER = "wtbs_mtrunlog";

    /**
     * Entity for ShardingTaskRunLog rows, counted by countSTRL.
     */
    public static final String ST_RL_ENTITY_NUMBER = "wtbs_strunlog";

    /**
     * Entity for ShardingTaskExLog rows, counted by countAllSTEL and countSTEL.
     */
    public static final String ST_EL_ENTITY_NUMBER = "wtbs_stexlog";

    /**
     * Key prefix for the JSON progress cache of sharding-task run logs, combined with the run-log
     * id in getKey.
     */
    public static final String PREFIX = "reportProgress";

    /**
     * Key prefix for cached MainTask objects, followed by the main-task id.
     */
    public static final String MT_CACHE_PREFIX = "wtc_mt_cache";

    /**
     * Key prefix for the cached current MainTaskRunLog; the suffix is the main-task id, not the
     * run-log id, so there is at most one entry per main task.
     */
    public static final String MTRL_CACHE_PREFIX = "wtc_mtrl_cache";

    public static final int SECOND_MILLIS = 1000;
    /**
     * Expiry passed to every cache put in this class: 2 * 60 = 120.
     */
    public static final int MAX_CACHE_SECOND = 2 * 60;
    public static final long MAX_CACHE_MILLIS = MAX_CACHE_SECOND * SECOND_MILLIS;
    /**
     * Builds a key under the wtbs namespace by appending the id to the prefix; for example,
     * MT_CACHE_PREFIX and id 42 give the key for wtc_mt_cache42.
     */
    private static String getCacheKey(String prefix, long id){
        return WTCCacheUtils.getKey("wtbs", prefix + id);
    }

    /**
     * Returns null when the entry is absent or empty, so callers fall back to the database. The
     * result is cast unchecked to whatever type the caller assigns it to.
     */
    private <T> T loadObjFromCache(String cacheKey) {
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        String mtCacheStr = (String) redis.get(cacheKey);
        if (WTCStringUtils.isNotEmpty(mtCacheStr)) {
            return (T) WTCSerializationUtils.deSerializeFromBase64(mtCacheStr);
        }
        return null;
    }

    /**
     * Replaces the entry with the Base64 form of obj, expiring after MAX_CACHE_SECOND.
     */
    private <T> void updateObjCache(String cacheKey, T obj) {
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        redis.put(cacheKey, WTCSerializationUtils.serializeToBase64(obj), MAX_CACHE_SECOND);
    }

    private void clearObjCache(String cacheKey) {
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        redis.remove(cacheKey);
    }

    /**
     * Removes all the given keys in a single cache call.
     */
    private void clearObjCacheBatch(String[] cacheKey) {
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        redis.remove(cacheKey);
    }

    /**
     * Inserts a new row with copyId false so the id is generated on save, then writes that id back
     * to mainTask. Clearing the cache afterwards drops any entry already stored under the new id.
     */
    @Override
    public void saveMT(MainTask mainTask) {
        DynamicObject mtDyn = newMTDyn();
        copyMTAttr(mainTask, mtDyn, false);
        mtDao.saveOne(mtDyn);
        mainTask.setId(mtDyn.getLong("id"));
        clearObjCache(getCacheKey(MT_CACHE_PREFIX, mainTask.getId()));
    }

    /**
     * Does nothing when no row has the task's id. The loaded row keeps its own id because copyId
     * is false. The cache entry is removed so loadMT(long) cannot return the pre-update object.
     */
    @Override
    public void updateMT(MainTask mainTask) {
        DynamicObject mtDyn = mtDao.loadSingle(mainTask.getId());
        if (mtDyn == null) {
            return;
        }
        copyMTAttr(mainTask, mtDyn, false);
        mtDao.updateOne(mtDyn);
        clearObjCache(getCacheKey(MT_CACHE_PREFIX, mainTask.getId()));
    }

    /**
     * Looks up by business task id and category, always from the database. It then stores the
     * result in the id-keyed cache so later loadMT(long) calls hit it; returns null when no row
     * matches.
     */
    @Override
    public MainTask loadMT(long bizTaskId, String category) {
        QFilter qFilter = new QFilter("biztaskid", "=", bizTaskId)
            .and("category", "=", category);

        DynamicObject mtDyn = mtDao.loadDynamicObject(qFilter);
        if (mtDyn == null) {
            return null;
        }
        MainTask mainTask = new MainTask();
        copyMTAttr(mtDyn, mainTask, true);
        updateObjCache(getCacheKey(MT_CACHE_PREFIX, mainTask.getId()), mainTask);

        return mainTask;
    }

    /**
     * Cache-first: a hit is returned without touching the database, so the result can be up to 120
     * seconds old. On a miss the row is loaded and cached; a missing row returns null and caches
     * nothing.
     */
    @Override
    public MainTask loadMT(long mainTaskId) {
        MainTask cacheMT = loadObjFromCache(getCacheKey(MT_CACHE_PREFIX, mainTaskId));
        if (cacheMT != null) {
            return cacheMT;
        }
        DynamicObject mtDyn = mtDao.loadSingle(mainTaskId);
        if (mtDyn == null) {
            return null;
        }
        MainTask mainTask = new MainTask();
        copyMTAttr(mtDyn, mainTask, true);
        updateObjCache(getCacheKey(MT_CACHE_PREFIX, mainTask.getId()), mainTask);
        return mainTask;
    }

    /**
     * Statuses NEW, RUNNING and TERMINATING count as not ended. Reads straight from the database
     * and neither reads nor fills the cache; returns an empty list when nothing matches.
     */
    @Override
    public List<MainTask> loadAllNotEndMT() {
        List<String> notEndStatus = Arrays.asList(WTCTaskStatus.NEW.code, WTCTaskStatus.RUNNING.code,
            WTCTaskStatus.TERMINATING.code);
        QFilter qFilter = new QFilter("taskstatus", "in", notEndStatus);
        DynamicObject[] dynamicObjects = mtDao.loadDynamicObjectArray(new QFilter[]{qFilter});
        return Arrays.stream(dynamicObjects)
            .map(dyn -> {
                MainTask mainTask = new MainTask();
                copyMTAttr(dyn, mainTask, true);
                return mainTask;
            }).collect(Collectors.toList());
    }

    /**
     * A null filter falls back to the unfiltered overload. Otherwise the caller's filter is passed
     * together with the status filter, so rows must meet both.
     */
    @Override
    public List<MainTask> loadAllNotEndMT(QFilter filter) {
        if (filter == null) {
            return loadAllNotEndMT();
        }
        List<String> notEndStatus = Arrays.asList(WTCTaskStatus.NEW.code, WTCTaskStatus.RUNNING.code,
            WTCTaskStatus.TERMINATING.code);
        QFilter qFilter = new QFilter("taskstatus", "in", notEndStatus);
        DynamicObject[] dynamicObjects = mtDao.loadDynamicObjectArray(new QFilter[]{qFilter, filter});
        return Arrays.stream(dynamicObjects)
            .map(dyn -> {
                MainTask mainTask = new MainTask();
                copyMTAttr(dyn, mainTask, true);
                return mainTask;
            }).collect(Collectors.toList());
    }

    /**
     * Queries only the taskstatus column and maps its code back to the enum. Ids of zero or below
     * return null without running a query.
     */
    @Override
    public WTCTaskStatus loadMTStatus(long mainTaskId) {
        if (mainTaskId > 0) {
            QFilter qFilter = new QFilter("id", "=", mainTaskId);
            DynamicObject dynamicObject = mtDao.queryOne("taskstatus", qFilter);
            return WTCTaskStatus.from(dynamicObject.getString("taskstatus"));
        }
        return null;
    }

    /**
     * Sharding tasks are not cached, so no cache entry is touched.
     */
    @Override
    public void saveST(ShardingTask stTask) {
        DynamicObject stDyn = newSTDyn();
        copySTAttr(stTask, stDyn, false);
        stDao.saveOne(stDyn);

        stTask.setId(stDyn.getLong("id"));
    }

    /**
     * Fills one new row per list element and saves them in one batch. It then copies each
     * generated id back to the element at the same index.
     */
    @Override
    public void saveST(List<ShardingTask> stList) {
        int len = stList.size();
        DynamicObject[] stDynArr = newSTDyn(len);
        for (int i = 0; i < len; i++) {
            ShardingTask from = stList.get(i);
            DynamicObject target = stDynArr[i];
            copySTAttr(from, target, false);
        }
        stDao.save(stDynArr);

        for (int i = 0; i < len; i++) {
            stList.get(i).setId(stDynArr[i].getLong("id"));
        }
    }

    /**
     * Does nothing when no row has the task's id.
     */
    @Override
    public void updateST(ShardingTask stTask) {
        DynamicObject stDyn = stDao.loadSingle(stTask.getId());
        if (stDyn == null) {
            return;
        }
        copySTAttr(stTask, stDyn, false);
        stDao.updateOne(stDyn);
    }

    /**
     * True when countNotEndST finds at least one sharding task in a not-ended status.
     */
    @Override
    public boolean existNotEndST(long mainTaskId) {
        return countNotEndST(mainTaskId) != 0;
    }

    @Override
    public int countST(long mainTaskId) {
        QFilter qFilter = new QFilter("maintaskid", "=", mainTaskId);

        return stDao.count(ST_ENTITY_NUMBER, new QFilter[]{qFilter});
    }

    /**
     * Counts the main task's sharding tasks whose status code is ERROR.
     */
    @Override
    public int countErrorST(long mainTaskId) {
        QFilter qFilter = new QFilter("maintaskid", "=", mainTaskId)
                .and("subtaskstatus", "=",
                        WTCSubTaskStatus.ERROR.getCode());
        return stDao.count(ST_ENTITY_NUMBER, new QFilter[]{qFilter});
    }

    @Override
    public boolean existErrorST(long mainTaskId) {
        return countErrorST(mainTaskId)!=0;
    }

    /**
     * NEW, DISPATCHED, RUNNING and DISPATCH_FAILED count as not ended, so a task whose dispatch
     * failed is still counted. The count is the length of an id-only query.
     */
    @Override
    public int countNotEndST(long mainTaskId) {
        List<String> notEndStatus = Arrays.asList(WTCSubTaskStatus.NEW.getCode(),
            WTCSubTaskStatus.DISPATCHED.getCode(), WTCSubTaskStatus.RUNNING.getCode(),
                WTCSubTaskStatus.DISPATCH_FAILED.getCode());

        QFilter qFilter = new QFilter("maintaskid", "=", mainTaskId)
            .and("subtaskstatus", "in", notEndStatus);

        DynamicObject[] query = stDao.query("id", new QFilter[]{qFilter});
        return query.length;
    }

    /**
     * Returns null when no row has this id.
     */
    @Override
    public ShardingTask loadST(long shardingTaskId) {
        DynamicObject stDyn = stDao.loadSingle(shardingTaskId);
        if (stDyn == null) {
            return null;
        }
        ShardingTask shardingTask = new ShardingTask();
        copySTAttr(stDyn, shardingTask, true);

        return shardingTask;
    }

    /**
     * Finds the sharding task by its main task and business subtask id; returns null when none
     * matches.
     */
    @Override
    public ShardingTask loadST(long mainTaskId, long bizSubTaskId) {
        QFilter qFilter = new QFilter("maintaskid", "=", mainTaskId)
                .and("bizsubtaskid", "=", bizSubTaskId);
        DynamicObject stDyn = stDao.loadDynamicObject(qFilter);
        if (stDyn == null) {
            return null;
        }
        ShardingTask shardingTask = new ShardingTask();
        copySTAttr(stDyn, shardingTask, true);
        return shardingTask;
    }

    /**
     * Returns every sharding task of the main task except those whose id is in excludeSTID. The id
     * filter is added only when the collection has entries, so an empty collection returns all of
     * them.
     */
    @Override
    public List<ShardingTask> loadAllSTButNotIn(long mainTaskId, Collection<Long> excludeSTID) {
        QFilter qFilter = new QFilter("maintaskid", "=", mainTaskId);
        if(!excludeSTID.isEmpty()) qFilter.and("id", "not in", excludeSTID);
        DynamicObject[] stDynArr = stDao.loadDynamicObjectArray(new QFilter[]{qFilter});
        List<ShardingTask> res = new ArrayList<>(stDynArr.length);
        for (DynamicObject stDyn : stDynArr) {
            ShardingTask shardingTask = new ShardingTask();
            copySTAttr(stDyn, shardingTask, true);
            res.add(shardingTask);
        }
        return res;
    }

    /**
     * Returns raw rows rather than domain objects. A non-null customFilter is added to the
     * main-task filter; a null property loads full rows, otherwise only the named properties are
     * queried. The list is a fixed-size view over the result array.
     */
    @Override
    public List<DynamicObject> queryST(long mainTaskId, QFilter customFilter, String property) {
        QFilter qFilter = new QFilter("maintaskid", "=", mainTaskId);
        if (customFilter != null) {
            qFilter.and(customFilter);
        }
        DynamicObject[] stDynArr;
        if (property == null) {
            stDynArr = stDao.loadDynamicObjectArray(new QFilter[]{qFilter});
        } else {
            stDynArr = stDao.query(property, new QFilter[]{qFilter});
        }

        return Arrays.asList(stDynArr);
    }

    /**
     * Inserts with a generated id, then clears the cache entry keyed by the log's main-task id,
     * because that is the key loadEffectiveMTRL uses.
     */
    @Override
    public void saveMTRL(MainTaskRunLog mtRunLog) {
        DynamicObject mtrlDyn = newMTRLDyn();
        copyMTRLAttr(mtRunLog, mtrlDyn, false);
        mtrlDao.saveOne(mtrlDyn);
        mtRunLog.setId(mtrlDyn.getLong("id"));
        clearObjCache(getCacheKey(MTRL_CACHE_PREFIX, mtRunLog.getMainTaskId()));
    }

    /**
     * Loads the row through an id filter and returns silently when it is absent. The
     * main-task-keyed cache entry is cleared after the update.
     */
    @Override
    public void updateMTRL(MainTaskRunLog mtRunLog) {
        DynamicObject dyn = mtrlDao
            .loadDynamicObject(new QFilter("id", "=", mtRunLog.getId()));
        if (dyn == null) {
            return;
        }
        copyMTRLAttr(mtRunLog, dyn, false);
        mtrlDao.updateOne(dyn);
        clearObjCache(getCacheKey(MTRL_CACHE_PREFIX, mtRunLog.getMainTaskId()));
    }

    /**
     * Marks every current run log of the main task as not current instead of deleting rows, in one
     * batch update. When there is no current row it returns early and leaves the cache untouched.
     */
    @Override
    public void logicDelAllMTRL(long mainTaskId) {
        QFilter and = new QFilter("maintaskid", "=", mainTaskId)
            .and("iscurrent", "=", true);
        DynamicObject[] dynArr = mtrlDao.loadDynamicObjectArray(new QFilter[]{and});
        if (dynArr.length == 0) {
            return;
        }
        for (DynamicObject dyn : dynArr) {
            dyn.set("iscurrent", false);
        }
        mtrlDao.update(dynArr);
        clearObjCache(getCacheKey(MTRL_CACHE_PREFIX, mainTaskId));
    }

    /**
     * Cache-first lookup, keyed by main-task id, of the run log whose iscurrent is true. On a miss
     * the row is loaded and cached for 120 seconds; returns null when the task has no current run
     * log.
     */
    @Override
    public MainTaskRunLog loadEffectiveMTRL(long mainTaskId) {
        MainTaskRunLog cacheObj = loadObjFromCache(getCacheKey(MTRL_CACHE_PREFIX, mainTaskId));
        if (cacheObj != null) {
            return cacheObj;
        }
        QFilter and = new QFilter("maintaskid", "=", mainTaskId)
            .and("iscurrent", "=", true);
        DynamicObject dyn = mtrlDao.loadDynamicObject(and);
        if (dyn == null) {
            return null;
        }
        MainTaskRunLog mtrl = new MainTaskRunLog();
        copyMTRLAttr(dyn, mtrl, true);
        updateObjCache(getCacheKey(MTRL_CACHE_PREFIX, mainTaskId), mtrl);

        return mtrl;
    }


    /**
     * Always reads the database, loading the current run log of each listed main task. Instead of
     * refreshing the cache it removes the entry for every listed id, so the next single-id call
     * reloads from the database. Tasks without a current log are simply absent from the result.
     */
    @Override
    public List<MainTaskRunLog> loadEffectiveMTRL(List<Long> mainTaskIdList) {
        QFilter qFilter = new QFilter("maintaskid", "in", mainTaskIdList)
            .and("iscurrent", "=", true);
        DynamicObject[] dynamicObjects = mtrlDao.loadDynamicObjectArray(new QFilter[]{qFilter});
        List<String> cacheKey = mainTaskIdList.stream()
            .map(ele -> getCacheKey(MTRL_CACHE_PREFIX, ele)).collect(Collectors.toList());
        clearObjCacheBatch(cacheKey.toArray(new String[]{}));
        return Arrays.stream(dynamicObjects)
                .map(dyn -> {
                    MainTaskRunLog mainTaskRunLog = new MainTaskRunLog();
                    copyMTRLAttr(dyn, mainTaskRunLog, true);
                    return mainTaskRunLog;
                }).collect(Collectors.toList());
    }

    /**
     * Inserts the run log and copies the generated id back; the progress cache is not written
     * here.
     */
    @Override
    public void saveSTRL(ShardingTaskRunLog stRunLog) {
        DynamicObject strlDyn = newSTRLDyn();
        copySTRLAttr(stRunLog, strlDyn, false);
        strlDao.saveOne(strlDyn);
        stRunLog.setId(strlDyn.getLong("id"));
    }

    /**
     * Writes every field of stRunLog over the stored row with that id.
     */
    @Override
    public void updateSTRL(ShardingTaskRunLog stRunLog) {
        DynamicObject strlDyn = strlDao.loadSingle(stRunLog.getId());
        copySTRLAttr(stRunLog, strlDyn, false);
        strlDao.updateOne(strlDyn);
    }

    /**
     * Read side of progress reporting: the JSON cache holds the latest progress, including values
     * never written to the database. On a miss the row is loaded from the database and put back
     * into the cache.
     */
    @Override
    public ShardingTaskRunLog loadSTRLForProgress(long stRunLogId) {
        ShardingTaskRunLog strlFormCache = loadSTRLFormCache(stRunLogId);
        if (strlFormCache == null){
            strlFormCache = loadSTRL(stRunLogId);
            updateSTRLCache(strlFormCache);
        }
        return strlFormCache;
    }

    /**
     * Reads the JSON stored under the progress key; an absent or empty entry gives null.
     */
    private ShardingTaskRunLog loadSTRLFormCache(long stRunLogId) {
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        String strLog = (String) redis.get(getKey(String.valueOf(stRunLogId)));
        if (HRStringUtils.isNotEmpty(strLog)){
            return JSON.parseObject(strLog,ShardingTaskRunLog.class);
        }
        return null;
    }

    /**
     * For example, progress 40 only refreshes the cache, while 0, 100 or anything above 100 also
     * updates the database row. The cache is written in every case, and an intermediate value not
     * rewritten within 120 seconds expires, so reads then fall back to the database row.
     */
    @Override
    public void updateSTRLForProgress(ShardingTaskRunLog stRunLog) {
        int progress = stRunLog.getProgress();
        // 仅在开始和结束时落库，中间进度只写缓存
        if (progress >= 100 || progress == 0){
            updateSTRL(stRunLog);
        }
        updateSTRLCache(stRunLog);

    }

    /**
     * Stores the run log as JSON under its id for MAX_CACHE_SECOND; this key space is separate
     * from the Base64 caches above.
     */
    private void updateSTRLCache(ShardingTaskRunLog stRunLog) {
        DistributeSessionlessCache redis = WTCCacheUtils.getCache();
        redis.put(getKey(String.valueOf(stRunLog.getId())), JSON.toJSONString(stRunLog),MAX_CACHE_SECOND);
    }

    /**
     * Prefixes the key with reportProgress under the wtbs namespace; for example, run-log id 15
     * yields the key for reportProgress15.
     */
    private static String getKey(String key){
        return WTCCacheUtils.getKey("wtbs", PREFIX + key);
    }

    /**
     * Plain database load that bypasses the progress cache; returns null when no row has the id.
     */
    @Override
    public ShardingTaskRunLog loadSTRL(long stRunLogId) {
        DynamicObject strlDyn = strlDao.loadSingle(stRunLogId);
        if (strlDyn == null) {
            return null;
        }
        ShardingTaskRunLog strl = new ShardingTaskRunLog();
        copySTRLAttr(strlDyn, strl, true);

        return strl;
    }

    /**
     * Loads the sharding task's run logs whose iscurrent is false, sorts them by end time
     * ascending and returns the last one, which is the one that ended latest. Returns null when
     * there are none. Example: end times 10:00 and 10:05 return the 10:05 log.
     */
    @Override
    public ShardingTaskRunLog loadLastFailSTRL(long shardingTaskId) {
        QFilter and = new QFilter("shardingtaskid", "=", shardingTaskId)
            .and("iscurrent", "=", false);
        DynamicObject[] dynArr = strlDao.loadDynamicObjectArray(new QFilter[]{and});
        if (dynArr.length == 0) {
            return null;
        }
        List<ShardingTaskRunLog> strlEndTimeASCList = Arrays.stream(dynArr)
            .map(dyn -> {
                ShardingTaskRunLog strl = new ShardingTaskRunLog();
                copySTRLAttr(dyn, strl, true);
                return strl;
            }).sorted(Comparator.comparing(ShardingTaskRunLog::getEndTime)).collect(Collectors.toList());
        return strlEndTimeASCList.get(strlEndTimeASCList.size() - 1);
    }

    /**
     * Returns the sharding task's run log whose iscurrent is true, or null.
     */
    @Override
    public ShardingTaskRunLog loadEffectiveSTRL(long shardingTaskId) {
        QFilter and = new QFilter("shardingtaskid", "=", shardingTaskId)
            .and("iscurrent", "=", true);
        DynamicObject dyn = strlDao.loadDynamicObject(and);
        if (dyn == null) {
            return null;
        }
        ShardingTaskRunLog shardingTaskRunLog = new ShardingTaskRunLog();
        copySTRLAttr(dyn, shardingTaskRunLog, true);

        return shardingTaskRunLog;
    }

    /**
     * Collects the current run logs of every sharding task under the main task; returns an empty
     * list when there are none.
     */
    @Override
    public List<ShardingTaskRunLog> loadAllEffectiveSTRL(long mainTaskId) {
        QFilter and = new QFilter("maintaskid", "=", mainTaskId)
            .and("iscurrent", "=", true);
        DynamicObject[] dynArr = strlDao.loadDynamicObjectArray(new QFilter[]{and});
        List<ShardingTaskRunLog> res = new ArrayList<>(dynArr.length);
        for (DynamicObject dyn : dynArr) {
            ShardingTaskRunLog strl = new ShardingTaskRunLog();
            copySTRLAttr(dyn, strl, true);

            res.add(strl);
        }

        return res;
    }

    /**
     * Returns every run log of the main task, current or not.
     */
    @Override
    public List<ShardingTaskRunLog> loadAllSTRL(long mainTaskId) {
        QFilter qFilter = new QFilter("maintaskid", "=", mainTaskId);
        DynamicObject[] dynArr = strlDao.loadDynamicObjectArray(new QFilter[]{qFilter});
        List<ShardingTaskRunLog> res = new ArrayList<>(dynArr.length);
        for (DynamicObject dyn : dynArr) {
            ShardingTaskRunLog strl = new ShardingTaskRunLog();
            copySTRLAttr(dyn, strl, true);

            res.add(strl);
        }

        return res;
    }

    /**
     * Counts run-log rows per sharding task of the main task, so each count is the number of runs
     * recorded for that shard. Example: rows for shards 7, 7 and 9 give {7=2, 9=1}.
     */
    @Override
    public Map<Long, Integer> queryAllSTRunTimes(long mainTaskId) {
        Map<Long, Integer> res = new HashMap<>(16);
        QFilter qFilter = new QFilter("maintaskid", "=", mainTaskId);
        DataSet queryAllSTRunTimes = strlDao.queryDataSet("queryAllSTRunTimes",
            "id,shardingtaskid",
            qFilter.toArray());
        while (queryAllSTRunTimes.hasNext()) {
            Row row = queryAllSTRunTimes.next();
            Long shardingTaskId = row.getLong("shardingtaskid");
            Integer cnt = res.getOrDefault(shardingTaskId, 0);
            res.put(shardingTaskId, cnt + 1);
        }
        // Releases the DataSet once all rows have been read.
        queryAllSTRunTimes.close();
        return res;
    }

    /**
     * Inserts the exception log and copies the generated id back.
     */
    @Override
    public void saveSTEL(ShardingTaskExLog stExLog) {
        DynamicObject dyn = newSTELDyn();
        copySTELAttr(stExLog, dyn, false);
        stelDao.saveOne(dyn);
        stExLog.setId(dyn.getLong("id"));
    }

    /**
     * Counts every exception log of the sharding task; the entity number passed to count selects
     * the exception-log entity.
     */
    @Override
    public int countAllSTEL(long shardingTaskId) {
        QFilter qFilter = new QFilter("shardingtaskid", "=", shardingTaskId);

        return stDao.count(ST_EL_ENTITY_NUMBER, new QFilter[]{qFilter});
    }

    /**
     * When existSTRLID is true it counts exception logs linked to a run log (strunlogid not 0);
     * when false it counts those with strunlogid 0. Both filters are applied together.
     */
    @Override
    public int countSTEL(long shardingTaskId, boolean existSTRLID) {
        QFilter qFilter = new QFilter("shardingtaskid", "=",
            shardingTaskId);
        QFilter stRunLogQFilter = new QFilter("strunlogid", "=",
            0L);
        if (existSTRLID) {
            stRunLogQFilter = new QFilter("strunlogid", "!=",
                0L);
        }
        return stDao.count(ST_EL_ENTITY_NUMBER, new QFilter[]{qFilter, stRunLogQFilter});
    }

    /**
     * Counts every run log of the sharding task, current and past runs alike.
     */
    @Override
    public int countSTRL(long shardingTaskId) {
        QFilter qFilter = new QFilter("shardingtaskid", "=",
            shardingTaskId);
        return stDao.count(ST_RL_ENTITY_NUMBER, new QFilter[]{qFilter});
    }

    /**
     * One DAO per entity, static and shared by all instances.
     */
    private static final HRBaseServiceHelper mtDao = new HRBaseServiceHelper(MT_ENTITY_NUMBER);
    private static final HRBaseServiceHelper stDao = new HRBaseServiceHelper(ST_ENTITY_NUMBER);
    private static final HRBaseServiceHelper mtrlDao = new HRBaseServiceHelper(MT_RL_ENTITY_NUMBER);
    private static final HRBaseServiceHelper strlDao = new HRBaseServiceHelper(ST_RL_ENTITY_NUMBER);
    private static final HRBaseServiceHelper stelDao = new HRBaseServiceHelper(ST_EL_ENTITY_NUMBER);

    /**
     * Returns a new instance on each call; because all state is static, the instances are
     * interchangeable.
     */
    public static TaskRepositoryImpl getInstance() {
        return new TaskRepositoryImpl();
    }

    public static DynamicObject newMTDyn() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(MT_ENTITY_NUMBER));
    }

    public static DynamicObject newSTDyn() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(ST_ENTITY_NUMBER));
    }

    /**
     * Looks up the entity metadata once and builds size empty rows from it; size 0 gives an empty
     * array.
     */
    public static DynamicObject[] newSTDyn(int size) {
        MainEntityType dataEntityType = MetadataServiceHelper
            .getDataEntityType(ST_ENTITY_NUMBER);
        DynamicObject[] list = new DynamicObject[size];
        for (int i = 0; i < size; i++) {
            list[i]= new DynamicObject(dataEntityType);
        }

        return list;
    }

    public static DynamicObject newMTRLDyn() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(MT_RL_ENTITY_NUMBER));
    }

    public static DynamicObject newSTRLDyn() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(ST_RL_ENTITY_NUMBER));
    }

    public static DynamicObject newSTELDyn() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(ST_EL_ENTITY_NUMBER));
    }

    /**
     * Domain-to-row copy. Every caller here passes copyId false, so saves get a generated id and
     * updates keep the loaded row's id. The status is stored as its code and the creator as an id.
     */
    private void copyMTAttr(MainTask from, DynamicObject target, boolean copyId) {
        if (copyId) {
            target.set("id", from.getId());
        }
        target.set("taskreqstr_tag", from.getTaskReqStr());
        target.set("biztaskid", from.getBizTaskId());
        target.set("category", from.getCategory());
        target.set("hasshardingtask", from.isHasShardingTask());
        target.set("startdate", WTCDateUtils.toDate(from.getStartDate()));
        target.set("enddate", WTCDateUtils.toDate(from.getEndDate()));
        target.set("taskstatus", from.getTaskStatus().code);
        target.set("timecost", from.getTimeCost());
        target.set("totalshardingtask", from.getTotalShardingTask());
        target.set("finishedshardingtask", from.getFinishedShardingTask());
        target.set("updatetime", WTCDateUtils.toDate(from.getUpdateTime()));
        target.set("timeoutinsecond", from.getTimeoutInSecond());
        target.set("creator", from.getCreatorId());
        target.set("createtime", WTCDateUtils.toDate(from.getCreateTime()));
    }

    /**
     * Row-to-domain copy, the inverse of the method above. The creator reference is read back
     * through creator.id and the status code is mapped with WTCTaskStatus.from.
     */
    private void copyMTAttr(DynamicObject from, MainTask target, boolean copyId) {
        if (copyId) {
            target.setId(from.getLong("id"));
        }
        target.setTaskReqStr(from.getString("taskreqstr_tag"));
        target.setBizTaskId(from.getLong("biztaskid"));
        target.setCategory(from.getString("category"));
        target.setHasShardingTask(from.getBoolean("hasshardingtask"));
        target.setStartDate(WTCDateUtils.toLocalDateTime(from.getDate("startdate")));
        target.setEndDate(WTCDateUtils.toLocalDateTime(from.getDate("enddate")));
        target.setTaskStatus(WTCTaskStatus.from(from.getString("taskstatus")));
        target.setTimeCost(from.getLong("timecost"));
        target.setTotalShardingTask(from.getInt("totalshardingtask"));
        target.setFinishedShardingTask(from.getInt("finishedshardingtask"));
        target.setUpdateTime(WTCDateUtils.toLocalDateTime(from.getDate("updatetime")));
        target.setTimeoutInSecond(from.getInt("timeoutinsecond"));
        target.setCreatorId(from.getLong("creator.id"));
        target.setCreateTime(WTCDateUtils.toLocalDateTime(from.getDate("createtime")));
    }

    /**
     * Same rules as copyMTAttr; the status is stored as getCode().
     */
    private void copySTAttr(ShardingTask from, DynamicObject target, boolean copyId) {
        if (copyId) {
            target.set("id", from.getId());
        }
        target.set("dispatchreqstr_tag", from.getDispatchReqStr());
        target.set("maintaskid", from.getMainTaskId());
        target.set("bizsubtaskid", from.getBizSubTaskId());
        target.set("index", from.getIndex());
        target.set("createtime", WTCDateUtils.toDate(from.getCreateTime()));
        target.set("enddate", WTCDateUtils.toDate(from.getEndDate()));
        target.set("subtaskstatus", from.getSubTaskStatus().getCode());
        target.set("updatetime", WTCDateUtils.toDate(from.getUpdateTime()));
    }

    /**
     * Inverse of the method above; every caller passes copyId true, so the domain object carries
     * the row id.
     */
    private void copySTAttr(DynamicObject from, ShardingTask target, boolean copyId) {
        if (copyId) {
            target.setId(from.getLong("id"));
        }
        target.setDispatchReqStr(from.getString("dispatchreqstr_tag"));
        target.setMainTaskId(from.getLong("maintaskid"));
        target.setBizSubTaskId(from.getLong("bizsubtaskid"));
        target.setIndex(from.getInt("index"));
        target.setCreateTime(WTCDateUtils.toLocalDateTime(from.getDate("createtime")));
        target.setEndDate(WTCDateUtils.toLocalDateTime(from.getDate("enddate")));
        target.setSubTaskStatus(WTCSubTaskStatus.from(from.getString("subtaskstatus")));
        target.setUpdateTime(WTCDateUtils.toLocalDateTime(from.getDate("updatetime")));
    }

    /**
     * Writes the run log; iscurrent decides whether loadEffectiveMTRL can find this row.
     */
    private void copyMTRLAttr(MainTaskRunLog from, DynamicObject target, boolean copyId) {
        if (copyId) {
            target.set("id", from.getId());
        }
        target.set("maintaskid", from.getMainTaskId());
        target.set("progress", from.getProgress());
        target.set("updatetime", WTCDateUtils.toDate(from.getUpdateTime()));
        target.set("executorid", from.getExecutorId());
        target.set("iscurrent", from.isCurrent());
        target.set("taskinfoid", from.getTaskInfoId());
        target.set("reportdata_tag", from.getReportData());
    }

    /**
     * Inverse of the method above, used by every main-task run-log load.
     */
    private void copyMTRLAttr(DynamicObject from, MainTaskRunLog target, boolean copyId) {
        if (copyId) {
            target.setId(from.getLong("id"));
        }
        target.setMainTaskId(from.getLong("maintaskid"));
        target.setProgress(from.getInt("progress"));
        target.setUpdateTime(WTCDateUtils.toLocalDateTime(from.getDate("updatetime")));
        target.setExecutorId(from.getString("executorid"));
        target.setCurrent(from.getBoolean("iscurrent"));
        target.setTaskInfoId(from.getString("taskinfoid"));
        target.setReportData(from.getString("reportdata_tag"));
    }

    /**
     * The domain start and end times map to the startdate and enddate fields.
     */
    private void copySTRLAttr(ShardingTaskRunLog from, DynamicObject target, boolean copyId) {
        if (copyId) {
            target.set("id", from.getId());
        }
        target.set("maintaskid", from.getMainTaskId());
        target.set("shardingtaskid", from.getShardingTaskId());
        target.set("executorid", from.getExecutorId());
        target.set("progress", from.getProgress());
        target.set("iscurrent", from.isCurrent());
        target.set("reportdata_tag", from.getReportData());
        target.set("createtime", WTCDateUtils.toDate(from.getCreateTime()));
        target.set("startdate", WTCDateUtils.toDate(from.getStartTime()));
        target.set("enddate", WTCDateUtils.toDate(from.getEndTime()));
        target.set("updatetime", WTCDateUtils.toDate(from.getUpdateTime()));
    }

    /**
     * Inverse of the method above; loadLastFailSTRL sorts on the end time read here.
     */
    private void copySTRLAttr(DynamicObject from, ShardingTaskRunLog target, boolean copyId) {
        if (copyId) {
            target.setId(from.getLong("id"));
        }
        target.setMainTaskId(from.getLong("maintaskid"));
        target.setShardingTaskId(from.getLong("shardingtaskid"));
        target.setExecutorId(from.getString("executorid"));
        target.setProgress(from.getInt("progress"));
        target.setCurrent(from.getBoolean("iscurrent"));
        target.setReportData(from.getString("reportdata_tag"));
        target.setCreateTime(WTCDateUtils.toLocalDateTime(from.getDate("createtime")));
        target.setStartTime(WTCDateUtils.toLocalDateTime(from.getDate("startdate")));
        target.setEndTime(WTCDateUtils.toLocalDateTime(from.getDate("enddate")));
        target.setUpdateTime(WTCDateUtils.toLocalDateTime(from.getDate("updatetime")));
    }

    /**
     * Writes the sharding-task link, the run-log id and exStr; a run-log id of 0 is what countSTEL
     * treats as having no run log.
     */
    private void copySTELAttr(ShardingTaskExLog from, DynamicObject target, boolean copyId) {
        if (copyId) {
            target.set("id", from.getId());
        }
        target.set("shardingtaskid", from.getShardingTaskId());
        target.set("strunlogid", from.getStRunLogId());
        target.set("exstr_tag", from.getExStr());
    }

}
