/*
 * Carries the inputs of one rule-calculation match and serves as a value key. Equality and the
 * hash use the primary keys of its two DynamicObject fields plus its plain fields, so instances
 * built from separately loaded objects with the same pks compare equal.
 */
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class MatchRuleCal {

    private DynamicObject attFileVersionDy;
    private String calCulDes;
    /**
     * Not used by equals or hashCode, so two instances that differ only here count as the same
     * key.
     */
    private Object accessDto;
    private Long needMatchTypeId;
    private long ruleCalTypeId;
    private DynamicObject matchRuleCalDy;
    private String dimensionKey;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MatchRuleCal that = (MatchRuleCal) o;
        // Uses getClass rather than instanceof, so a subclass instance never equals one of this
        // class. Example: both attFileVersionDy objects are separate but have pk 10, and every
        // other compared field matches, so the result is true.
        return ruleCalTypeId == that.ruleCalTypeId && Objects.equals(pk(attFileVersionDy), pk(that.attFileVersionDy))
                && Objects.equals(calCulDes, that.calCulDes) && Objects.equals(needMatchTypeId, that.needMatchTypeId)
                && Objects.equals(pk(matchRuleCalDy), pk(that.matchRuleCalDy)) && Objects.equals(dimensionKey, that.dimensionKey);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares. Every one of them has a setter, so changing
        // one after the object is put in a HashSet or HashMap leaves it under the wrong hash.
        return Objects.hash(pk(attFileVersionDy), calCulDes, needMatchTypeId, ruleCalTypeId, pk(matchRuleCalDy), dimensionKey);
    }

    /**
     * A null object and an object whose pk is null both give null, so the two compare equal.
     */
    private static Object pk(DynamicObject dy) {
        return dy == null ? null : dy.getPkValue();
    }

    public DynamicObject getAttFileVersionDy() {
        return attFileVersionDy;
    }

    public void setAttFileVersionDy(DynamicObject attFileVersionDy) {
        this.attFileVersionDy = attFileVersionDy;
    }

    public String getCalCulDes() {
        return calCulDes;
    }

    public void setCalCulDes(String calCulDes) {
        this.calCulDes = calCulDes;
    }

    public Object getAccessDto() {
        return accessDto;
    }

    public void setAccessDto(Object accessDto) {
        this.accessDto = accessDto;
    }

    public Long getNeedMatchTypeId() {
        return needMatchTypeId;
    }

    public void setNeedMatchTypeId(Long needMatchTypeId) {
        this.needMatchTypeId = needMatchTypeId;
    }

    public long getRuleCalTypeId() {
        return ruleCalTypeId;
    }

    public void setRuleCalTypeId(long ruleCalTypeId) {
        this.ruleCalTypeId = ruleCalTypeId;
    }

    public DynamicObject getMatchRuleCalDy() {
        return matchRuleCalDy;
    }

    public void setMatchRuleCalDy(DynamicObject matchRuleCalDy) {
        this.matchRuleCalDy = matchRuleCalDy;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }
}
