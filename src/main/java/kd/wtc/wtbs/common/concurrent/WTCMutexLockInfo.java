/*
 * Request with final fields passed to WTCMutexHelper. The helper reads the entity, data id and
 * group id to build the lock key, the strict flag to decide reentry, and the operation key for the
 * error text.
 */
package kd.wtc.wtbs.common.concurrent;

import kd.bos.form.IFormView;

/**
 * 数据互斥锁的请求：锁住某实体的某条数据在某个操作组下的操作。
 * 视图、单据编号、应用只是请求来源的说明，锁只按实体、数据与操作组区分。
 */
public class WTCMutexLockInfo {

    private final String dataObjId;
    private final String entityKey;
    private final String operationKey;
    private final boolean strict;
    private final String groupId;
    private final StringBuilder errInfo;

    public WTCMutexLockInfo(IFormView view, String dataObjId, String billNo, String appId, String entityKey,
                            String operationKey, boolean strict, String groupId, StringBuilder errInfo) {
        this.dataObjId = dataObjId;
        this.entityKey = entityKey;
        this.operationKey = operationKey;
        this.strict = strict;
        this.groupId = groupId;
        // The builder is kept by reference, so a failure message appended by require ends up in
        // the caller's own builder. It may be null, in which case no message is written.
        this.errInfo = errInfo;
    }

    public String getDataObjId() {
        return dataObjId;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    /** 严格模式：同一用户也不能重入。 */
    public boolean isStrict() {
        return strict;
    }

    public String getGroupId() {
        return groupId;
    }

    public StringBuilder getErrInfo() {
        return errInfo;
    }
}
