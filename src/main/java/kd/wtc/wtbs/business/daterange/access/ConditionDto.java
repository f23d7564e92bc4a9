/*
 * Holds one condition row of a date-range access rule as a serializable bean: a parameter, an
 * operator string and a value, plus display text, object references and format strings. Every
 * field except index and valueList is a String that stays null until set. The getters and setters
 * only store and return references and do no parsing or validation.
 */
package kd.wtc.wtbs.business.daterange.access;

import java.io.Serializable;
import java.util.Set;

public class ConditionDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * index is a boxed Integer, so an unset position reads as null rather than 0, and unboxing it
     * without a check throws NullPointerException.
     */
    private Integer index;
    private String name;
    /**
     * displayParam is kept apart from param, and displayValue apart from value, so setting one
     * never changes the other.
     */
    private String displayParam;
    private String param;
    private String param1;
    private String paramType;
    private String target;
    /**
     * operators is one String, and this class does not split or interpret it.
     */
    private String operators;
    private String valueType;
    private String displayValue;
    private String value;
    private String objectId;
    private String objectNumber;
    /**
     * dateFormat and valueDateFormat are separate strings, and this bean applies neither of them.
     */
    private String dateFormat;
    private String valueDataType;
    private String valueDateFormat;
    private String retrievalWay;
    private String uniqueCode;
    /**
     * Because valueList is transient, Java serialization skips it, so a deserialized copy has
     * valueList null even when value was carried over. Whoever needs the set has to refill it.
     */
    private transient Set<String> valueList;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayParam() {
        return displayParam;
    }

    public void setDisplayParam(String displayParam) {
        this.displayParam = displayParam;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectNumber() {
        return objectNumber;
    }

    public void setObjectNumber(String objectNumber) {
        this.objectNumber = objectNumber;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getValueDataType() {
        return valueDataType;
    }

    public void setValueDataType(String valueDataType) {
        this.valueDataType = valueDataType;
    }

    public String getValueDateFormat() {
        return valueDateFormat;
    }

    public void setValueDateFormat(String valueDateFormat) {
        this.valueDateFormat = valueDateFormat;
    }

    public String getRetrievalWay() {
        return retrievalWay;
    }

    public void setRetrievalWay(String retrievalWay) {
        this.retrievalWay = retrievalWay;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    /**
     * Returns the held set itself, so changes the caller makes show up in this object.
     */
    public Set<String> getValueList() {
        return valueList;
    }

    public void setValueList(Set<String> valueList) {
        this.valueList = valueList;
    }
}
