/*
 * Turns off duty-date matching for cross-shift bills: the empty matchProcess leaves each entry's
 * duty infos as they already are.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry.extend;

import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyDateService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

public class UnifyEntryDutyDateCrossShiftService extends UnifyEntryDutyDateService {
    public UnifyEntryDutyDateCrossShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        //不做排班日期匹配
    }
}
