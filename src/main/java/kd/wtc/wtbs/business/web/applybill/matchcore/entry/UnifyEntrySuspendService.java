/*
 * Records for each day of each bill entry whether the attendance file version's attend status
 * differs from the stop code, and exposes those flags as date-to-Boolean maps. matchProcess reads
 * only the file version already attached to each duty info, so versions must be present before it
 * runs. A day without a version gets false. The two getResult overloads find an entry by
 * attendance file and exact query window, or by bill id and entry index, and return an empty map
 * when nothing matches. The time taken for the whole pass is logged.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyEntrySuspendService extends AbstractUnifyEntryService<Map<Date, Boolean>> {

    private final static Log LOG = LogFactory.getLog(UnifyEntrySuspendService.class);

    public UnifyEntrySuspendService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    /**
     * 此处是为了获取挂起/停止的考勤状态。
     */
    @Override
    protected void matchProcess() {
        // The timing covers the whole pass over every bill result and entry, and it is logged once
        // at the end.
        long costStart = System.currentTimeMillis();
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                this.setSuspendToDutyInfo(billServiceEntryResult);
            }
        }
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyEntrySuspendService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, costEnd-costStart);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchSuspendInfo;
    }

    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // Null bounds give an empty map. Otherwise the match needs both query times to be equal to
        // the millisecond.
        if (dutyDateQueryStartTime == null || dutyDateQueryEndTime == null) {
            return Collections.emptyMap();
        }
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId != serviceResult.getAttFileBoId()) {
                continue;
            }
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                if (billServiceEntryResult.getDutyDateQueryStartTime().getTime() == dutyDateQueryStartTime.getTime()
                        && billServiceEntryResult.getDutyDateQueryEndTime().getTime() == dutyDateQueryEndTime.getTime()) {
                    // Once matchProcess has run, every day holds a non-null flag. The map keeps
                    // duty-info order, and for a repeated date the later flag wins.
                    return billServiceEntryResult.getDutyInfos().stream()
                            .collect(LinkedHashMap::new
                                    , (m, v) -> m.put(v.getDutyDate(), v.getCheckSuspendResult())
                                    , HashMap::putAll);
                }
            }
        }
        return Collections.emptyMap();
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            if (serviceResult.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                if (billServiceEntryResult.getEntryIndex() == entryIndex) {
                    // The first bill result with this id and its first entry with this index
                    // decide the result. Otherwise an empty map is returned.
                    return billServiceEntryResult.getDutyInfos().stream()
                            .collect(LinkedHashMap::new
                                    , (m, v) -> m.put(v.getDutyDate(), v.getCheckSuspendResult())
                                    , HashMap::putAll);
                }
            }
        }
        return Collections.emptyMap();
    }

    /**
     * 将挂起/停止的判断结果赋值给每天的信息中，没有考勤档案版本时为false
     *
     * @param billServiceEntryResult 分录匹配结果
     */
    private void setSuspendToDutyInfo(UnifyBillEntryResult billServiceEntryResult) {
        for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
            DynamicObject attFileVersion = dutyInfo.getAttFileVersion();
            // A missing version yields false, which is the same flag a stopped status gives. Each
            // such day is logged separately.
            if (attFileVersion == null) {
                dutyInfo.setCheckSuspendResult(Boolean.FALSE);
                LOG.info("UnifyEntrySuspendService_setSuspendToDutyInfo attFileVersion == null");
                continue;
            }
            dutyInfo.setCheckSuspendResult(this.ifSuspend(attFileVersion));
        }

    }

    /**
     * 判断当前考勤档案的考勤状态
     *
     * @param attFileVersion 考勤档案版本信息
     * @return true-考勤状态不是停止, false-考勤状态为停止
     */
    private boolean ifSuspend(DynamicObject attFileVersion) {
        // The result is true for any status value other than the stop code and false only when it
        // equals that code, so it flags "not stopped" rather than "suspended".
        String attStatus = attFileVersion.getString("atttag.attendstatus");
        return !HRStringUtils.equals(attStatus, AttStatusEnum.ATT_STOP.getCode());
    }


}
