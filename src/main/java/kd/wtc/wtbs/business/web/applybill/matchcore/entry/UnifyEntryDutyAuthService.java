/*
 * Flags each duty date of every bill entry as inside or outside the user's permission, and answers
 * queries with a duty date to Boolean map. matchProcess reads the attendance file version already
 * stored on each duty info, as set by UnifyEntryAttFileVersionService. A bill whose
 * getCheckHaveAuth is false gets FALSE for all its dates without any per-day check. The getResult
 * overloads read the stored flags back through UnifyBillCommonHelper.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * description: 联动判断单据中的档案版本是否在权限范围内
 */
public class UnifyEntryDutyAuthService extends AbstractUnifyEntryService<Map<Date, Boolean>> {
    private static final Log LOG = LogFactory.getLog(UnifyEntryDutyAuthService.class);

    public UnifyEntryDutyAuthService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        // Start and end times are taken only to log how long the whole pass took.
        long costStart = System.currentTimeMillis();
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            Boolean checkHaveAuth = billServiceResult.getCheckHaveAuth();
            // A bill that fails the overall permission check skips the per-day comparison, and
            // every duty date on it becomes FALSE.
            if (!checkHaveAuth) {
                setFalseToDutyAuth(billServiceResult);
                continue;
            }
            List<DynamicObject> allAttFileVersionWithPerm = billServiceResult.getAllAttFileVersionWithPerm();
            // Only the ids of permitted versions are kept. Membership of a day's version id in
            // this set decides that day's flag.
            Set<Long> hasAuthSet = allAttFileVersionWithPerm.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
            //设置权限
            setDutyAuthToDutyInfo(billServiceResult, hasAuthSet);
        }
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyEntryDutyAuthService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}", costStart, costEnd, costEnd - costStart);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyAuth;
    }

    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // If either bound is missing, no lookup happens and an immutable empty map is returned.
        if(dutyDateQueryStartTime == null || dutyDateQueryEndTime == null){
            return Collections.emptyMap();
        }
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime,
                null, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            // Insertion order follows the helper's duty infos, and a repeated date keeps the last
            // flag put.
            return matchResult.stream().collect(LinkedHashMap::new, (m1,v1)->{
                Boolean b = m1.put(v1.getDutyDate(), v1.getDutyAuthCheckResult());
            }, HashMap::putAll);
        }
        return Collections.emptyMap();
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            return matchResult.stream().collect(LinkedHashMap::new, (m1,v1)->{
                Boolean b = m1.put(v1.getDutyDate(), v1.getDutyAuthCheckResult());
            }, HashMap::putAll);
        }
        return Collections.emptyMap();
    }

    /**
     * Writes FALSE onto every duty info of every entry of the bill.
     */
    private static void setFalseToDutyAuth(UnifyBillResult billServiceResult) {
        for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
            for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
                dutyInfo.setDutyAuthCheckResult(Boolean.FALSE);
            }
        }
    }

    private static void setDutyAuthToDutyInfo(UnifyBillResult billServiceResult, Set<Long> hasAuthSet) {
        for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
            for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
                DynamicObject attFileVersion = dutyInfo.getAttFileVersion();
                // A day with no matched version counts as unauthorized. For example, a version
                // with id 5 yields TRUE only if 5 is in hasAuthSet.
                dutyInfo.setDutyAuthCheckResult(attFileVersion != null && hasAuthSet.contains(attFileVersion.getLong("id")));
            }
        }
    }
}
