/*
 * Base for auto operators. matchDutyDate is routed to UnifyEntryDutyDateAutoService, which calls
 * superMatchDutyDate to run the inherited matching first and then rebuilds the duty infos day by
 * day. Without superMatchDutyDate that service would call back into this override and loop.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore.extend;

import kd.wtc.wtbs.business.web.applybill.matchcore.entry.extend.UnifyEntryDutyDateAutoService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * @description 按查询区间逐天匹配排班日期的单据操作
 */
public abstract class WtcAbstractUnityBillAutoOperator extends WtcAbstractUnityBillOperator {
    public WtcAbstractUnityBillAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext);
    }

    @Override
    public void matchDutyDate() {
        UnifyEntryDutyDateAutoService service = new UnifyEntryDutyDateAutoService(this);
        service.startMatch();
    }

    public void superMatchDutyDate() {
        super.matchDutyDate();
    }
}
