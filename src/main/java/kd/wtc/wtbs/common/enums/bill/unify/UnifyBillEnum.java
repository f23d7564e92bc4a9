/*
 * Ties each unified bill kind to the enums that unified checking needs: its plan enum, the
 * attendance-file schedule for that plan, the rule-engine scene and the bill type. From the plan
 * enum a caller can walk through the getters to the rule, the rule's calculation entry, and then
 * the base-setting and change-setting enums. The display name is localised on each read.
 */
package kd.wtc.wtbs.common.enums.bill.unify;

import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;

/**
 * 走单据统一校验的单据：加班、出差、休假。每种单据带其方案、档案方案排班、规则引擎场景与单据类型。
 */
public enum UnifyBillEnum {

    /**
     * The arguments in each constant must all be of the same kind; pairing OT with a TP plan, for
     * example, would send its checks to the trip entities.
     */
    OT(UnifyPlanEnum.OT, AttFileScheduleEnum.OTPLAN, PlanSceneEnum.OT, BillTypeEnum.OVERTIMEBILL,
            new MultiLangEnumBridge("加班", "UnifyBillEnum_0", "wtc-wtbs-common")),
    TP(UnifyPlanEnum.TP, AttFileScheduleEnum.TPPLAN, PlanSceneEnum.TP, BillTypeEnum.EVECTIONBILL,
            new MultiLangEnumBridge("出差", "UnifyBillEnum_1", "wtc-wtbs-common")),
    VA(UnifyPlanEnum.VA, AttFileScheduleEnum.VAPLAN, PlanSceneEnum.VA, BillTypeEnum.VACATIONBILL,
            new MultiLangEnumBridge("休假", "UnifyBillEnum_2", "wtc-wtbs-common"));

    private final UnifyPlanEnum unifyPlanEnum;
    private final AttFileScheduleEnum attFileScheduleEnum;
    private final PlanSceneEnum planSceneEnum;
    private final BillTypeEnum billTypeEnum;
    /**
     * Kept separate from BillTypeEnum's name, so the two display texts use their own resource
     * keys.
     */
    private final MultiLangEnumBridge description;

    UnifyBillEnum(UnifyPlanEnum unifyPlanEnum, AttFileScheduleEnum attFileScheduleEnum, PlanSceneEnum planSceneEnum,
                  BillTypeEnum billTypeEnum, MultiLangEnumBridge description) {
        this.unifyPlanEnum = unifyPlanEnum;
        this.attFileScheduleEnum = attFileScheduleEnum;
        this.planSceneEnum = planSceneEnum;
        this.billTypeEnum = billTypeEnum;
        this.description = description;
    }

    public UnifyPlanEnum getUnifyPlanEnum() {
        return unifyPlanEnum;
    }

    public AttFileScheduleEnum getAttFileScheduleEnum() {
        return attFileScheduleEnum;
    }

    public PlanSceneEnum getPlanSceneEnum() {
        return planSceneEnum;
    }

    public BillTypeEnum getBillTypeEnum() {
        return billTypeEnum;
    }

    /**
     * Loads the localised text on each call.
     */
    public String getDescriptionStr() {
        return description.loadKDString();
    }
}
