/*
 * Validates and measures business-trip bill entries on top of BillEntityCheckService. The
 * constructors load the parent state through fillBillEntityCheckService, and initContext builds
 * the auto operator that later supplies shifts, change sets and base settings. checkChangeSet
 * compares the original entry held in dyObject with a new entry and tests each difference against
 * the first matching change set. checkApplyTime chains the parent check, a maximum-duration check
 * and an application-mode and unit-multiple check, stopping at the first failure.
 * generateApplyTime adds half-day and whole-day amounts taken from the duty shifts, then lets an
 * extension plugin replace the hour and day totals. The public isFlagByBusTrip flag turns off the
 * mode and unit checks.
 */
package kd.wtc.wtbs.business.web.applybill.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtam.business.applytime.TpApplyTimeCalculateEvent;
import kd.sdk.wtc.wtam.business.applytime.TpApplyTimeCalculateExtPlugin;
import kd.sdk.wtc.wtam.business.applytime.bean.TpApplyTimeCalculateResult;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.shift.ShiftConvertUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.tp.TpAutoOperator;
import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleCalEntryEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtam.common.busitrip.TimeTypeEnum;

/**
 * Business-trip variant of the entry check service. Fields such as dyObject, checkEnum, attfileBo
 * and billAutoOperator come from the parent and are filled by the constructors that call
 * fillBillEntityCheckService.
 */
public class BustripEntityCheckService extends BillEntityCheckService {

    /**
     * 是否由出差调用
     */
    public boolean isFlagByBusTrip = false;

    /**
     * The logger is registered under BillEntityCheckService.class, so its lines carry the parent's
     * logger name.
     */
    private static final Log LOG = LogFactory.getLog(BillEntityCheckService.class);

    /**
     * Loads no bill entry, so only helpers that need no entry state, such as getTypeRegulation,
     * have any use on such an instance.
     */
    public BustripEntityCheckService() {
        super();
    }
    /**
     * Stores only the authorization entity, which getChangeEnumTypeIds and getTypeRegulation later
     * pass on; no bill entry is loaded.
     */
    public BustripEntityCheckService(String attFileF7AuthEntity) {
        super();
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }
    /**
     * Fixes the bill kind to TP and the check enum to BUSTRIPFORM, and passes the authorization
     * entity straight through without an app id.
     */
    @Deprecated
    public BustripEntityCheckService(Long attfileBo, DynamicObject dyObject, String attFileF7AuthEntity) {
        this.fillBillEntityCheckService(attfileBo, UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIPFORM, dyObject,
                attFileF7AuthEntity);
    }

    /**
     * Same TP and BUSTRIPFORM pairing, but the app id and authorization entity are wrapped into a
     * UnifyBillApplyAttr before the state is filled.
     */
    public BustripEntityCheckService(Long attfileBo, DynamicObject dyObject, String attFileF7AuthEntity, String appId) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, attFileF7AuthEntity);
        this.fillBillEntityCheckService(attfileBo, UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIPFORM, dyObject, applyAttr);
    }

    /**
     * Lets the caller choose the bill kind and check enum, with the authorization entity passed
     * without an app id.
     */
    @Deprecated
    public BustripEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum,
                                     DynamicObject dyObject, String attFileF7AuthEntity) {
        super();
        this.fillBillEntityCheckService(attfileBo, unifyBillEnum, checkEnum, dyObject, attFileF7AuthEntity);
    }
    /**
     * Caller-chosen bill kind and check enum, with the app id and authorization entity wrapped
     * into a UnifyBillApplyAttr.
     */
    public BustripEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum,
        DynamicObject dyObject, String attFileF7AuthEntity, String appId) {
        super();
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, attFileF7AuthEntity);
        this.fillBillEntityCheckService(attfileBo, unifyBillEnum, checkEnum, dyObject, applyAttr);
    }
    /**
     * Like the constructor above, but the given operator is also handed to
     * fillBillEntityCheckService.
     */
    public BustripEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum,
            DynamicObject dyObject, String attFileF7AuthEntity, String appId, WtcAbstractUnityBillOperator operator) {
        super();
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, attFileF7AuthEntity);
        this.fillBillEntityCheckService(attfileBo, unifyBillEnum, checkEnum, dyObject, applyAttr, operator);
    }
    /**
     * Wraps dyObject into init info via createUnifyBillApplyInfo and returns an anonymous
     * operator. Its getUnifyBillEnum always answers TP, even when a constructor was given another
     * bill kind.
     */
    @Override
    protected WtcAbstractUnityBillAutoOperator initContext(DynamicObject dyObject, UnifyBillApplyAttr attr) {
        List<UnifyBillApplyInitInfo> lst = createUnifyBillApplyInfo(dyObject);
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(lst, attr);
        return new WtcAbstractUnityBillAutoOperator(unifyBillInfoContext) {
            @Override
            public UnifyBillEnum getUnifyBillEnum() {
                return UnifyBillEnum.TP;
            }
        };
    }

    /**
     * 获取可变更的类型范围
     *
     * @param attfileBo 人员信息
     * @param changecheck 被变更单据的分录行id
     * @param checkEnum checkEnum
     * @return 可变更类型范围
     */
    @Deprecated
    public Set<Long> getChangeEnumTypeIds(long attfileBo,long changecheck,ApplyBillCheckEnum checkEnum){
        return this.getChangeEnumTypeIds(attfileBo, changecheck, checkEnum, null);
    }

    /**
     * Loads the trip bill that holds entry id changecheck and finds that row. A second service
     * built on the row with the BUSTRIP check enum then finds the matching change set. The
     * candidate types are the set's listed types when type change is allowed, otherwise every
     * enabled and audited travel type. The result is the part of these candidates that the
     * attendance file may use. If no row matches, or the row has no change set, the result is
     * empty.
     */
    public Set<Long> getChangeEnumTypeIds(long attfileBo,long changecheck,ApplyBillCheckEnum checkEnum, String appId){
        HRBaseServiceHelper billServiceHelper = new HRBaseServiceHelper("wtam_busitripbill");
        Set<Long> enumTypeIdSet =  Sets.newHashSetWithExpectedSize(16);
        DynamicObject billDy = billServiceHelper  .loadDynamicObject(new QFilter("entryentity.id","=",changecheck));
        DynamicObjectCollection dynamicObjectCollection = billDy.getDynamicObjectCollection("entryentity");
        // The same stream filter is run again below to fetch the row once its presence is known.
        Optional<DynamicObject> first = dynamicObjectCollection.stream().filter(e->e.getPkValue().equals(changecheck)).findFirst();
        if (first.isPresent()){
            DynamicObject entryRow = dynamicObjectCollection.stream().filter(e->e.getPkValue().equals(changecheck)).findFirst().get();
            // A separate instance, so matching the change set against the loaded row leaves this
            // object's own state unchanged.
            BillEntityCheckService    billCommonCheckHelper = new BustripEntityCheckService(attfileBo,UnifyBillEnum.TP,ApplyBillCheckEnum.BUSTRIP,entryRow, attFileF7AuthEntity, appId);
            DynamicObject matchChangeSet = billCommonCheckHelper.getMatchChangeSet();
            if (Objects.nonNull(matchChangeSet)){
                boolean isTypeChange = matchChangeSet.getBoolean("istypechange");
                if (isTypeChange){
                    DynamicObjectCollection traveltypes = matchChangeSet.getDynamicObjectCollection(checkEnum.getApplyBillChangeSetEnum().getEntryentity());
                    // Replaces the empty starting set with the type ids listed in the change set's
                    // entry collection.
                    enumTypeIdSet = traveltypes.stream().map(dy -> dy.getLong(checkEnum.getApplyBillChangeSetEnum().getType() + ".id")).collect(Collectors.toSet());
                }else {
                    //取所有已启用且已审核的出差类型
                    HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_traveltype");
                    QFilter qFilter = new QFilter("enable", "=", "1");
                    qFilter.and("status", "=", "C");
                    DynamicObject[] query = typeHelper.query(new QFilter[]{qFilter});
                    Set<Long> collect = Arrays.stream(query).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                    enumTypeIdSet.addAll(collect);
                }
            }
            // 获取考勤档案下适用的出差类型
            Set<Long> enumTypeIdSet2 = billCommonCheckHelper.getEnumTypeIdSet(attfileBo, UnifyBillEnum.TP, appId);
            // Keeps only the types the file allows. For example, candidates {1,2,3} and allowed
            // {2,3,4} give {2,3}.
            enumTypeIdSet.retainAll(enumTypeIdSet2);
        }
        return enumTypeIdSet;
    }

    /**
     * Returns success without checking when the service is not initialized. If the dates, methods,
     * type, vehicle, origin, destination and reason all match the original, it also succeeds at
     * once. Otherwise the first change set for the original range and type must exist, and the
     * time, type and changeable-field rules are applied to it. All failure messages are returned
     * together.
     */
    @Override
    public BillResponse checkChangeSet(DynamicObject newEntryDy) {
        if (!isInit()) {
            return BillResponse.success();
        }
        // 原单子单据字段
        Date startDate = getDyObject().getDate(getCheckEnum().getStartDate());// 原单开始时间
        String startMethod = getDyObject().getString(getCheckEnum().getStartMethod());// 原单开始方式
        Date endDate = getDyObject().getDate(getCheckEnum().getEndDate());// 原单结束时间
        String endMethod = getDyObject().getString(getCheckEnum().getEndMethod());// 原单结束方式
        long typeId = getDyObject().getLong(getCheckEnum().getType() + ".id");// 原单类型id
        // 交通工具
        long tripToolId = WTCDynamicObjectUtils.getBaseDataId(getDyObject(), "traveltool");
        long fromId = WTCDynamicObjectUtils.getBaseDataId(getDyObject(), "from");
        long toId = WTCDynamicObjectUtils.getBaseDataId(getDyObject(), "to");
        String reason = getDyObject().getString("tripresontex");
        // 新变更单字段
        Date newStartDate = new Date(newEntryDy.getDate(getCheckEnum().getStartDate()).getTime());
        Date newEndDate = new Date(newEntryDy.getDate(getCheckEnum().getEndDate()).getTime());
        String newStartMethod = newEntryDy.getString(getCheckEnum().getStartMethod());
        String newEndMethod = newEntryDy.getString(getCheckEnum().getEndMethod());
        long newTypeId = newEntryDy.getLong(getCheckEnum().getType() + ".id");
        String newTypeName = newEntryDy.getLocaleString(getCheckEnum().getType() + ".name").getLocaleValue();
        // 交通工具
        long newTripToolId = WTCDynamicObjectUtils.getBaseDataId(newEntryDy, "traveltool");
        long newFromId = WTCDynamicObjectUtils.getBaseDataId(newEntryDy, "from");
        long newToId = WTCDynamicObjectUtils.getBaseDataId(newEntryDy, "to");
        String newReason = newEntryDy.getString("tripresontex");

        // 是否有变化
        boolean notChangeOfDateTime =
            (startMethod.equals(newStartMethod) && endMethod.equals(newEndMethod) && startDate.getTime() == newStartDate
                .getTime() && endDate.getTime() == newEndDate.getTime());
        // The reason is part of this comparison, but none of the validators below rejects a reason
        // change. A change to the reason alone therefore passes whenever a change set exists.
        boolean notChange = (typeId == newTypeId && tripToolId == newTripToolId && fromId == newFromId && toId == newToId && HRStringUtils.equals(reason, newReason));

        // Either group differing is enough to require a change set.
        boolean isChanged = !notChangeOfDateTime || !notChange;// 是否有修改
        List<String> msgList = new ArrayList<>(4);
        boolean success = true;
        // 如果发生了修改
        if (isChanged) {
            // 获取变更集
            Map<Date, DynamicObject> changeSetDySet =
                    getBillAutoOperator().getChangeSetDy(getAttfileBo(), startDate, endDate, typeId);
            DynamicObject changeSetDy = null;
            if (changeSetDySet != null) {
                Set<Map.Entry<Date, DynamicObject>> entries = changeSetDySet.entrySet();
                // Takes only the first value in the map's iteration order and ignores the rest.
                for (Iterator<Map.Entry<Date, DynamicObject>> iterator = entries.iterator(); iterator.hasNext();) {
                    Map.Entry<Date, DynamicObject> next = iterator.next();
                    changeSetDy = next.getValue();
                    break;
                }
            }
            // 是否有变更
            if (changeSetDy != null) {
                // firstDateShift and lastDateShift are filled from the original range's shifts
                // before the time check runs.
                Map<Date, Shift> shiftMap = this.billAutoOperator.getShift(this.attfileBo, startDate, endDate);
                firstDateShift = this.getfirstShift(shiftMap);
                lastDateShift = this.getlastShift(shiftMap);

                // 校验变更的时段
                success = validateChangeTime(startDate, startMethod, endDate, endMethod, newStartDate, newEndDate,
                    newStartMethod, newEndMethod, msgList, changeSetDy);
                // 校验变更类型
                success = success && validateChangeType(typeId, newTypeId, newTypeName, msgList, changeSetDy);
                // 交通工具
                success &= validateCouldChangeFields(changeSetDy, newEntryDy, getDyObject(), tripToolId, newTripToolId,
                    fromId, newFromId, toId, newToId, msgList);
            } else {
                // 原单为不可变更
                success = false;
                // The message is built with the description of the current bill kind.
                String failMsg = ResManager.loadResFormat(
                    ResManager.loadKDString("该%s单不允许变更。", "BillCommonCheckHelper_25", "wtc-wtbs-business"),
                    "BillCommonCheckHelper_23", "wtc-wtbs-business", getUnifyBillEnum().getDescriptionStr());
                msgList.add(failMsg);
            }
        }
        // Every collected message is returned in one error response.
        if (!success) {
            return BillResponse.error(null, msgList);
        }
        return BillResponse.success();
    }

    /**
     * Checks the vehicle and the origin/destination independently, so both messages can be added
     * in one call. Each check only fails when the field actually changed and the change set's flag
     * forbids it.
     */
    private boolean validateCouldChangeFields(DynamicObject changeSetDy, DynamicObject newEntryDy,
        DynamicObject dyObject, long tripToolId, long newTripToolId, long fromId, long newFromId, long toId,
        long newToId, List<String> msgList) {
        boolean success = true;
        // 交通工具
        if (tripToolId != newTripToolId && !changeSetDy.getBoolean("isvehicle")) {
            String failMsg = String.format(
                ResManager.loadKDString("该%s单不允许变更交通工具。", "BustripEntityCheckService_0", "wtc-wtbs-business"),
                getUnifyBillEnum().getDescriptionStr());

            msgList.add(failMsg);
            success = false;
        }
        // 出发地 目的地
        if ((fromId != newFromId || toId != newToId) && !changeSetDy.getBoolean("isdestination")) {
            String failMsg =
                String.format(ResManager.loadKDString("该%s单不允许变更出发地与目的地。", "BustripEntityCheckService_1",
                    "wtc-wtbs-business"), getUnifyBillEnum().getDescriptionStr());
            msgList.add(failMsg);
            success = false;
        }
        return success;
    }

    /**
     * Applies only when the change set allows type changes; otherwise any new type passes here.
     * Keeping the original type always passes. For example, with allowed {5,7} and original 3, a
     * new type of 3 or 5 passes but 9 fails.
     */
    private boolean validateChangeType(long typeId, long newTypeId, String newTypeName, List<String> msgList,
        DynamicObject changeSetDy) {
        boolean success = true;
        boolean istypechange = changeSetDy.getBoolean(this.getCheckEnum().getApplyBillChangeSetEnum().getIstypechange());
        if (istypechange) {
            DynamicObjectCollection entryEntity =
                changeSetDy.getDynamicObjectCollection(this.getCheckEnum().getApplyBillChangeSetEnum().getEntryentity());
            Set<Long> changeTypeIdSet = entryEntity.stream()
                .map(el -> el.getLong(this.getCheckEnum().getApplyBillChangeSetEnum().getType() + ".id")).collect(Collectors.toSet());
            if (!changeTypeIdSet.contains(newTypeId) && !(newTypeId == typeId)) {
                success = false;
                String failMsg =
                    String.format(
                        ResManager.loadKDString("%1$s类型无法变更为%2$s，请修改。", "BillCommonCheckHelper_23", "wtc-wtbs-business"),
                    getUnifyBillEnum().getDescriptionStr(), newTypeName);
                msgList.add(failMsg);
            }
        }
        return success;
    }

    /**
     * Only the bgtimetype value "A" restricts the change; any other value passes. Under "A" the
     * parent's checkStartNotBefore and checkEndNotAfter report a violation when they return true.
     */
    private boolean validateChangeTime(Date startDate, String startMethod, Date endDate, String endMethod,
        Date newStartDate, Date newEndDate, String newStartMethod, String newEndMethod, List<String> msgList,
        DynamicObject changeSetDy) {
        String bgtimetype =
            changeSetDy.getString(this.getCheckEnum().getApplyBillChangeSetEnum().getBgtimetype());
        if (HRStringUtils.equals(bgtimetype, "A") && (checkStartNotBefore(startDate, startMethod, newStartDate,
            newStartMethod) || checkEndNotAfter(endDate, endMethod, newEndDate, newEndMethod))) {
            // Because of the else-if, a start violation is reported alone even when the end is
            // also out of range. Both branches use the same message text.
            String failMsg = "";
            if (checkStartNotBefore(startDate, startMethod, newStartDate, newStartMethod)) {
                LOG.info("startDate:{}, startMethod:{}, newStart:{}, newStartMethod:{}", startDate, startMethod,
                    newStartDate, newStartMethod);
                failMsg +=
                    ResManager.loadResFormat(
                        ResManager.loadKDString("%s时间只能在原单范围内变更，请修改。", "BillCommonCheckHelper_21", "wtc-wtbs-business"),
                        "BillCommonCheckHelper_17", "wtc-wtbs-business", getUnifyBillEnum().getDescriptionStr());
            } else if (checkEndNotAfter(endDate, endMethod, newEndDate, newEndMethod)) {
                LOG.info("endDate:{}, endMethod:{}, newEnd:{}, newEndMethod:{}", endDate, endMethod, newEndDate,
                    newEndMethod);
                failMsg +=
                    ResManager.loadResFormat(
                        ResManager.loadKDString("%s时间只能在原单范围内变更，请修改。", "BillCommonCheckHelper_21", "wtc-wtbs-business"),
                        "BillCommonCheckHelper_17", "wtc-wtbs-business", getUnifyBillEnum().getDescriptionStr());
            }
            msgList.add(failMsg);
            return false;
        }
        return true;
    }

    /**
     * Each stage runs only if the one before it succeeded. The data in the final success response
     * comes from the last stage, not from the parent's response.
     */
    @Override
    public BillResponse checkApplyTime(BigDecimal applyTime) {
        BillResponse billResponse = super.checkApplyTime(applyTime);
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 最大申请时长 单位校验
        billResponse = checkMaxApplyTime(applyTime);
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        // 最小申请单位 ApplyTimeType 时间较验
        billResponse = checkApplyTimeTypeAndUnitTime(applyTime);
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return BillResponse.success(billResponse.getData());
    }

    /**
     * Does nothing when isFlagByBusTrip is set. Both ends half-day gives the half-day mode, both
     * DAY gives all-day, and both CUSTOM gives the hourly mode. Mixed ends, such as a DAY start
     * with a half-day end, leave the mode empty. Blank codes are filtered out below, so an empty
     * mode always fails whenever the trip type lists any modes.
     */
    private BillResponse checkApplyTimeTypeAndUnitTime(BigDecimal applyTime) {
        if (!isFlagByBusTrip) {
            boolean success = true;
            List<String> msg = new ArrayList<>(4);
            int startMethod = this.dyObject.getInt("startmethod");
            int endMethod = this.dyObject.getInt("endmethod");
            String travelMode = "";
            if ((startMethod == WtcTimeRangeBtnTypeEnum.HALF_UP.code
                    || startMethod == WtcTimeRangeBtnTypeEnum.HALF_DOWN.code)
                    && (endMethod == WtcTimeRangeBtnTypeEnum.HALF_UP.code
                            || endMethod == WtcTimeRangeBtnTypeEnum.HALF_DOWN.code)) {
                travelMode = ApplicationTypeEnum.HALF_FOR_DAY.getCode();
            } else if (startMethod == WtcTimeRangeBtnTypeEnum.DAY.code
                    && endMethod == WtcTimeRangeBtnTypeEnum.DAY.code) {
                travelMode = ApplicationTypeEnum.ALL_DAY.getCode();
            } else if (startMethod == WtcTimeRangeBtnTypeEnum.CUSTOM.code
                    && endMethod == WtcTimeRangeBtnTypeEnum.CUSTOM.code) {
                travelMode = ApplicationTypeEnum.TIME_HOUR.getCode();
            }
            DynamicObject busiTripType = this.dyObject.getDynamicObject("busitriptype");
            // applytimetype holds comma-separated mode codes. An empty list after dropping blanks
            // means the trip type does not restrict the mode.
            String applyTimeType = busiTripType.getString("applytimetype");
            String[] applyTimeTypeList = applyTimeType.split(",");
            List<String> applyTimeTypes = Arrays.stream(applyTimeTypeList).filter(str->!str.trim().isEmpty()).collect(Collectors.toList());
            StringBuilder typeStr = new StringBuilder();
            if (!applyTimeTypes.contains(travelMode) && CollectionUtils.isNotEmpty(applyTimeTypes)) {
                for (String timeType : applyTimeTypes) {
                    String description = ApplicationTypeEnum.getEnumByKey(timeType).getDescription();
                    // The trailing separator is cut off below, so two codes read as "X、Y".
                    typeStr.append(description).append("、");
                }
                String errorMsg = ResManager.loadKDString("出差时间请按%1$s的方式申请。", "BillCommonCheckHelper_41",
                        "wtc-wtbs-business", typeStr.substring(0, typeStr.length() - 1));
                msg.add(errorMsg);
                success = false;
            }
            if (!success) {
                return BillResponse.error(null, msg);
            }
            // The unit-multiple check runs only once the mode check has passed.
            BillResponse billResponse = checkUnitTime(applyTime);
            if (!billResponse.isSuccess()) {
                return BillResponse.error(null, billResponse.getMessage());
            }
        }
        return BillResponse.success();
    }

    /**
     * Uses the first base setting for the entry's range and type; if there is none, the check
     * passes. When isapplyspan is on and the span is nonzero, the duration must be an exact
     * multiple of the span. For example, a span of 0.5 accepts 1.5 but rejects 1.2, which leaves a
     * remainder of 0.2.
     */
    private BillResponse checkUnitTime(BigDecimal applyTime) {
        boolean success = true;
        List<String> msg = new ArrayList<>(4);

        // 获取出差的开始时间
        Date startDate = this.dyObject.getDate(this.checkEnum.getStartDate());

        // 获取出差的结束时间
        Date endDate = this.dyObject.getDate(this.checkEnum.getEndDate());

        startDate = this.getDate(startDate);
        endDate = this.getDate(endDate);

        // 获取单据类型
        long type = this.dyObject.getLong(this.checkEnum.getType() + ".id");

        Map<Date, DynamicObject> baseSetDyMap =
                this.billAutoOperator.getBaseSetDy(this.attfileBo, startDate, endDate, type);
        if (baseSetDyMap == null || baseSetDyMap.isEmpty()) {
            // 为空直接返回
            return BillResponse.success();
        }

        // 获取baseSetDy(第一条)
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();
        // 单位
        String unit = baseSetDy.getString("unit");
        // 是否启用
        boolean isApplySpan = baseSetDy.getBoolean("isapplyspan");
        if (isApplySpan) {
            BigDecimal applySpan = baseSetDy.getBigDecimal("applyspan");
            String timeWithUnit;
            // The day label is chosen when the unit matches TimeTypeEnum.DAY; every other unit is
            // shown as hours.
            if (StringUtils.equals(unit, TimeTypeEnum.DAY.getCode())) {
                timeWithUnit =
                        String.format(Locale.ROOT,
                                ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtbs-business"),
                                applySpan);
            } else {
                timeWithUnit =
                        String.format(Locale.ROOT,
                                ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtbs-business"),
                                applySpan);
            }
            // A null or zero span skips the check, which also avoids dividing by zero in
            // remainder.
            if (applySpan != null && applySpan.compareTo(BigDecimal.ZERO) != 0) {
                if (applyTime.remainder(applySpan).compareTo(BigDecimal.ZERO) != 0) {
                    String errorMsg = ResManager.loadKDString("出差申请时长不符合单位时长%1$s的整数倍。", "BillCommonCheckHelper_42",
                            "wtc-wtbs-business", timeWithUnit);
                    msg.add(errorMsg);
                    success = false;
                }
            }

        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    /**
     * 校验申请时长是否超出最大申请时长
     *
     * @param applyTime 申请时长
     * @return 校验结果
     */
    private BillResponse checkMaxApplyTime(BigDecimal applyTime) {
        if (!this.init) {
            // 未初始化则不校验
            return BillResponse.success();
        }
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        // 获取出差的开始时间
        Date startDate = this.dyObject.getDate(this.checkEnum.getStartDate());

        // 获取出差的结束时间
        Date endDate = this.dyObject.getDate(this.checkEnum.getEndDate());

        startDate = this.getDate(startDate);
        endDate = this.getDate(endDate);

        // 获取单据类型
        long type = this.dyObject.getLong(this.checkEnum.getType() + ".id");

        Map<Date, DynamicObject> baseSetDyMap =
                this.billAutoOperator.getBaseSetDy(this.attfileBo, startDate, endDate, type);
        if (baseSetDyMap == null || baseSetDyMap.isEmpty()) {
            // 为空直接返回
            return BillResponse.success();
        }
        // Only the first base setting in the map is used.
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();
        // 最大申请时长
        BigDecimal maxApplyTime = baseSetDy.getBigDecimal("travelmaxnumber");
        // Both values are rounded to two places before comparison. With a maximum of 3 days, 3.004
        // rounds to 3.00 and passes, while 3.005 rounds to 3.01 and fails.
        maxApplyTime = maxApplyTime.setScale(2, RoundingMode.HALF_UP);
        // 为0为不启用， 直接返回
        if (BigDecimal.ZERO.compareTo(maxApplyTime) >= 0) {
            LOG.info("tp：travelmaxnumber={}", maxApplyTime);
            return BillResponse.success();
        }
        // 单位
        String unit = baseSetDy.getString(this.checkEnum.getApplyBillBaseSetEnum().getUnit());
        applyTime = applyTime.setScale(2, RoundingMode.HALF_UP);
        if (applyTime.compareTo(maxApplyTime) > 0) {
            // Trailing zeros are stripped for display, so 3.00 shows as "3".
            String maxApplyTimeStr = maxApplyTime.stripTrailingZeros().toPlainString();
            String timeWithUnit;
            // Here the unit code "A" selects days; any other code is shown as hours.
            if (StringUtils.equals(unit, "A")) {
                timeWithUnit =
                        String.format(Locale.ROOT,
                                ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtbs-business"),
                                maxApplyTimeStr);
            } else {
                timeWithUnit =
                        String.format(Locale.ROOT,
                                ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtbs-business"),
                                maxApplyTimeStr);
            }
            String errorMsg = String.format(
                    ResManager.loadKDString("申请时长不可超过%1$s。", "BillCommonCheckHelper_39", "wtc-wtbs-business"), timeWithUnit);
            msg.add(errorMsg);
            success = false;
        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        // Set only when a positive maximum exists and the duration stays within it.
        this.checkBaseSetSuccess = true;
        return BillResponse.success();
    }

    /**
     * 生成提交申请时长
     */
    @Override
    public BillApplyTimeResult generateApplyTime() {

        // Replaced by whichever branch below runs.
        BillApplyTimeResult res = new BillApplyTimeResult();
        // 开始和结束类型
        String startMethod = this.dyObject.getString(this.checkEnum.getStartMethod());
        String endMethod = this.dyObject.getString(this.checkEnum.getEndMethod());
        // 日期
        Date startDate = new Date(this.dyObject.getDate(this.checkEnum.getStartDate()).getTime());
        Date endDate = new Date(this.dyObject.getDate(this.checkEnum.getEndDate()).getTime());
        this.dyObject.getLong(this.checkEnum.getType() + ".id");

        // Stays null until the base setting's unit is applied after the branches.
        String unit = null;
        BigDecimal sumHour = BigDecimal.ZERO;
        BigDecimal sumDay = BigDecimal.ZERO;

        // 获取班次
        List<Tuple<DutyShift, Shift>> dutyShiftsRange =
                this.billAutoOperator.getDutyShiftsRange(this.attfileBo, startDate, endDate);
        DynamicObject baseSetDyn = this.getBustripBaseSetDy();
        // 自定义时段
        if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            Date ownDate = this.dyObject.getDate(this.checkEnum.getOwndate());
            if (ownDate != null) {
                res = this.generateBustripApplyTime(dutyShiftsRange, ownDate, baseSetDyn);
            } else {
                res = this.generateBustripApplyTime(dutyShiftsRange, startDate, baseSetDyn);
            }
        } else {
            BillApplyTimeResult startDateCalResult = new BillApplyTimeResult();
            BillApplyTimeResult endDateCalResult = new BillApplyTimeResult();
            // 计算开始
            Date ownDate = this.billAutoOperator.isUseStartOrEnd() ? startDate : endDate;
            // 开始
            if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                startDateCalResult = this.calHalfDayHours(dutyShiftsRange, startDate, baseSetDyn, false, false);
            }
            // 结束
            if (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                endDateCalResult = this.calHalfDayHours(dutyShiftsRange, endDate, baseSetDyn, true, false);
            }
            Date wholeDayStart;
            // Decides whether the start day belongs to the whole-day span or was already counted
            // as a half day.
            if (beginDayIsHoleDay(startMethod, endMethod, startDate, endDate)) {// 判断是否是整天
                // 开始一整天
                wholeDayStart = startDate;
            } else {
                // 开始半天
                wholeDayStart = DateUtils.addDays(startDate, 1);
            }
            Date wholeDayEnd;
            // Ends that are half-down or full-day keep the end date inside the whole-day span.
            // Otherwise the span stops a day earlier. For example, if the start day counts as
            // whole, a trip from the 10th (DAY) to the 12th (HALF_UP) gives whole days 10–11 plus
            // a half day on the 12th.
            if (StringUtils.equalsAny(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value,
                WtcTimeRangeBtnTypeEnum.DAY.value)) {
                wholeDayEnd = endDate;
            } else {
                wholeDayEnd = DateUtils.addDays(endDate, -1);
            }

            // 整天
            BillApplyTimeResult middleCalResult = calWholeDayHours(dutyShiftsRange, wholeDayStart, wholeDayEnd,
                baseSetDyn, false);
            // 合并
            sumDay = startDateCalResult.getValDay().add(middleCalResult.getValDay()).add(endDateCalResult.getValDay());
            sumHour = startDateCalResult.getValHour().add(middleCalResult.getValHour())
                .add(endDateCalResult.getValHour());
            res = new BillApplyTimeResult(unit, sumHour, sumDay);
        }
        // 转换单位
        unit = baseSetDyn.getString(this.checkEnum.getApplyBillBaseSetEnum().getUnit());
        res.setUnit(unit);

        // 处理单据填写时长插件
        WTCPluginProxy<TpApplyTimeCalculateExtPlugin> plugin = WTCPluginProxyFactory
                .create(TpApplyTimeCalculateExtPlugin.class, TpApplyTimeCalculateExtPlugin.class.getName());
        // Without a registered plugin, the computed result is returned as it is.
        if (!plugin.hasPlugin()) {
            return res;
        }
        // 组装班次数据(最原始的数据)
        Map<LocalDate, ShiftDto> shiftDtoMap = Maps.newHashMapWithExpectedSize(dutyShiftsRange.size());
        for (Tuple<DutyShift, Shift> truple : dutyShiftsRange) {
            LocalDate dutyDate = WTCDateUtils.toLocalDate(truple.item1.getRosterDate());
            ShiftDto shiftDto = ShiftConvertUtils.convertShift(truple.item2);
            shiftDtoMap.put(dutyDate, shiftDto);
        }
        // 传递参数值
        Long attfileBo = this.getAttfileBo();
        // The plugin gets the current hour and day values along with the entry and shifts. Its
        // result is read back from the event after invokeReplace.
        TpApplyTimeCalculateResult calResult = new TpApplyTimeCalculateResult(res.getValHour(), res.getValDay());
        TpApplyTimeCalculateEvent event = new TpApplyTimeCalculateEvent(attfileBo, this.dyObject, shiftDtoMap, calResult);
        // 调用用户插件的方法
        plugin.invokeReplace(service -> service.onCalculateApplyTime(event));
        TpApplyTimeCalculateResult result = event.getResult();
        // 结果数据
        res = new BillApplyTimeResult(res.getUnit(), result.getValHour(), result.getValDay());
        return res;
    }
    /**
     * Builds a TpAutoOperator from init info with id 0 and no entries, authorized through the
     * attfilebasef7 field. It reads every rule for the file and keeps those with datastatus "1".
     * Each calculation row then maps its type id to its attendance policy id, and rows without a
     * policy are skipped. If two rules cover the same type, the rule read later decides.
     */
    public Map<Long , Long> getTypeRegulation(Long attFileBoId, String appId){
        UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(0L, attFileBoId, Collections.emptyList());
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileF7AuthAppId(appId);
        attr.setAttFileF7AuthEntity(this.attFileF7AuthEntity);
        attr.setAttFileAuthField("attfilebasef7");
        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), attr);
        TpAutoOperator tpAutoOperator = new TpAutoOperator(billInfoContext);
        List<DynamicObject> allRule = tpAutoOperator.getAllRule(attFileBoId);
        Map<Long, Long> resultMap  = new HashMap<>(16);
        // Returns a new, empty mutable map when the file has no rules.
        if (allRule.isEmpty()){
            return resultMap;
        }
        // 取启用状态的
        allRule = allRule.stream().filter(rule -> "1".equals(rule.getString("datastatus"))).collect(Collectors.toList());
        UnifyBillEnum applyBillInfoEnum = UnifyBillEnum.TP;
        UnifyRuleCalEntryEnum unifyRuleCalEntryEnum = applyBillInfoEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum();

        for (DynamicObject ruleDy : allRule) {
            DynamicObjectCollection entryEntity = ruleDy.getDynamicObjectCollection(applyBillInfoEnum.getUnifyPlanEnum().getRuleEnum().getCalEntry());
            for (DynamicObject entryRow : entryEntity) {
                DynamicObject type = entryRow.getDynamicObject(unifyRuleCalEntryEnum.getType());
                DynamicObject regulation = entryRow.getDynamicObject(unifyRuleCalEntryEnum.getAttPolicy());
                if (Objects.nonNull(regulation)){
                    // put replaces any earlier policy for the same type id.
                    resultMap.put((Long) type.getPkValue(),(Long)regulation.getPkValue());
                }
            }
        }
        return resultMap;
    }

    /**
     * Adds nothing to the parent's advance-and-after check.
     */
    @Override
    public BillResponse checkAdviceAndAfter() {
        return super.checkAdviceAndAfter();
    }
    /**
     * Turns a base-setting unit code and a count into a localized phrase of natural days, months,
     * attendance periods or working days. An unrecognized code gives an empty string.
     */
    private static String buildUnitInfoByBaseSet(Integer failCheckAdvanceAfterNum, String failCheckAdvanceAfterUnit) {
        String info = "";
        if (BaseSetUnitTypeEnum.DAY.getCode().equals(failCheckAdvanceAfterUnit)){
            info =ResManager.loadKDString("{0}个自然日", "BustripEntityCheckService_3", "wtc-wtbs-business",failCheckAdvanceAfterNum);
        }else if (BaseSetUnitTypeEnum.MONTH.getCode().equals(failCheckAdvanceAfterUnit)){
            info =ResManager.loadKDString("{0}个月", "BustripEntityCheckService_4", "wtc-wtbs-business",failCheckAdvanceAfterNum);
        }else if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(failCheckAdvanceAfterUnit)){
            info =ResManager.loadKDString("{0}个考勤期间", "BustripEntityCheckService_5", "wtc-wtbs-business",failCheckAdvanceAfterNum);
        }else if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(failCheckAdvanceAfterUnit)){
            info =ResManager.loadKDString("{0}个工作日", "BustripEntityCheckService_6", "wtc-wtbs-business",failCheckAdvanceAfterNum);
        }
        return info;
    }
    /**
     * Setting this to true makes checkApplyTime skip both the application-mode check and the
     * unit-multiple check.
     */
    public void setFlagByBusTrip(boolean flagByBusTrip) {
        isFlagByBusTrip = flagByBusTrip;
    }


}
