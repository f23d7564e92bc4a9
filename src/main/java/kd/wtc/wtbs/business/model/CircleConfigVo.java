/*
 * Holds one cyclic schedule configuration (begin date, cycle count, cycle values, cycle unit and
 * type, optional appoint-to settings, interval and assignment settings) and validates it in
 * checkParam, which throws on the first bad field. Most members are plain accessors, but three do
 * more: setEndDate swaps a null end for WTCHisServiceHelper.getMaxEndDate(), setAttPeronId loads
 * the person's attendance periods when the cycle unit is CIRCLE_UNIT_PERIOD, and setCycDateByQuery
 * fetches the fixed-date record by beginDateId. setAttPeronId reads circleUnit, beginDate and
 * endDate, so those should be set before it, or perAttPeriods is not loaded or covers the wrong
 * range.
 */
package kd.wtc.wtbs.business.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.cirenum.AssignTypeEnum;
import kd.wtc.wtbs.business.cirenum.AssignUnitEnum;
import kd.wtc.wtbs.business.cirenum.CircleBeginDateTypeEnum;
import kd.wtc.wtbs.business.cirenum.CircleTypeEnum;
import kd.wtc.wtbs.business.cirenum.CircleUnitEnum;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * description: CircleConfigVo
 * 模型类
 *
 */
public class CircleConfigVo implements Serializable {
    private static final long serialVersionUID = -4708584711650330640L;
    private static final Log log = WTCLogFactory.getLog(CircleConfigVo.class);

    /**
     * 档案id
     */
    private Long id;

    /**
     * 人员id
     */
    private Long attPeronId;

    /**
     * 循环班次名称
     */
    private String name;

    /**
     * 开始日期类型
     */
    private CircleBeginDateTypeEnum beginDateType;

    /**
     * 固定日期id
     */
    private long beginDateId;

    /**
     * 固定日期
     */
    private DynamicObject cycDate;

    /**
     * 开始日期
     */
    private Date beginDate;

    /**
     * 结束日期
     */
    private Date endDate;

    /**
     * 模板使用
     */
    private Date selDate;

    /**
     * 循环次数
     */
    private Integer count;

    /**
     * 循环类型(指定循环/间隔循环)
     */
    private CircleTypeEnum circleType;

    /**
     * 循环单位(天/周/月/年/考勤期间)
     */
    private CircleUnitEnum circleUnit;

    /**
     * 循环值(1,2,3...)
     */
    private String cirValueStr;
    /**
     * List form of the cycle values; checkParam rejects it when empty, while cirValueStr is never
     * checked in this class.
     */
    private List<Integer> cirValue;

    /**
     * 指定到期日
     */
    private boolean appointDate;

    /**
     * 指定到周
     */
    private Integer weekDate;

    /**
     * 指定到月
     */
    private Integer monthDate;

    /**
     * 指定到年
     */
    private String yearDate;

    /**
     * 月
     */
    private Integer month;

    /**
     * 日
     */
    private Integer date;

    /////////////////////以上为循环日期相关属性//////////////////////////

    /**
     * 间隔值(1,2,3...)
     */
    private String intervalStr;
    /**
     * Required non-empty only when circleType is CIRCLE_TYPE_B or CIRCLE_TYPE_D; every other type
     * passes checkParam without it.
     */
    private List<Integer> interval;

    /**
     * 间隔单位
     */
    private CircleUnitEnum intervalUnit;

    /////////////////////以上为固定日期或间隔循环相关属性////////////////////////

    /**
     * 是否指定分配
     */
    private boolean assign;

    /**
     * 分配类型
     */
    private AssignTypeEnum assignType;

    /**
     * 分配单位
     */
    private AssignUnitEnum assignUnit;
    /**
     * 计算考勤期间中使用的考勤期间
     */
    private List<PerAttPeriod> perAttPeriods;

    /**
     * 是否快捷算考勤调用
     */
    private boolean qtCalCall = false;
    /**
     * 快捷算考勤结束日期
     */
    private Date qtCalEndDate;

    /**
     * Checks run in a fixed order and the first failure throws a KDBizException with a localized
     * message, so a config missing both beginDate and count reports only the begin date error.
     */
    public void checkParam() {
        if (null == this.beginDate) {
            throw new KDBizException(ResManager.loadKDString("开始日期配置错误。", "CircleConfigVo_0", "wtc-wtbs-business", new Object[0]));
        }

        if (null == this.count) {
            throw new KDBizException(ResManager.loadKDString("循环次数配置错误。", "CircleConfigVo_1", "wtc-wtbs-business", new Object[0]));
        }

        // Only the list is tested, so a filled cirValueStr with an empty cirValue still fails
        // here.
        if (CollectionUtils.isEmpty(this.cirValue)) {
            throw new KDBizException(ResManager.loadKDString("循环值配置错误。", "CircleConfigVo_2", "wtc-wtbs-business", new Object[0]));
        }

        //检查指定到的日期配置
        if (this.appointDate) {
            // Only week, month and year units have an appoint-to check; with any other unit,
            // appointDate being set passes without further checks.
            if (this.circleUnit == CircleUnitEnum.CIRCLE_UNIT_WEEK) {
                if (circleWeekCheck()) {
                    throw new KDBizException(ResManager.loadKDString("指定到周配置错误。", "CircleConfigVo_3", "wtc-wtbs-business", new Object[0]));
                }
            } else if (this.circleUnit == CircleUnitEnum.CIRCLE_UNIT_MONTH) {
                if (circleMonthCheck()) {
                    throw new KDBizException(ResManager.loadKDString("指定到月配置错误。", "CircleConfigVo_4", "wtc-wtbs-business", new Object[0]));
                }
            } else if (this.circleUnit == CircleUnitEnum.CIRCLE_UNIT_YEAR) {
                if (circleYearCheck()) {
                    throw new KDBizException(ResManager.loadKDString("指定到年配置错误。", "CircleConfigVo_5", "wtc-wtbs-business", new Object[0]));
                }
            }
        } //end of this.appointDate

        //检查间隔的配置
        if ((CircleTypeEnum.CIRCLE_TYPE_B == this.circleType || CircleTypeEnum.CIRCLE_TYPE_D == this.circleType)
                && CollectionUtils.isEmpty(this.interval)) {
            // Reached when circleType is CIRCLE_TYPE_B or CIRCLE_TYPE_D and interval is empty; for
            // other types an empty interval is accepted.
            throw new KDBizException(ResManager.loadKDString("间隔值配置错误。", "CircleConfigVo_6", "wtc-wtbs-business", new Object[0]));
        }
        //存在间隔不定期循环时，无法配置考勤期间类型
        if (CircleTypeEnum.CIRCLE_TYPE_D == this.circleType && CircleUnitEnum.CIRCLE_UNIT_PERIOD == this.circleUnit) {
            throw new KDBizException(ResManager.loadKDString("存在间隔不定期循环,无法配置考勤期间类型的循环。", "CircleConfigVo_7", "wtc-wtbs-business", new Object[0]));
        }
        //循环类型为考勤期间时，判断人员考勤期间配置是否存在
        if (CircleUnitEnum.CIRCLE_UNIT_PERIOD == this.circleUnit && null == this.attPeronId) {
            // Only the presence of attPeronId is required; an empty perAttPeriods result from the
            // period query is not rejected by checkParam.
            throw new KDBizException(ResManager.loadKDString("未找到人员的考勤期间，请检查人员考勤档案的考勤期间配置。", "CircleConfigVo_8", "wtc-wtbs-business", new Object[0]));
        }
    }

    /**
     * 指定到周配置检查
     */
    private boolean circleWeekCheck() {
        // Returns true for an invalid value, and the caller throws on true. The accepted range is
        // 0 through 7 inclusive: 0 and 7 pass, while 8, -1 and null fail.
        if (null == this.weekDate || this.weekDate > 7 || this.weekDate < 0) {
            return true;
        }
        return false;
    }

    /**
     * 指定到月配置检查
     */
    private boolean circleMonthCheck() {
        // Accepts -1 and 1 through 28. For example, 28 and -1 pass, while 0, 29, -2 and null fail;
        // true means invalid.
        if (null == this.monthDate || this.monthDate > 28 || this.monthDate < -1
                || this.monthDate == 0) {
            return true;
        }
        return false;
    }

    /**
     * 指定到年配置检查
     */
    private boolean circleYearCheck() {
        // Only presence is checked: month and date get no range check, so month 13 passes, and
        // yearDate is not consulted.
        if (null == this.month || null == this.date) {
            return true;
        }
        return false;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CircleBeginDateTypeEnum getBeginDateType() {
        return beginDateType;
    }

    public void setBeginDateType(CircleBeginDateTypeEnum beginDateType) {
        this.beginDateType = beginDateType;
    }

    /**
     * beginDateId is a primitive long, so this boxes the value and never returns null. It defaults
     * to 0 when unset, which setCycDateByQuery treats as no fixed date.
     */
    public Long getBeginDateId() {
        return beginDateId;
    }

    /**
     * The argument is unboxed into the primitive field, so a null argument throws
     * NullPointerException.
     */
    public void setBeginDateId(Long beginDateId) {
        this.beginDateId = beginDateId;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        // A null end date is replaced with the maximum end date, so after this call endDate is
        // never null. setAttPeriod repeats the same fallback for when this setter was never
        // called.
        this.endDate = null == endDate ? WTCHisServiceHelper.getMaxEndDate() : endDate;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public CircleTypeEnum getCircleType() {
        return circleType;
    }

    public void setCircleType(CircleTypeEnum circleType) {
        this.circleType = circleType;
    }

    public CircleUnitEnum getCircleUnit() {
        return circleUnit;
    }

    public void setCircleUnit(CircleUnitEnum circleUnit) {
        this.circleUnit = circleUnit;
    }

    public String getCirValueStr() {
        return cirValueStr;
    }

    public void setCirValueStr(String cirValueStr) {
        this.cirValueStr = cirValueStr;
    }

    public List<Integer> getCirValue() {
        return cirValue;
    }

    public void setCirValue(List<Integer> cirValue) {
        this.cirValue = cirValue;
    }

    public boolean getAppointDate() {
        return appointDate;
    }

    public void setAppointDate(boolean appointDate) {
        this.appointDate = appointDate;
    }

    public Integer getWeekDate() {
        return weekDate;
    }

    public void setWeekDate(Integer weekDate) {
        this.weekDate = weekDate;
    }

    public Integer getMonthDate() {
        return monthDate;
    }

    public void setMonthDate(Integer monthDate) {
        this.monthDate = monthDate;
    }

    public String getYearDate() {
        return yearDate;
    }

    public void setYearDate(String yearDate) {
        this.yearDate = yearDate;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getDate() {
        return date;
    }

    public void setDate(Integer date) {
        this.date = date;
    }

    public String getIntervalStr() {
        return intervalStr;
    }

    public void setIntervalStr(String intervalStr) {
        this.intervalStr = intervalStr;
    }

    public List<Integer> getInterval() {
        return interval;
    }

    public void setInterval(List<Integer> interval) {
        this.interval = interval;
    }

    public CircleUnitEnum getIntervalUnit() {
        return intervalUnit;
    }

    public void setIntervalUnit(CircleUnitEnum intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    public boolean getAssign() {
        return assign;
    }

    public void setAssign(boolean assign) {
        this.assign = assign;
    }

    public AssignTypeEnum getAssignType() {
        return assignType;
    }

    public void setAssignType(AssignTypeEnum assignType) {
        this.assignType = assignType;
    }

    public AssignUnitEnum getAssignUnit() {
        return assignUnit;
    }

    public void setAssignUnit(AssignUnitEnum assignUnit) {
        this.assignUnit = assignUnit;
    }

    public Date getSelDate() {
        return selDate;
    }

    public void setSelDate(Date selDate) {
        this.selDate = selDate;
    }

    public Long getAttPeronId() {
        return attPeronId;
    }

    /**
     * Filled only through setAttPeronId and has no setter, so it stays null until a period-unit
     * lookup runs.
     */
    public List<PerAttPeriod> getPerAttPeriods() {
        return perAttPeriods;
    }

    public void setAttPeronId(Long attPeronId) {
        this.attPeronId = attPeronId;
        // The lookup fires only if circleUnit is already CIRCLE_UNIT_PERIOD and the id is
        // non-null. Setting circleUnit afterwards does not trigger it, and each repeat call
        // queries again and replaces perAttPeriods.
        if (CircleUnitEnum.CIRCLE_UNIT_PERIOD == this.circleUnit && null != attPeronId) {
            setAttPeriod();
        }
    }

    /**
     * Queries the attendance periods of the single person attPeronId that fall in the range
     * beginDate to endDate, and stores them in perAttPeriods.
     */
    private void setAttPeriod() {
        PerAttPeriodQueryServiceImpl perAttPeriodQueryService = PerAttPeriodQueryServiceImpl.getInstance();
        // endDate is still null when setEndDate was never called, so the maximum end date stands
        // in as an open end.
        Date queryEndDate = null == endDate ? WTCHisServiceHelper.getMaxEndDate() : endDate;
        //提取开始日期~结束日期中，涉及的人员考勤期间
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        queryParam.setAttPersonIdSet(Collections.singleton(attPeronId));
        queryParam.setStartDate(this.beginDate);
        queryParam.setEndDate(queryEndDate);
        List<PerAttPeriod> perAttPeriod = perAttPeriodQueryService.queryPerAttPeriodEntity(queryParam);
        // Sorting is skipped for an empty result. Either way the list is stored as the query
        // returned it, sorted in place by begin date ascending when it has entries.
        if (WTCCollections.isNotEmpty(perAttPeriod)) {//按开始日期正序
            perAttPeriod.sort(Comparator.comparing(PerAttPeriod::getPerAttBeginDate));
        }
        this.perAttPeriods = perAttPeriod;
    }

    public DynamicObject getCycDate() {
        return cycDate;
    }

    public void setCycDate(DynamicObject cycDate) {
        this.cycDate = cycDate;
    }


    /**
     * 固定日期需要查询数据填充
     */
    public void setCycDateByQuery() {
        // Queries only when a non-zero id is set and no record is held yet, so repeat calls, or a
        // record already given through setCycDate, skip the lookup; an id of 0 leaves cycDate
        // unchanged.
        if (0L != this.beginDateId && null == this.cycDate) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_cycdateset");
            this.cycDate = serviceHelper.queryOne(this.getBeginDateId());
        }
    }

    public boolean isQtCalCall() {
        return qtCalCall;
    }

    public void setQtCalCall(boolean qtCalCall) {
        this.qtCalCall = qtCalCall;
    }

    public Date getQtCalEndDate() {
        return qtCalEndDate;
    }

    public void setQtCalEndDate(Date qtCalEndDate) {
        this.qtCalEndDate = qtCalEndDate;
    }
}
