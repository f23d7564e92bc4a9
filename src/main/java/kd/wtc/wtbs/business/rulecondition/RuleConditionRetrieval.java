/*
 * Mutable context object for matching one rule condition. It carries the person, attendance-file
 * and bill identifiers of the record being checked, along with its attribution date. It also holds
 * the converted parameters to test and the values and results collected while matching. Callers
 * fill it through setters and addParamValue/addParamResult, and then read matchResult and the maps
 * back. matchResult and needExecuteMatch both start as true, so a fresh instance counts as matched
 * and as needing a match run until someone clears them. Protected fields can be written directly
 * by subclasses without passing through the setters.
 */
package kd.wtc.wtbs.business.rulecondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 规则条件匹配dto
 *
 */
public class RuleConditionRetrieval {

    /**
     * 权限信息
     */
    protected AccessDto accessDto;
    /**
     * 考勤档案版本
     */
    private DynamicObject attFileV;
    /**
     * 规则公式限定参数转换后的标准参数值集合
     */
    protected List<RuleConditionStandardRetrieval> standardRetrievals = new ArrayList<>(0);
    /**
     * 规则公式限定参数key值及对应参数
     */
    private Map<String, Object> paramValueMap = new HashMap<>(16);
    /**
     * 规则公式限定参数key值及对应参数结果
     */
    private Map<String, Boolean> paramResultMap = new HashMap<>(16);
    /**
     * 限定条件表达式解析运算数据
     */
    protected LimitConditionExpBundle expDataBundle;
    /**
     * 规则公式限定参数匹配结果
     */
    protected boolean matchResult = true;
    /**
     * 是否需要执行匹配
     */
    protected boolean needExecuteMatch = true;
    /**
     * 考勤人员id
     */
    protected long attPersonId;
    /**
     * 考勤档案基础信息id
     */
    protected long attFileBoId;
    /**
     * 考勤档案基础信息版本id
     */
    protected long attFileVId;
    /**
     * 人员ID
     */
    protected long personId;
    /**
     * 任职信息ID
     */
    protected long employeeId;
    /**
     * 任职经历ID
     */
    protected long dempempId;
    /**
     * 归属日期
     */
    protected Date ownDate;
    /**
     * 单据
     */
    private DynamicObject billDy;
    /**
     * 单据分录key
     */
    private String entryKey;
    /**
     * 下标
     */
    private int index;
    /**
     * 维度key
     */
    private String dimensionKey;
    /**
     * 业务类型
     */
    private String billBusType;
    /**
     * 扩展数据
     */
    private Object extData;

    public AccessDto getAccessDto() {
        return accessDto;
    }

    public void setAccessDto(AccessDto accessDto) {
        this.accessDto = accessDto;
    }

    /**
     * The version object and attFileVId are stored separately, so setting one never fills in or
     * checks the other.
     */
    public DynamicObject getAttFileV() {
        return attFileV;
    }

    public void setAttFileV(DynamicObject attFileV) {
        this.attFileV = attFileV;
    }

    /**
     * Returns the live list, so callers can add entries without the setter; the default is an
     * empty ArrayList, and the setter may replace it with null.
     */
    public List<RuleConditionStandardRetrieval> getStandardRetrievals() {
        return standardRetrievals;
    }

    public void setStandardRetrievals(List<RuleConditionStandardRetrieval> standardRetrievals) {
        this.standardRetrievals = standardRetrievals;
    }

    public LimitConditionExpBundle getExpDataBundle() {
        return expDataBundle;
    }

    public void setExpDataBundle(LimitConditionExpBundle expDataBundle) {
        this.expDataBundle = expDataBundle;
    }

    /**
     * Defaults to true, so a retrieval that was never evaluated reads as matched.
     */
    public boolean isMatchResult() {
        return matchResult;
    }

    public void setMatchResult(boolean matchResult) {
        this.matchResult = matchResult;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getDempempId() {
        return dempempId;
    }

    public void setDempempId(long dempempId) {
        this.dempempId = dempempId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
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

    /**
     * Plain int that defaults to 0, so an unset index cannot be told apart from position 0.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    /**
     * A second call with the same key replaces the earlier value in the HashMap.
     */
    public void addParamValue(String param, Object value) {
        if (paramValueMap == null) {
            paramValueMap = Maps.newHashMapWithExpectedSize(16);
        }
        paramValueMap.put(param, value);
    }

    /**
     * Returns the live map rather than a copy, so later addParamValue calls show up in a map the
     * caller already holds.
     */
    public Map<String, Object> getParamValueMap() {
        return paramValueMap;
    }

    /**
     * Takes a boxed Boolean, so null results are stored as given; a repeated key keeps only the
     * last result.
     */
    public void addParamResult(String param, Boolean value) {
        if (paramResultMap == null) {
            paramResultMap = Maps.newHashMapWithExpectedSize(16);
        }
        paramResultMap.put(param, value);
    }

    /**
     * Live map of per-parameter outcomes, kept apart from the overall matchResult, which nothing
     * here derives from it.
     */
    public Map<String, Boolean> getParamResultMap() {
        return paramResultMap;
    }

    /**
     * Defaults to true, so every instance is matched unless a caller turns this off first.
     */
    public boolean isNeedExecuteMatch() {
        return needExecuteMatch;
    }

    public void setNeedExecuteMatch(boolean needExecuteMatch) {
        this.needExecuteMatch = needExecuteMatch;
    }

    public String getBillBusType() {
        return billBusType;
    }

    public void setBillBusType(String billBusType) {
        this.billBusType = billBusType;
    }

    public Object getExtData() {
        return extData;
    }

    /**
     * Any object is accepted; callers must cast it back to whatever type they stored.
     */
    public void setExtData(Object extData) {
        this.extData = extData;
    }
}
