/*
 * Maps a key built from the account, entity, data id and group to the user id of its holder, in a
 * static in-process map. require claims a key atomically; release frees it only for the user who
 * holds it.
 */
package kd.wtc.wtbs.common.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;

/**
 * 数据互斥锁：同一实体、数据、操作组只能被一个用户持有；非严格模式下持有者本人可重入。
 */
public final class WTCMutexHelper {

    /** 锁键 -> 持有的用户 id */
    private static final Map<String, Long> HOLDERS = new ConcurrentHashMap<>();

    private WTCMutexHelper() {
    }

    private static String lockKey(WTCMutexLockInfo info) {
        // The operation key is left out of the lock key, so any operations in one group on the
        // same data block each other.
        return RequestContext.get().getAccountId() + "|" + info.getEntityKey() + "|" + info.getDataObjId() + "|"
                + info.getGroupId();
    }

    public static boolean require(WTCMutexLockInfo info) {
        long userId = RequestContext.get().getCurrUserId();
        String key = lockKey(info);
        Long holder = HOLDERS.putIfAbsent(key, userId);
        if (holder == null) {
            return true;
        }
        // Reentry keeps no count, so one release frees the key even after several successful
        // require calls by the same user.
        if (!info.isStrict() && holder == userId) {
            return true;
        }
        if (info.getErrInfo() != null) {
            info.getErrInfo().append(ResManager.loadKDString("当前数据已被锁定（{0}），请稍后再试。",
                    "WTCMutexHelper_0", "wtc-wtbs-common", info.getOperationKey()));
        }
        return false;
    }

    public static void release(WTCMutexLockInfo info) {
        HOLDERS.remove(lockKey(info), RequestContext.get().getCurrUserId());
    }
}
