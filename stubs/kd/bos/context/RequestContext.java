// Stand-in for the platform class kd.bos.context.RequestContext: the caller's session (user, org, account, tenant, language) per thread, set by the host part.
package kd.bos.context;

import java.util.UUID;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<RequestContext>() {
        @Override
        protected RequestContext childValue(RequestContext parent) {
            return parent == null ? null : parent.copy();
        }
    };

    private long currUserId;
    private String userName = "";
    private long orgId;
    private String accountId = "";
    private String tenantId = "";
    private Lang lang = Lang.zh_CN;
    private String loginIP = "127.0.0.1";
    private String traceId = UUID.randomUUID().toString().replace("-", "");
    private String globalSessionId = UUID.randomUUID().toString().replace("-", "");

    /**
     * Creates and binds an empty context when the thread has none, so this never returns null; in
     * the platform, get() can return null and only getOrCreate() creates one.
     */
    public static RequestContext get() {
        RequestContext rc = CURRENT.get();
        if (rc == null) {
            rc = new RequestContext();
            CURRENT.set(rc);
        }
        return rc;
    }

    public static RequestContext getOrCreate() {
        return get();
    }

    public static RequestContext copyAndSet(RequestContext rc) {
        RequestContext copy = rc == null ? new RequestContext() : rc.copy();
        CURRENT.set(copy);
        return copy;
    }

    private RequestContext copy() {
        RequestContext c = new RequestContext();
        c.currUserId = currUserId;
        c.userName = userName;
        c.orgId = orgId;
        c.accountId = accountId;
        c.tenantId = tenantId;
        c.lang = lang;
        c.loginIP = loginIP;
        c.traceId = traceId;
        c.globalSessionId = globalSessionId;
        return c;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public String getLoginIP() {
        return loginIP;
    }

    public void setLoginIP(String loginIP) {
        this.loginIP = loginIP;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    @Override
    public String toString() {
        return "RequestContext{userId=" + currUserId + ", orgId=" + orgId + ", accountId=" + accountId
                + ", tenantId=" + tenantId + ", lang=" + lang + "}";
    }
}
