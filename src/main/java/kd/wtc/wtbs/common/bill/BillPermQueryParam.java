/*
 * Plain mutable holder for the permission inputs of a bill query; each field has a getter and
 * setter, and nothing is validated or copied.
 */
package kd.wtc.wtbs.common.bill;

import java.util.Map;

/**
 * 单据查询的权限参数：实体、应用、用户、组织字段、权限项与自定义参数。
 */
public class BillPermQueryParam {

    private String entityNumber;
    private String appNumber;
    /**
     * Primitive long, so an instance whose user id was never set reports 0 rather than null.
     */
    private long userId;
    private String orgKey;
    private String perm;
    /**
     * The setter keeps the caller's map reference, so later changes to that map show through
     * getCustomParam.
     */
    private Map<String, Object> customParam;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getOrgKey() {
        return orgKey;
    }

    public void setOrgKey(String orgKey) {
        this.orgKey = orgKey;
    }

    public String getPerm() {
        return perm;
    }

    public void setPerm(String perm) {
        this.perm = perm;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam;
    }
}
