/*
 * Replaces duty-date matching for auto operators. It first runs the operator's inherited matching
 * through superMatchDutyDate, then removes the matchDutyDate entry from the context's invoke
 * status. Every entry whose start method is not "3" then has its duty infos rebuilt as one record
 * per calendar day across its query range. Each rebuilt entry has its error cleared, is flagged as
 * having a correct duty, and each of its days is stamped with one main duty date. That date is the
 * first day when the check service reports start, otherwise the last day.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry.extend;

import java.util.Date;
import java.util.List;

import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyDateService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @description 判断单据日期是否属于排班且日期可选
 */
public class UnifyEntryDutyDateAutoService extends UnifyEntryDutyDateService {
    public UnifyEntryDutyDateAutoService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    public WtcAbstractUnityBillAutoOperator getOperator() {
        return (WtcAbstractUnityBillAutoOperator) super.getOperator();
    }

    @Override
    protected void matchProcess() {
        // True makes the first day of the range the main duty date; false makes it the last day.
        boolean startOrEnd = BillEntityCheckService.getCheckStartOrEnd();
        //此处调用原系统的匹配排班方式
        this.getOperator().superMatchDutyDate();
        // This runs only after the inherited matching has finished, so the entry it removes is the
        // one that run produced.
        this.getBillInfoContext().getInvokeStatusInfo().remove(UnifyCallChainEnum.matchDutyDate);
        for (UnifyBillResult serviceResult : this.getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                UnifyBillExpandInfo expandInfo = (UnifyBillExpandInfo) billServiceEntryResult.getExpandInfo();
                String startMethod = expandInfo.getStartMethod();

                // Entries with start method "3" keep the duty infos and error that the inherited
                // matching gave them.
                if (StringUtils.equals(startMethod, "3")) {
                    continue;
                }
                //非自定义方式时，按查询区间逐天生成排班信息
                billServiceEntryResult.getDutyInfos().clear();
                billServiceEntryResult.setBillDutyDateErrorEnum(null);
                // Both ends are cut to the start of their day so the loop counts whole days. For
                // example, a query from 2nd 15:00 to 4th 09:00 becomes 2nd 00:00 to 4th 00:00 and
                // gives three records.
                Date startTime = WTCDateUtils.getDayStartTime(billServiceEntryResult.getDutyDateQueryStartTime());
                Date endTime = WTCDateUtils.getDayStartTime(billServiceEntryResult.getDutyDateQueryEndTime());
                List<UnifyBillDutyInfoResult> dutyInfos = Lists.newArrayListWithExpectedSize(10);
                // The range includes both ends. If the end day is before the start day, nothing is
                // added, the list stays empty and the main date stays null.
                while (startTime.getTime() <= endTime.getTime()) {
                    dutyInfos.add(new UnifyBillDutyInfoResult(startTime));
                    //增加一天
                    startTime = HRDateTimeUtils.addDay(startTime, 1L);
                }
                billServiceEntryResult.setDutyInfos(dutyInfos);
                // This is set to TRUE even when the list is empty.
                billServiceEntryResult.setHaveCorrectDuty(Boolean.TRUE);
                Date mainDate = null;
                if (WTCCollections.isNotEmpty(dutyInfos)) {
                    if (startOrEnd && dutyInfos.get(0) != null) {
                        mainDate = dutyInfos.get(0).getDutyDate();
                    } else {
                        // With three days the index is 2. With one day it is 0, so start and end
                        // pick the same record.
                        int lastIndex = dutyInfos.size() > 1 ? dutyInfos.size() - 1 : 0;
                        if (dutyInfos.get(lastIndex) != null) {
                            mainDate = dutyInfos.get(lastIndex).getDutyDate();
                        }
                    }

                }

                // Every day of the entry gets the same main date, or null when the list is empty.
                for (UnifyBillDutyInfoResult dutyInfo : dutyInfos) {
                    dutyInfo.setEntryMainDutyDate(mainDate);
                }
            }
        }
    }
}
