/*
 * Loads roster shifts for every attendance file in the bill context in one query, then stores on
 * each bill entry the list of (duty shift, shift) pairs for that entry's query window, widened by
 * three days on each side. The query window is the context's minimum date minus three days to its
 * maximum date plus three days, the same padding that getDateRange applies to each entry.
 * matchProcess fills the entries, and the two getResult overloads read them back, either by
 * attendance file and exact query window or by bill id and entry index. Each overload returns an
 * empty list when nothing matches. When the query yields nothing, every entry is given an empty
 * list rather than being left unset.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 统一匹配操作——排班班次范围服务匹配
 */
public class UnifyEntryShiftRangeService extends AbstractUnifyEntryService<List<Tuple<DutyShift, Shift>>> {

    private final static Log LOG = LogFactory.getLog(UnifyEntryShiftRangeService.class);

    public UnifyEntryShiftRangeService(WtcAbstractUnityBillOperator operator){
        super(operator);
    }

    @Override
    protected void matchProcess() {
        long costStartShift = System.currentTimeMillis();
        // Attendance file ids are taken from each bill result in order, and duplicates are kept;
        // these ids scope the single shift query below.
        List<Long> appFileBoIds = getBillInfoContext().getBillResult().stream().map(UnifyBillResult::getAttFileBoId).collect(Collectors.toList());
        // 查询出来每天的班次（前三天，后三天）
        DutyShiftResponse shiftResponse = ApplyUtil.getShift(appFileBoIds, HRDateTimeUtils.addDay(getBillInfoContext().getUnifyBillCommonInfo().getMinDate(),-3),
                HRDateTimeUtils.addDay(getBillInfoContext().getUnifyBillCommonInfo().getMaxDate(), 3));

        long costEndShift = System.currentTimeMillis();
        LOG.info("UnifyEntryShiftRangeService.matchProcess costEndShift unifyBill cost costStart={},costEnd={},cost={}",costStartShift,costEndShift,(costEndShift-costStartShift));

        long costStartAfterShift = System.currentTimeMillis();
        // With no response at all, every entry still receives an empty range so that later
        // matchers in the call chain read an empty list. The method then returns before any timing
        // of the matching step.
        if (shiftResponse == null){
            if(LOG.isInfoEnabled()){
                LOG.info("UnifyEntryShiftRangeService.matchProcess> dutyShift not exist，appFileBoIds = {}，startDate= {}，endDate= {}", JSON.toJSON(appFileBoIds),
                        getBillInfoContext().getUnifyBillCommonInfo().getMinDate(),getBillInfoContext().getUnifyBillCommonInfo().getMaxDate());
            }
            for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
                for (UnifyBillEntryResult entryResult : serviceResult.getEntryResultList()) {
                    entryResult.setDutyShiftRange(Collections.emptyList());
                }
            }
            return;
        }
        // 排班结果
        Map<Long, Map<Long, DutyShift>> dutyShiftMap = shiftResponse.getDutyShiftOfFileMap();
        long costEndAfterShift = System.currentTimeMillis();
        LOG.info("UnifyEntryShiftRangeService.matchProcess costEndAfterShift unifyBill cost costStart={},costEnd={},cost={}",costStartAfterShift,costEndAfterShift,(costEndAfterShift-costStartAfterShift));

        long costStartMatchShift = System.currentTimeMillis();
        // A response with an empty roster map is handled the same way as a null response, and the
        // per-day lookups are skipped.
        if (CollectionUtils.isEmpty(dutyShiftMap)) {
            LOG.info("UnifyEntryShiftRangeService.matchProcess> DutyShiftResponse result empty");
            for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
                for (UnifyBillEntryResult entryResult : serviceResult.getEntryResultList()) {
                    entryResult.setDutyShiftRange(Collections.emptyList());
                }
            }
            return;
        }
        // Each bill result is matched against the same shared response, so the query above runs
        // once for all bills and not once per bill.
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            this.setRangeToEntryResult(shiftResponse,serviceResult);
        }
        long costEndMatchShift = System.currentTimeMillis();
        LOG.info("UnifyEntryShiftRangeService.matchProcess costEndMatchShift unifyBill cost costStart={},costEnd={},cost={}",costStartMatchShift,costEndMatchShift,(costEndMatchShift-costStartMatchShift));
        LOG.info("UnifyEntryShiftRangeService.matchProcess unifyBill cost costStart={},costEnd={},cost={}",costStartShift,costEndMatchShift,(costEndMatchShift-costStartShift));
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyShiftsRange;
    }

    @Override
    protected List<Tuple<DutyShift, Shift>> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        if (dutyDateQueryStartTime == null || dutyDateQueryEndTime == null) {
            return Collections.emptyList();
        }
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (attFileBoId != billServiceResult.getAttFileBoId()) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
                if (entryResult.getDutyDateQueryStartTime().getTime() == (dutyDateQueryStartTime).getTime()
                        && entryResult.getDutyDateQueryEndTime().getTime() == dutyDateQueryEndTime.getTime()) {
                    return entryResult.getDutyShiftRange();
                }
            }
        }
        return Collections.emptyList();
    }
    @Override
    protected List<Tuple<DutyShift, Shift>> getResult(long billId, int entryIndex) {
        for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
            if (billServiceResult.getBillId() != billId) {
                continue;
            }
            for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
                if (entryResult.getEntryIndex() == entryIndex) {
                    return entryResult.getDutyShiftRange();
                }
            }
        }
        return Collections.emptyList();
    }
    /**
     * 将班次范围设置到每天的统一计算数据信息中
     *
     * @param shiftResponse 排班结果
     * @param serviceResult 单据匹配结果
     */
    private void setRangeToEntryResult(DutyShiftResponse shiftResponse, UnifyBillResult serviceResult) {
        for (UnifyBillEntryResult entryResult : serviceResult.getEntryResultList()) {
            // For example, an entry whose query window runs from day 10 in the afternoon to day 11
            // in the morning produces the dates from day 7 through day 14 at day start, which is
            // eight dates.
            List<Date> dateRange = getDateRange(entryResult.getDutyDateQueryStartTime(), entryResult.getDutyDateQueryEndTime());
            // Dates on which this attendance file has no roster are dropped, so the list holds at
            // most one duty shift per date, in date order.
            List<DutyShift> dutyShiftList = dateRange.stream().map(date ->
                            shiftResponse.getDutyShift(serviceResult.getAttFileBoId(), date))
                    .filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList());
            List<Tuple<DutyShift, Shift>> matchShiftInfo = Lists.newArrayListWithExpectedSize(dateRange.size());
            for (DutyShift dutyShift : dutyShiftList) {
                // A duty shift whose shift version id has no history record in the response is
                // skipped. The stored range can therefore be shorter than the number of dates.
                Optional<Shift> shiftOptional = shiftResponse.getShiftHisData(dutyShift.getShiftVid());
                if (shiftOptional.isPresent()) {
                    Shift shift = shiftOptional.get();
                    matchShiftInfo.add(new Tuple<>(dutyShift, shift));
                }
            }
            entryResult.setDutyShiftRange(matchShiftInfo);
        }
    }

    /**
     * 日期范围
     */
    private List<Date> getDateRange(Date startTime, Date endTime) {
        // Both ends are cut back to the start of their day before padding, so the loop below steps
        // over whole days and includes the end day.
        Date startDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(startTime), -3);
        Date endDate = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(endTime), 3);
        List<Date> dateRange = Lists.newArrayListWithExpectedSize(10);
        Date lastDate = startDate;
        // The comparison is inclusive, so the padded end day is part of the list. The list comes
        // back empty only when the end falls more than six days before the start. The size of 10
        // is just the initial capacity.
        while (lastDate.getTime() <= endDate.getTime()) {
            dateRange.add(lastDate);
            lastDate = HRDateTimeUtils.addDay(lastDate, 1);
        }
        return dateRange;
    }

    private boolean isEqual(String dateStr, Date date){
        // Only a string in the yyyy-MM-dd form of the date can match, so a string that carries a
        // time part never compares equal.
        return HRStringUtils.equals(dateStr, HRDateTimeUtils.format(date, "yyyy-MM-dd"));
    }

}
