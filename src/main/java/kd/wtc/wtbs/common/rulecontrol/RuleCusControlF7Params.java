/*
 * Carries the values used to open a rule condition value F7. There are no setters, so each value
 * is fixed once a constructor has set it.
 */
package kd.wtc.wtbs.common.rulecontrol;

/**
 * 规则条件值 F7 的打开参数：基础资料实体，组织类字段另带组织职能与视图方案编码。
 */
public class RuleCusControlF7Params {

    private String entityNumber;
    private String orgFunId;
    private String orgViewSchemeNumber;

    public RuleCusControlF7Params() {
    }

    /**
     * Leaves orgFunId and orgViewSchemeNumber null, so their getters return null for fields that
     * are not organization fields.
     */
    public RuleCusControlF7Params(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public RuleCusControlF7Params(String entityNumber, String orgFunId, String orgViewSchemeNumber) {
        this.entityNumber = entityNumber;
        this.orgFunId = orgFunId;
        this.orgViewSchemeNumber = orgViewSchemeNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getOrgFunId() {
        return orgFunId;
    }

    public String getOrgViewSchemeNumber() {
        return orgViewSchemeNumber;
    }
}
