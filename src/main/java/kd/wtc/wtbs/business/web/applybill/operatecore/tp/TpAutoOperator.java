/*
 * Auto operator for TP bills: it names UnifyBillEnum.TP and takes its day-by-day duty-date
 * matching from WtcAbstractUnityBillAutoOperator.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore.tp;

import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

public class TpAutoOperator extends WtcAbstractUnityBillAutoOperator {

    public TpAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext);
    }

    @Override
    public UnifyBillEnum getUnifyBillEnum() {
        return UnifyBillEnum.TP;
    }

}
