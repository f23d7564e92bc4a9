/*
 * Gives each duty date of every bill entry the one attendance file version that falls within that
 * calendar day, then answers queries with a duty date to version map. matchProcess walks every
 * bill result in the shared bill info context and, for each entry, filters the bill's already
 * loaded versions one day at a time. The two getResult overloads read the versions stored on the
 * duty infos back through UnifyBillCommonHelper, either by file id and time window or by bill id
 * and entry index. An overlap of versions on a single day aborts matching with a KDBizException.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * description: 用于将考勤档案分到每天
 */
public class UnifyEntryAttFileVersionService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {
    private static final Log LOG = LogFactory.getLog(UnifyEntryAttFileVersionService.class);

    public UnifyEntryAttFileVersionService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            List<DynamicObject> allAttFileVersion = billResult.getAllAttFileVersion();
            for (UnifyBillEntryResult unifyBillEntryResult : billResult.getEntryResultList()) {
                // All entries of one bill are filtered against that bill's own version list, never
                // against versions of another bill.
                setAttFileVersion(unifyBillEntryResult, allAttFileVersion);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttFileVersion;
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime,
                null, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            // The LinkedHashMap keeps dates in the order of the helper's duty infos, and a
            // repeated duty date keeps the last version put. The HashMap::putAll combiner runs
            // only for parallel streams.
            return matchResult.stream().collect(LinkedHashMap::new, (m1, v1) -> {
                DynamicObject object = m1.put(v1.getDutyDate(), v1.getAttFileVersion());
            }, HashMap::putAll);
        }
        // A null result from the helper becomes an immutable empty map, so callers never receive
        // null.
        return Collections.emptyMap();
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        // Same map shape as the time-window overload, keyed by the duty dates of the one entry
        // found by bill id and index.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        if (matchResult != null) {
            return matchResult.stream().collect(LinkedHashMap::new, (m1, v1) -> {
                DynamicObject object = m1.put(v1.getDutyDate(), v1.getAttFileVersion());
            }, HashMap::putAll);
        }
        return Collections.emptyMap();
    }

    private void setAttFileVersion(UnifyBillEntryResult unifyBillEntryResult, List<DynamicObject> allAttFileVersionDys) {
        // These ids are used only by the debug log below.
        List<Long> attFileVPkId = allAttFileVersionDys.stream().map(v -> v.getLong("id")).collect(Collectors.toList());
        if(LOG.isDebugEnabled()){
            LOG.debug("UnifyEntryAttFileVersionService.setAttFileVersion allAttFileVersionDys.size = {},vids = {}", allAttFileVersionDys.size(),JSON.toJSONString(attFileVPkId));
        }
        for (UnifyBillDutyInfoResult dutyInfoResult : unifyBillEntryResult.getDutyInfos()) {
            Date dutyDate = dutyInfoResult.getDutyDate();
            IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();
            // The filter window is the whole calendar day of the duty date, so versions are
            // matched per day rather than per exact time.
            Date dayStartTime = WTCDateUtils.getDayStartTime(dutyDate);
            Date dayEndTime = WTCDateUtils.getDayEndTime(dutyDate);
            LOG.info("UnifyEntryAttFileVersionService.setAttFileVersion dayStartTime={},dayEndTime={}", dayStartTime, dayEndTime);
            // 从已查出的全部档案版本中按当天时间段筛选
            List<DynamicObject> attFileDyList = queryService.filterAttFileByHisDateRange(allAttFileVersionDys, dayStartTime, dayEndTime );
            // When no version covers the day, this duty info's attFileVersion is left unchanged
            // and the loop moves to the next date.
            if (CollectionUtils.isEmpty(attFileDyList)) {
                LOG.info("UnifyEntryAttFileVersionService.setAttFileVersion filter is empty");
                continue;
            }
            LOG.info("UnifyEntryAttFileVersionService.setAttFileVersion attFileDyList.size={}", attFileDyList.size());
            // Two or more versions on one day means the version split is inconsistent. Rather than
            // picking one, the whole matchProcess stops with a localized KDBizException.
            if (attFileDyList.size() > 1) {
                //档案版本切分错误，同一天匹配到多个版本
                LOG.warn("UnifyEntryAttFileVersionService.setAttFileVersion 档案版本切分错误 ,attFileDy.sie={}", attFileDyList.size());
                throw new KDBizException(new MultiLangEnumBridge("档案版本切分错误", "UnifyEntryAttFileVersionService_0", "wtc-wtbs-business").loadKDString());
            }
            LOG.info("UnifyEntryAttFileVersionService.setAttFileVersion attFileDyList.get(0) is null = {}", null == attFileDyList.get(0));
            // Exactly one version remains at this point. Its id is what UnifyEntryDutyAuthService
            // compares against the permitted version ids.
            dutyInfoResult.setAttFileVersion(attFileDyList.get(0));
        }
    }
}
