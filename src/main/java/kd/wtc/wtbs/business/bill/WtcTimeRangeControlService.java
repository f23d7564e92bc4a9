/*
 * Configures a time-range control on an application bill and checks the start and end methods
 * stored on a bill. setApplyTimeTypeData loads the allowed range buttons (full day, first half,
 * second half, hour-minute) from the bill's type record. It orders them with
 * sortApplyTimeTypeOrder, picks the start and end methods with handleMethod, and derives default
 * times, using the attendance shift from getStarAndEndByShift when the start is hour-minute. It
 * also sets the minute step. passCheckTime is independent: it reads a saved DynamicObject and
 * returns a pass flag plus a localized message for disallowed method pairs. Callers obtain the
 * shared instance through getInstance.
 */
package kd.wtc.wtbs.business.bill;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 时间控制控件服务类
 */
public class WtcTimeRangeControlService {
    private static final Log LOG = LogFactory.getLog(WtcTimeRangeControlService.class);

    /**
     * Returns the holder-held singleton; the JVM creates it once, on the first call, when the
     * holder class is initialized.
     */
    public static WtcTimeRangeControlService getInstance() {
        return WtcTimeRangeControlService.Instance.INSTANCE;
    }

    /**
     * Holder class, so the instance is only built when getInstance first touches it.
     */
    private static class Instance {
        private static WtcTimeRangeControlService INSTANCE = new WtcTimeRangeControlService();
    }

    /**
     * 开始时间时间排序
     */
    private static final List<Integer> START_METHOD_ORDER = Lists.newArrayList(WtcTimeRangeBtnTypeEnum.DAY.code,
        WtcTimeRangeBtnTypeEnum.HALF_UP.code,
        WtcTimeRangeBtnTypeEnum.HALF_DOWN.code,
        WtcTimeRangeBtnTypeEnum.CUSTOM.code);

    /**
     * 结束时间时间排序
     */
    private static final List<Integer> END_METHOD_ORDER = Lists.newArrayList(WtcTimeRangeBtnTypeEnum.DAY.code,
        WtcTimeRangeBtnTypeEnum.HALF_DOWN.code,
        WtcTimeRangeBtnTypeEnum.HALF_UP.code,
        WtcTimeRangeBtnTypeEnum.CUSTOM.code);

    /**
     * Fills argsModel in place and returns nothing; with a null param or model nothing is written.
     * Steps run in order: tip, type check, allowed buttons, methods, default times, minute step.
     */
    public void setApplyTimeTypeData(ApplyTimeTypeParam applyTimeTypeData, WtcTimeRangeArgsModel argsModel) {

        //参数校验
        if (applyTimeTypeData == null || argsModel == null) {
            return;
        }
        //实体
        String entity = applyTimeTypeData.getEntity();

        //申请时间类型字段
        String applyTimeTypeField = applyTimeTypeData.getApplyTimeTypeField();

        //跳档字段，单位（分钟）
        String jumpStepField = applyTimeTypeData.getJumpStepField();


        //查询字段
        String queryField = WTCStringUtils.joinOnComma(applyTimeTypeField, jumpStepField);

        //类别ID
        Long typeId = applyTimeTypeData.getTypeId();

        //考勤档案BOID
        long attFileBoId = applyTimeTypeData.getAttFileBoId();

        //原始开始时间
        Date oriStartTime = applyTimeTypeData.getOriStartTime();

        //原始结束时间
        Date oriEndTime = applyTimeTypeData.getOriEndTime();

        //原始开始方式类型
        WtcTimeRangeBtnTypeEnum oriStartBtnTypeEnum = applyTimeTypeData.getOriStartBtnTypeEnum();

        //原始结束方式类型
        WtcTimeRangeBtnTypeEnum oriEndBtnTypeEnum = applyTimeTypeData.getOriEndBtnTypeEnum();

        //禁止提示
        String disableTip = applyTimeTypeData.getDisableTip();
        // Set before the type check below so that a control disabled for lack of a type still
        // carries the tip to show.
        argsModel.setDisableTip(disableTip);

        // A type id of null or 0 means no type has been chosen yet: the control is disabled and
        // every later setting is skipped, so the model keeps its previous values for those.
        boolean typeIsNull = (typeId == null || typeId == 0L);
        argsModel.setDisabledCustomControl(typeIsNull);
        if (argsModel.isDisabledCustomControl()) {
            return;
        }
        // Checked only after a type exists, so a bill without a type never raises this error.
        if (HRStringUtils.isEmpty(entity) || HRStringUtils.isEmpty(applyTimeTypeField) || HRStringUtils.isEmpty(jumpStepField)) {
            throw new KDBizException(ResManager.loadKDString("实体与字段为空。", "BillTimeRangeControlService_0", "wtc-wtbs-business"));
        }
        String typeIdStr = (typeId == null) ? "" : typeId + "";
        argsModel.setTypeId(typeIdStr);
        //由类型控制的申请时间类型
        List<String> timeApplyType = new ArrayList<>(10);
        DynamicObject typeDy = null;
        if (typeId != null) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entity);
            // Loads only the application-type field and the jump-step field of the type record.
            typeDy = serviceHelper.queryOne(queryField, typeId);
            if (typeDy != null && HRStringUtils.isNotEmpty(typeDy.getString(applyTimeTypeField))) {
                // The stored value is a comma-separated list of application type keys; empty
                // pieces such as the first one in ",a,b" are dropped.
                String[] applyTimeTypes = typeDy.getString(applyTimeTypeField).split(",");
                for (String applyTimeType : applyTimeTypes) {
                    if (HRStringUtils.isNotEmpty(applyTimeType)) {
                        timeApplyType.add(applyTimeType);
                    }
                }
            }
        }
        List<Integer> rangeBtn = new ArrayList<>(10);
        if (WTCCollections.isNotEmpty(timeApplyType)) {
            for (String ap : timeApplyType) {
                // One application type can map to several button codes, so rangeBtn may hold
                // duplicates until it is sorted.
                rangeBtn.addAll(WtcTimeRangeBtnTypeEnum.getValByApplyTimeTypeEnum(ApplicationTypeEnum.getEnumByKey(ap)));
            }
            // Sorting walks START_METHOD_ORDER once, so duplicates collapse and any code outside
            // the four known buttons is dropped.
            rangeBtn = sortApplyTimeTypeOrder(rangeBtn);
            argsModel.setApplyTimeType(rangeBtn);
        }

        //设置开始方式的参数
        int startCode = WtcTimeRangeBtnTypeEnum.DAY.code;
        // Without an original method on the bill, both start and end default to full day before
        // being checked against the allowed buttons.
        int endBtnCode = WtcTimeRangeBtnTypeEnum.DAY.code;
        if (oriStartBtnTypeEnum != null) {
            startCode = oriStartBtnTypeEnum.code;
            argsModel.setOriStartMethod(oriStartBtnTypeEnum.code);
        }
        if (oriEndBtnTypeEnum != null) {
            endBtnCode = oriEndBtnTypeEnum.code;
            argsModel.setOriEndMethod(oriEndBtnTypeEnum.code);
        }
        argsModel.setStartMethod(startCode);
        argsModel.setEndMethod(endBtnCode);


        // When the type allows no buttons the control is disabled and the methods keep the
        // original or full-day codes set just above.
        if (WTCCollections.isNotEmpty(rangeBtn)) {
            //重新设置真正的开始、结束方式的按钮
            argsModel.setStartMethod(handleMethod(rangeBtn, startCode, START_METHOD_ORDER));
            argsModel.setEndMethod(handleMethod(rangeBtn, endBtnCode, END_METHOD_ORDER));
        } else {
            argsModel.setDisabledCustomControl(true);
        }

        // Default dates are the start of the original day, or of today when the bill has no time
        // yet.
        Date defaultStart = oriStartTime == null ? new Date() : oriStartTime;
        Date defaultEnd = oriEndTime == null ? new Date() : oriEndTime;
        //默认日期(开始时间)
        argsModel.setDefaultStartTime(WTCDateUtils.getDayStart(defaultStart));
        //默认日期(结束时间)
        argsModel.setDefaultEndTime(WTCDateUtils.getDayStart(defaultEnd));

        // An hour-minute start needs exact times, so the day-start defaults are replaced by shift
        // times; a bill that was already hour-minute keeps each original time that is present.
        if (argsModel.getStartMethod() == WtcTimeRangeBtnTypeEnum.CUSTOM.code) {
            Tuples.Tuple2<Date, Date> starAndEndByShift = getStarAndEndByShift(oriStartTime, oriEndTime, attFileBoId);
            //设置开始日期
            Date setStart = starAndEndByShift.item1;
            //设置结束日期
            Date setEnd = starAndEndByShift.item2;
            // 若单据上原来有值则需要先展示
            if (applyTimeTypeData.getOriStartBtnTypeEnum() == WtcTimeRangeBtnTypeEnum.CUSTOM) {
                setStart = (oriStartTime == null) ? starAndEndByShift.item1 : oriStartTime;
                setEnd = (oriEndTime == null) ? starAndEndByShift.item2 : oriEndTime;
            }
            argsModel.setDefaultStartTime(setStart);
            argsModel.setDefaultEndTime(setEnd);
        }
        int step = 1;
        // The step is read from the type only when hour-minute is allowed; a stored value outside
        // 1..60, for example 0 or 90, falls back to 1, while 15 is kept.
        if (argsModel.getApplyTimeType() != null && argsModel.getApplyTimeType().contains(WtcTimeRangeBtnTypeEnum.CUSTOM.code)) {
            if (typeDy != null && HRStringUtils.isNotEmpty(applyTimeTypeData.getJumpStepField())) {
                int stepInt = typeDy.getInt(applyTimeTypeData.getJumpStepField());
                if (stepInt >= 1 && stepInt <= 60) {
                    step = stepInt;
                }
            }
        }
        argsModel.setMinuteStep(step);
    }

    /**
     * Keeps the original method when the type allows it, otherwise takes the first allowed code in
     * the given order. Example: allowed [first half, second half] and original full day gives
     * first half with START_METHOD_ORDER but second half with END_METHOD_ORDER, so the range
     * covers the whole day.
     */
    private Integer handleMethod(List<Integer> rangeBtn, Integer oriMethod, List<Integer> defaultOrder) {
        if (oriMethod == null || WTCCollections.isEmpty(rangeBtn)) {
            return WtcTimeRangeBtnTypeEnum.DAY.code;
        }
        if (rangeBtn.contains(oriMethod)) {
            return oriMethod;
        }
        for (Integer method : defaultOrder) {
            if (rangeBtn.contains(method)) {
                return method;
            }
        }
        return WtcTimeRangeBtnTypeEnum.DAY.code;
    }

    //把rangeBtn的顺序转为正确排序。 也就是全天|上半天|下半天|时分排序
    private List<Integer> sortApplyTimeTypeOrder(List<Integer> btnEnumVal) {
        // Returns an immutable empty list; the caller only passes non-empty lists.
        if (WTCCollections.isEmpty(btnEnumVal)) {
            return Collections.emptyList();
        }
        List<Integer> resultByOrder = new ArrayList<>(10);
        // Example: [hour-minute, full day, full day] becomes [full day, hour-minute].
        for (Integer orderVal : START_METHOD_ORDER) {
            if (btnEnumVal.contains(orderVal)) {
                resultByOrder.add(orderVal);
            }
        }
        return resultByOrder;
    }

    //根据班次获取开始日期与结束日期，若无班次则为当前日期
    private Tuples.Tuple2<Date, Date> getStarAndEndByShift(Date oriStartTime, Date oriEndTime, long attFileBoId) {
        Date today = new Date();
        // If either time is missing both become now, so a start without an end is also replaced by
        // today.
        if (oriStartTime == null || oriEndTime == null) {
            oriStartTime = today;
            oriEndTime = today;
        }
        //取开始日期和结束日期范围内的排班
        Date startTime = WTCDateUtils.getDayStart(oriStartTime);
        Date endTime = WTCDateUtils.getDayEnd(oriEndTime);
        // Schedules are queried from 00:00 of the start day to the end of the end day for this one
        // attendance file.
        DutyShiftResponse shift = ApplyUtil.getShift(Lists.newArrayList(attFileBoId), startTime, endTime);
        // With no schedule response the end falls back to the end of today, not of the end date.
        if (shift == null) {
            return new Tuples.Tuple2<>(WTCDateUtils.getDayStart(oriStartTime), WTCDateUtils.getDayEnd(today));
        }

        // 开始时间取开始日期当天的班次，结束时间取结束日期当天的班次
        Date resultStart = WTCDateUtils.getDayStart(oriStartTime);
        // Both lookups key on the start of their day, so the shift of each calendar day is found.
        Date resultEnd = WTCDateUtils.getDayStart(oriEndTime);
        Optional<DutyShift> dutyShiftStart = shift.getDutyShift(attFileBoId, resultStart);
        Optional<Shift> shiftStart = shift.getCurrShiftHis(attFileBoId, resultStart);

        Optional<DutyShift> dutyShiftEnd = shift.getDutyShift(attFileBoId, resultEnd);
        Optional<Shift> shiftEnd = shift.getCurrShiftHis(attFileBoId, resultEnd);

        // Start becomes the start of the first shift segment of the start day; without a shift or
        // segment time it stays at 00:00 of that day.
        if (dutyShiftStart.isPresent() && shiftStart.isPresent()) {
            List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime =
                ApplyUtil.getShiftDetailAbsoluteTime(dutyShiftStart.get(), shiftStart.get());
            if (WTCCollections.isNotEmpty(shiftDetailAbsoluteTime) && shiftDetailAbsoluteTime.get(0).item2 != null) {
                startTime = shiftDetailAbsoluteTime.get(0).item2;
            }
        }

        // End becomes the end of the last segment of the end day, e.g. segments 09:00–12:00 and
        // 13:00–18:00 give 18:00; otherwise it stays at the end of that day.
        if (dutyShiftEnd.isPresent() && shiftEnd.isPresent()) {
            List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime =
                ApplyUtil.getShiftDetailAbsoluteTime(dutyShiftEnd.get(), shiftEnd.get());
            if (WTCCollections.isNotEmpty(shiftDetailAbsoluteTime) && shiftDetailAbsoluteTime.get(shiftDetailAbsoluteTime.size() - 1).item3 != null) {
                endTime = shiftDetailAbsoluteTime.get(shiftDetailAbsoluteTime.size() - 1).item3;
            }
        }
        return new Tuples.Tuple2<>(startTime, endTime);
    }

    /**
     * Fills the bill name into the localized "fill in the type first" message.
     */
    public String getDisableTip(String billName) {
        String tip = ResManager.loadKDString("请先填写{0}类型。", "BillTimeRangeControlService_1", "wtc-wtbs-business");
        return MessageFormat.format(tip, billName);
    }

    /**
     * Returns (pass, message); a missing object or check mapping counts as passing with an empty
     * message.
     */
    public Tuples.Tuple2<Boolean, String> passCheckTime(DynamicObject checkDy, ApplyBillCheckEnum applyBillCheckEnum, String billName) {
        //参数校验
        if (checkDy == null || applyBillCheckEnum == null) {
            return new Tuples.Tuple2(true, "");
        }

        //开始方式
        String startMethod = checkDy.getString(applyBillCheckEnum.getStartMethod());
        //结束方式
        String endMethod = checkDy.getString(applyBillCheckEnum.getEndMethod());

        //方式有一个为空则为跳过
        if (HRStringUtils.isEmpty(startMethod) || HRStringUtils.isEmpty(endMethod)) {
            // A bill with either method empty is not checked.
            return new Tuples.Tuple2(true, "");
        }
        Date start = checkDy.getDate(applyBillCheckEnum.getStartDate());
        Date end = checkDy.getDate(applyBillCheckEnum.getEndDate());
        // Without both dates there is nothing to compare, so the check passes.
        if (start == null || end == null) {
            return new Tuples.Tuple2(true, "");
        }
        // Only a start strictly after the end fails; equal times pass.
        if (start.after(end)) {
            String tip = ResManager.loadKDString("结束时间不能小于开始时间。", "WtcTimeRangeControlService_6", "wtc-wtbs-business");
            return new Tuples.Tuple2(false, tip);
        }
        //开始方式为全天
        if (WtcTimeRangeBtnTypeEnum.DAY.value.equals(startMethod)) {
            //结束方式不可选的情况如下： 开始的全天，结束非全天
            if (!WtcTimeRangeBtnTypeEnum.DAY.value.equals(endMethod)) {
                // A full-day start requires a full-day end.
                String tip = ResManager.loadKDString(
                    "“{0}方式（开始）”等于全天时，“{1}方式（结束）”只可等于全天。", "WtcTimeRangeControlService_0", "wtc-wtbs-business");
                return new Tuples.Tuple2(false, MessageFormat.format(tip, billName, billName));
            }
        } else {
            // True when the end is full day, hour-minute or any other value that is neither half.
            boolean endMethodIsNotHalf =
                !WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(endMethod) && !WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(endMethod);
            if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(startMethod)) {
                // A first-half start accepts either half as the end.
                if (endMethodIsNotHalf) {
                    String tip = ResManager.loadKDString(
                        "{0}“方式（开始）”等于上半天时，“{1}方式（结束）”只可等于上半天/下半天。", "WtcTimeRangeControlService_2", "wtc-wtbs-business");
                    return new Tuples.Tuple2(false, MessageFormat.format(tip, billName, billName));
                }
            } else if (WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod)) {
                // Second-half start with first-half end is valid only when the end date is a later
                // calendar day. Example: start on the 10th, end on the 10th gives equal midnights
                // and fails; end on the 11th passes.
                if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(endMethod)) {
                    //不跨天
                    Date startZero = WTCDateUtils.getZeroDate(start);
                    Date endZero = WTCDateUtils.getZeroDate(end);
                    if (startZero.getTime() >= endZero.getTime()) {
                        String tip = ResManager.loadKDString(
                            "“{0}方式（开始）”等于下半天时，若{1}不跨天，则“{2}方式（结束）”只可等于下半天。",
                            "WtcTimeRangeControlService_3", "wtc-wtbs-business");
                        return new Tuples.Tuple2(false, MessageFormat.format(tip, billName, billName, billName));
                    }
                } else if (endMethodIsNotHalf) {
                    // A second-half start with a full-day or hour-minute end fails; a second-half
                    // end passes without a date check.
                    String tip = ResManager.loadKDString(
                        "“{0}方式（开始）”等于下半天时，若{1}跨天，则“{2}方式（结束）”只可等于上半天/下半天。",
                        "WtcTimeRangeControlService_4", "wtc-wtbs-business");
                    return new Tuples.Tuple2(false, MessageFormat.format(tip, billName, billName, billName));
                }
            } else if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod)) {
                // An hour-minute start requires an hour-minute end.
                if (!WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(endMethod)) {
                    String tip = ResManager.loadKDString("“{0}方式（开始）”等于时分，“{1}方式（结束）”只可等于时分。",
                        "WtcTimeRangeControlService_5", "wtc-wtbs-business");
                    return new Tuples.Tuple2(false, MessageFormat.format(tip, billName, billName));
                }
            }
        }
        // Reached when no rule failed, including start method strings matching none of the four
        // buttons.
        return new Tuples.Tuple2(true, "");
    }
}
