/*
 * Names each matching step of unified bill checking as a constant, with lowercase names kept
 * exactly as written. Declaration order runs from init to matchNeedReason, but the enum itself
 * enforces no call order.
 */
package kd.wtc.wtbs.common.enums.bill;

/**
 * 单据统一校验的各匹配步骤。
 */
public enum UnifyCallChainEnum {
    init,
    matchAttFileAuth,
    matchAttFileAuthDy,
    matchAttFileAllVersion,
    matchAllPlan,
    matchAllRule,
    matchAllType,
    matchDutyShiftsRange,
    matchEachDateWithNoShift,
    matchDutyDate,
    matchShift,
    matchPlanInfo,
    matchRuleInfo,
    matchRuleCalInfo,
    matchAttFileVersion,
    matchBaseSetInfo,
    matchChangeSetInfo,
    matchFrozenInfo,
    matchSuspendInfo,
    matchAdvanceAndAfter,
    matchDutyAuth,
    matchAttachmentInfo,
    matchNeedReason
}
