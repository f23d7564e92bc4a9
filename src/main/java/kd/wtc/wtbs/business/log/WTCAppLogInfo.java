/*
 * Holds the five strings of one operation log entry, all set once in the constructor and only read
 * through getters; WTCAppOperationLog maps them onto the platform's log record.
 */
package kd.wtc.wtbs.business.log;

import java.io.Serializable;

/**
 * wtc本地应用操作日志封装类
 */
public class WTCAppLogInfo implements Serializable {

    /**
     * Pinned explicitly so serialized instances do not depend on a compiler-computed version ID.
     */
    private static final long serialVersionUID = 3817259306056363963L;
    /*日志*/
    private String log;
    /*应用编码*/
    private String appNumber;
    /*实体编码*/
    private String entityNumber;
    /*操作标识*/
    private String opKey;
    /** 用户ip */
    private String loginIp;

    public  WTCAppLogInfo(String log, String appNumber, String entityNumber, String opKey, String loginIp) {
        this.log = log;
        this.appNumber = appNumber;
        this.entityNumber = entityNumber;
        this.opKey = opKey;
        this.loginIp = loginIp;
    }

    public String getLog() {
        return log;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getLoginIp() {
        return loginIp;
    }
}
