/*
 * Carries the description of one initialization parameter as ten independent String properties
 * with plain getters and setters. Nothing is derived, validated or defaulted, so each property
 * stays null until its setter runs.
 */
package kd.wtc.wtbs.business.rulecontrol.entity;

public class RuleControlInitParamTypeVo {

    private String paramNumber;
    private String objNumber;
    private String fieldNumber;
    private String displayName;
    /**
     * This is an ordinary string, and the class does not enforce uniqueness. Because equals and
     * hashCode are inherited from Object, two instances holding identical values still compare
     * unequal.
     */
    private String uniqueCode;
    private String paramFieldKey;
    private String retrievalWay;
    /**
     * This is a free-form string rather than an enum, so any value is accepted.
     */
    private String type;
    /**
     * Nothing here checks comboValue and dateFormat against type; each is stored independently,
     * whatever type holds.
     */
    private String comboValue;
    private String dateFormat;

    public String getParamNumber() {
        return paramNumber;
    }

    public void setParamNumber(String paramNumber) {
        this.paramNumber = paramNumber;
    }

    public String getObjNumber() {
        return objNumber;
    }

    public void setObjNumber(String objNumber) {
        this.objNumber = objNumber;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getParamFieldKey() {
        return paramFieldKey;
    }

    public void setParamFieldKey(String paramFieldKey) {
        this.paramFieldKey = paramFieldKey;
    }

    public String getRetrievalWay() {
        return retrievalWay;
    }

    public void setRetrievalWay(String retrievalWay) {
        this.retrievalWay = retrievalWay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComboValue() {
        return comboValue;
    }

    public void setComboValue(String comboValue) {
        this.comboValue = comboValue;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
