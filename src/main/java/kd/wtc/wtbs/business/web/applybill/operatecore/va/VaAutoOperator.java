/*
 * Auto operator for VA bills that also picks the date used to choose a version. The instance
 * method reads the start method and the start, end and own dates from the entity, using the field
 * names in checkEnum. It then passes them, with isUseStartOrEnd(), to the static method. When the
 * start date is null it returns today's date instead.
 */
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import java.time.LocalDate;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class VaAutoOperator extends WtcAbstractUnityBillAutoOperator {

    public VaAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext);
    }

    @Override
    public UnifyBillEnum getUnifyBillEnum() {
        return UnifyBillEnum.VA;
    }

    public Date getUseVersionDate(DynamicObject dataEntity, ApplyBillCheckEnum checkEnum) {
        String startMethod = dataEntity.getString(checkEnum.getStartMethod());
        Date startDate = dataEntity.getDate(checkEnum.getStartDate());
        Date endDate = dataEntity.getDate(checkEnum.getEndDate());
        Date ownDate = dataEntity.getDate(checkEnum.getOwndate());
        if (startDate == null) {
            return WTCDateUtils.toDate(LocalDate.now());
        }
        return getUseVersionDate(startMethod, startDate, endDate, ownDate, isUseStartOrEnd());
    }

    public static Date getUseVersionDate(String startMethod, Date startDate, Date endDate, Date ownDate, boolean useStartOrEnd) {
        // Half-up, half-down and whole-day methods use the start date when useStartOrEnd is true
        // and the end date otherwise. Any other method, null included, uses the own date. Each
        // result is a new Date holding the chosen time.
        if (StringUtils.equalsAny(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            if (useStartOrEnd) {
                return new Date(startDate.getTime());
            } else {
                return new Date(endDate.getTime());
            }
        }else {
            return new Date(ownDate.getTime());
        }
    }
}
