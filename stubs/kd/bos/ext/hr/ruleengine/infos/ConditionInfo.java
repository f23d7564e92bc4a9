// Stand-in for the platform class kd.bos.ext.hr.ruleengine.infos.ConditionInfo: one condition of a rule, a data bean read with fastjson from the condition JSON.
package kd.bos.ext.hr.ruleengine.infos;

/**
 * Plain bean for one condition, filled from the condition JSON, with a getter and setter per field
 * and no checks or conversions. Index is a boxed Integer, so it stays null when absent. Target is
 * a primitive boolean, so it defaults to false.
 */
public class ConditionInfo {

    private Integer index;
    private String name;
    private String displayParam;
    private String param;
    private String paramType;
    private boolean target;
    private String operators;
    private String valueType;
    private String displayValue;
    private String value;
    private String objectId;
    private String objectNumber;
    private String dateFormat;
    private String valueDateFormat;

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

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    public boolean isTarget() {
        return target;
    }

    public void setTarget(boolean target) {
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

    public String getValueDateFormat() {
        return valueDateFormat;
    }

    public void setValueDateFormat(String valueDateFormat) {
        this.valueDateFormat = valueDateFormat;
    }
}
