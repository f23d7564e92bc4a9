package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 单据日期范围检索Dto
 */
public class RuleConditionBillDateRangeDto {
    private String condition;

    private DynamicObject attFileV;

    private AccessDto accessDto;


    private TimeInterval timeInterval;

    private Date dutyDate;

    private DynamicObject billDy;
    private String entryKey;

    private int index;

    private String dimensionKey;

    private Map<String, Boolean> dateTypePatternMatchResult;

    private String billBusType;

    /**
     * 获取 condition
     *
     * @return condition
     */
    public String getCondition() {
        return condition;
    }

    /**
     * 设置 condition
     *
     * @param condition condition
     */
    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * 获取 timeInterval
     *
     * @return timeInterval
     */
    public TimeInterval getTimeInterval() {
        return this.timeInterval;
    }

    /**
     * 设置 timeInterval
     *
     * @param timeInterval timeInterval
     */
    public void setTimeInterval(TimeInterval timeInterval) {
        this.timeInterval = timeInterval;
    }

    /**
     * Getter method for property <tt>dutyDate</tt>.
     *
     * @return property value of dutyDate
     */
    public Date getDutyDate() {
        return dutyDate;
    }

    /**
     * Setter method for property <tt>dutyDate</tt>.
     *
     * @param dutyDate value to be assigned to property dutyDate
     */
    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    /**
     * 获取 dimensionKey
     *
     * @return dimensionKey
     */
    public String getDimensionKey() {
        return dimensionKey;
    }

    /**
     * 设置 dimensionKey
     *
     * @param dimensionKey dimensionKey
     */
    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public Map<String, Boolean> getDateTypePatternMatchResult() {
        return dateTypePatternMatchResult;
    }

    public void addDateTypePatternMatchResult(String paramName, Boolean result) {
        if (this.dateTypePatternMatchResult == null) {
            this.dateTypePatternMatchResult = Maps.newHashMapWithExpectedSize(16);
        }
        this.dateTypePatternMatchResult.put(paramName, result);
    }

    public String getBillBusType() {
        return billBusType;
    }

    public void setBillBusType(String billBusType) {
        this.billBusType = billBusType;
    }
    /**
     * Getter method for property <tt>accessDto</tt>.
     *
     * @return property value of accessDto
     */
    public AccessDto getAccessDto() {
        return accessDto;
    }

    /**
     * Setter method for property <tt>accessDto</tt>.
     *
     * @param accessDto value to be assigned to property accessDto
     */
    public void setAccessDto(AccessDto accessDto) {
        this.accessDto = accessDto;
    }

    public DynamicObject getAttFileV() {
        return attFileV;
    }

    public void setAttFileV(DynamicObject attFileV) {
        this.attFileV = attFileV;
    }
}
