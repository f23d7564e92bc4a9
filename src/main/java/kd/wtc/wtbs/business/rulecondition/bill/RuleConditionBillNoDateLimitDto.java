package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.daterange.access.AccessDto;

/**
 * 无时间维度列表限制
 */
public class RuleConditionBillNoDateLimitDto {
    private String condition;

    private long attFileVId;

    private DynamicObject attFileV;

    private Date dutyDate;

    private DynamicObject billDy;

    private String entryKey;

    private int index;

    private String dimensionKey;

    private String billBusType;

    private long attPersonId;

    private AccessDto accessDto;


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

    public long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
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

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;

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

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public DynamicObject getAttFileV() {
        return attFileV;
    }

    public void setAttFileV(DynamicObject attFileV) {
        this.attFileV = attFileV;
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
}
