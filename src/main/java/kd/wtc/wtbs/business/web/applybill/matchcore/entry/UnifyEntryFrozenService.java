/*
 * Decides, for each shift day of each bill entry, whether it falls inside an attendance freeze
 * range, and records the result on the duty info. matchProcess first reads system parameters. It
 * asks IAttStateInfoService for the freeze ranges of every attendance file in the bill context
 * only when the global bill-freeze switch and the bill type's frozen switch are both on; otherwise
 * every duty info is checked against an empty map. setFrozenToDutyInfo writes the check result and
 * the matching range onto the shared duty info objects. Both getResult overloads read them back as
 * a map from duty date to frozen start and end, so they return meaningful data only after
 * matchProcess has run.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.WTTESystemParamEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;

/**
 * this class will match frozen info
 */
public class UnifyEntryFrozenService extends AbstractUnifyEntryService<Map<Date, Tuple<Date, Date>>> {

    private static final Log LOG = LogFactory.getLog(UnifyEntryFrozenService.class);

    /**
     * constructor
     *
     * @param operator operator
     */
    public UnifyEntryFrozenService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        // The start time feeds the timing log at the end of the method, which the non-frozen
        // branch returns before reaching.
        long costStart = System.currentTimeMillis();
        // 是否冻结
        boolean inFrozen = false;
        BillTypeEnum billTypeEnum = getOperator().getUnifyBillEnum().getBillTypeEnum();
        // 判断单据是否在冻结期
        if (WTTESystemParamQueryUtil.getFreezeSystemParam(WTTESystemParamEnum.BILL)) {
            inFrozen = WTTESystemParamQueryUtil.getBillTypeSystemParam(billTypeEnum.getFrozenBillTypeId());
        }
        // 单据没有在冻结期中
        if (!inFrozen) {
            // With freezing off, the empty map gives every attendance file no ranges, so each duty
            // info is marked as passing the frozen check.
            for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
                for (UnifyBillEntryResult billServiceEntryResult :
                        serviceResult.getEntryResultList()) {
                    // 根据员工依据ID 执行人费用区间终始时间 判断班次信息是否在冻结信息
                    setFrozenToDutyInfo(Collections.emptyMap(), serviceResult.getAttFileBoId(),
                            billServiceEntryResult);
                }
            }
            return;
        } else {
            // 收集billResult中的attFileBoId 获取员工的冻结期信息
            List<Long> attFileBos = getBillInfoContext().getBillResult().stream()
                    .map(UnifyBillResult::getAttFileBoId).collect(Collectors.toList());

            if (LOG.isInfoEnabled()) {
                LOG.info("UnifyEntryFrozenService.matchProcess query attFileBos = {}",
                        JSON.toJSONString(attFileBos));
            }
            // The cast is unchecked: the result is taken as a map from attendance file id to
            // freeze ranges, each range keyed by its start date with its end date as the value,
            // possibly several ranges per file.
            @SuppressWarnings("unchecked")
            Map<Long, Map<Date, Date>> storageMap = (Map<Long, Map<Date, Date>>) WTCServiceHelper
                    .invokeWtcWtpBizService("IAttStateInfoService",
                            "queryFrozenScopeByFileBoId", attFileBos);
            if (LOG.isInfoEnabled()) {
                LOG.info("UnifyEntryFrozenService.matchProcess  IAttStateInfoService.queryFrozenScopeByFileBoId" +
                        "  storageMap = {}", JSON.toJSONString(storageMap));
            }
            // 结果是Map<员工依据ID,Map<起始时间,结束时间>>
            for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
                Long attFileBoId = serviceResult.getAttFileBoId();
                for (UnifyBillEntryResult billServiceEntryResult :
                        serviceResult.getEntryResultList()) {
                    // 根据员工依据ID 执行人费用区间终始时间 判断班次信息是否在冻结信息
                    setFrozenToDutyInfo(storageMap, attFileBoId, billServiceEntryResult);
                }
            }
        }
        long costEnd = System.currentTimeMillis();
        LOG.info("UnifyEntryFrozenService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}",
                costStart, costEnd, costEnd - costStart);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchFrozenInfo;
    }

    @Override
    protected Map<Date, Tuple<Date, Date>> getResult(long attFileBoId, Date dutyDateQueryStartTime,
                                                     Date dutyDateQueryEndTime) {
        // If either bound is null, no entry can be identified, so an empty map is returned.
        if (dutyDateQueryStartTime != null && dutyDateQueryEndTime != null) {
            for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
                if (attFileBoId != billServiceResult.getAttFileBoId()) {
                    continue;
                }
                for (UnifyBillEntryResult billServiceEntryResult :
                        billServiceResult.getEntryResultList()) {
                    // Bounds are compared by exact millisecond equality with the entry's query
                    // window, not by overlap; the first entry of the matching attendance file
                    // whose window equals both bounds wins.
                    if (billServiceEntryResult.getDutyDateQueryStartTime().getTime() ==
                            dutyDateQueryStartTime.getTime()
                            && billServiceEntryResult.getDutyDateQueryEndTime().getTime() ==
                            dutyDateQueryEndTime.getTime()) {
                        return getFrozenByDutyInfo(billServiceEntryResult);
                    }
                }
            }
            return Collections.emptyMap();
        } else {
            return Collections.emptyMap();
        }
    }

    @Override
    protected Map<Date, Tuple<Date, Date>> getResult(long billId, int entryIndex) {
        // Entries are found by bill id and entry index instead of by time window; the first hit is
        // returned, and an unknown pair yields an empty map.
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (billServiceResult.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult billServiceEntryResult :
                    billServiceResult.getEntryResultList()) {
                if (billServiceEntryResult.getEntryIndex() == entryIndex) {
                    return getFrozenByDutyInfo(billServiceEntryResult);
                }
            }
        }
        return Collections.emptyMap();
    }


    /**
     * 根据员工依据ID 执行人费用区间终始时间 判断班次信息是否在冻结信息
     *
     * @param storageMap               冻结期信息 key 员工依据ID value  冻结的起始时间和终止时间 Map<起始时间,结束时间> 可能多段
     * @param attFileBoId              员工依据ID
     * @param billServiceEntryResult   执行人班次信息集合 result
     */
    private static void setFrozenToDutyInfo(Map<Long, Map<Date, Date>> storageMap,
                                            Long attFileBoId,
                                            UnifyBillEntryResult billServiceEntryResult) {

        // 根据员工依据ID 执行人费用区间终始时间 判断班次信息是否在冻结信息
        for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
            Date dutyDate = dutyInfo.getDutyDate();
            // The range map depends only on attFileBoId, so every duty info of this entry sees the
            // same ranges; an absent file id or an empty map marks the day as passing.
            Map<Date, Date> frozenDate = storageMap.get(attFileBoId);
            // 如果查询不到冻结期，则校验通过 不冻结
            if (CollectionUtils.isEmpty(frozenDate)) {
                dutyInfo.setFrozenCheckResult(Boolean.TRUE);
                continue;
            }
            Set<Map.Entry<Date, Date>> entries = frozenDate.entrySet();
            // Ranges are tried in the map's iteration order and the first range containing the
            // duty date wins. For example, with ranges day 1 to day 10 and day 20 to day 25, a
            // duty on day 22 skips the first range and matches the second, getting FALSE plus
            // start day 20 and end day 25. Ranges with a null bound are skipped, and if no range
            // contains the date, the check result is left untouched.
            for (Map.Entry<Date, Date> entry : entries) {
                Date startFrozenDate = entry.getKey();
                Date endFrozenDate = entry.getValue();
                // 如果班次信息的日期在冻结期中则更新属性
                if (Objects.nonNull(startFrozenDate) && Objects.nonNull(endFrozenDate) && WTCDateUtils.betweenDay(dutyDate,
                        startFrozenDate, endFrozenDate)) {
                    dutyInfo.setFrozenCheckResult(Boolean.FALSE);
                    dutyInfo.setFrozenStartTime(startFrozenDate);
                    dutyInfo.setFrozenEndTime(endFrozenDate);
                    break;
                }
            }
        }
    }

    /**
     * 根据班次信息 获取 map(班次日期,(冻结起始时间,冻结结束时间))
     */
    private static Map<Date, Tuple<Date, Date>> getFrozenByDutyInfo(UnifyBillEntryResult billServiceEntryResult) {

        // The LinkedHashMap keeps the order of the duty info list. If two duty infos share a date,
        // only the later one's range is kept. A day that was not frozen carries whatever frozen
        // start and end it already held, since setFrozenToDutyInfo writes them only for frozen
        // days.
        List<UnifyBillDutyInfoResult> billDutyDateCheckInfos = billServiceEntryResult.getDutyInfos();
        LinkedHashMap<Date, Tuple<Date, Date>> result = new LinkedHashMap<>(billDutyDateCheckInfos.size());
        for (UnifyBillDutyInfoResult billDutyDateCheckInfo : billDutyDateCheckInfos) {
            result.put(billDutyDateCheckInfo.getDutyDate(),
                    new Tuple<>(billDutyDateCheckInfo.getFrozenStartTime(),
                            billDutyDateCheckInfo.getFrozenEndTime()));
        }
        return result;
    }

}
