/*
 * Copies, for each day of each bill entry, the matching roster pair from the entry's stored shift
 * range into that day's duty info. matchProcess streams getDutyShiftRange() directly, so the range
 * must already be filled on every entry before this step runs. The two getResult overloads then
 * turn an entry's duty infos into a date-to-shift map. The entry is located by attendance file and
 * exact query window, or by bill id and entry index, with an empty map when nothing matches.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 统一匹配操作——排班关系服务匹配
 */
public class UnifyEntryShiftService extends AbstractUnifyEntryService<Map<Date, Shift>> {
    private final static Log LOG = LogFactory.getLog(UnifyEntryShiftService.class);

    public UnifyEntryShiftService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        // Every entry of every bill result is visited, and each one is updated in place, with no
        // return value.
        for (UnifyBillResult unifyBillResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult unifyBillEntryResult : unifyBillResult.getEntryResultList()) {
                setShiftToDutyInfo(unifyBillEntryResult);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchShift;
    }

    @Override
    protected Map<Date, Shift> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // A null bound returns an empty map before any search. Otherwise the match needs both
        // query times to be equal to the millisecond.
        if (dutyDateQueryStartTime == null || dutyDateQueryEndTime == null) {
            return Collections.emptyMap();
        }
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId != billServiceResult.getAttFileBoId()) {
                continue;
            }
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                if (billServiceEntryResult.getDutyDateQueryStartTime().getTime() == dutyDateQueryStartTime.getTime()
                        && billServiceEntryResult.getDutyDateQueryEndTime().getTime() == dutyDateQueryEndTime.getTime()) {
                    // The LinkedHashMap keeps duty-info order. If two duty infos share a date, the
                    // later shift replaces the earlier one but stays at the first position. A day
                    // whose shift was never set maps to whatever that info holds.
                    return billServiceEntryResult.getDutyInfos().stream()
                            .collect(LinkedHashMap::new
                                    , (m, v) -> m.put(v.getDutyDate(), v.getShift())
                                    , HashMap::putAll);
                }
            }
        }
        return Collections.emptyMap();
    }

    @Override
    protected Map<Date, Shift> getResult(long billId, int entryIndex) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (billServiceResult.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                if (billServiceEntryResult.getEntryIndex() == entryIndex) {
                    // The first bill result with this id is used, and within it the first entry
                    // with this index, so duplicates further on are never reached.
                    return billServiceEntryResult.getDutyInfos().stream()
                            .collect(LinkedHashMap::new
                                    , (m, v) -> m.put(v.getDutyDate(), v.getShift())
                                    , HashMap::putAll);
                }
            }
        }
        return Collections.emptyMap();
    }

    /**
     * 将班次范围中与每天日期匹配的排班班次赋值给每天的信息中
     *
     * @param billServiceEntryResult 分录匹配结果
     */
    private static void setShiftToDutyInfo(UnifyBillEntryResult billServiceEntryResult) {
        List<Tuple<DutyShift, Shift>> dutyShiftRange = billServiceEntryResult.getDutyShiftRange();
        for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
            Date dutyDate = dutyInfo.getDutyDate();
            // All range pairs whose roster date the date utility judges equal to this duty date
            // are collected, although only one is used below.
            List<Tuple<DutyShift, Shift>> collect = dutyShiftRange.stream()
                    .filter(item -> WTCDateUtils.compareDateWithDayTime(dutyDate, item.item1.getRosterDate()))
                    .collect(Collectors.toList());
            // Only the first match is applied, which is the earliest date in range order. With no
            // match, the duty info keeps its existing duty shift and shift untouched.
            if (collect.size() > 0) {
                Tuple<DutyShift, Shift> shiftDate = collect.get(0);
                dutyInfo.setDutyShift(shiftDate.item1);
                dutyInfo.setShift(shiftDate.item2);
            }
        }
    }

}
