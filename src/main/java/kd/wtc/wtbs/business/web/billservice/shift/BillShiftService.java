/*
 * Fills each shift request with the duty shifts and shift details that cover its query dates.
 * fillShiftInfo first validates every request, then makes one batched ApplyUtil.getShift call for
 * all attendance file ids over the widest date span across the requests, and afterwards slices
 * that shared DutyShiftResponse per request and per day. Results are written back into the request
 * objects through setDutyShiftAndShift, so callers read them from the list they passed in. If the
 * response or its file map is empty, the method returns before setting a result on any request.
 */
package kd.wtc.wtbs.business.web.billservice.shift;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 *  业务服务对接班次接口服务
 *  <p>
 *  批量获取班次信息
 *
 */
public class BillShiftService {

    private static final Log LOG = LogFactory.getLog(BillShiftService.class);

    public void fillShiftInfo(List<BillShiftParam> shiftParams) {
        validateParam(shiftParams);
        // Ids are collected as they come, without removing duplicates, so two requests for the
        // same file send that id twice.
        List<Long> appFileBoIds = shiftParams.stream()
                .map(BillShiftParam::getAttFileBoId).collect(Collectors.toList());
        // One query covers every request: requests spanning day 3 to day 5 and day 4 to day 10
        // produce a single fetch from day 3 to day 10.
        Tuples.Tuple2<Date, Date> minAndMax = minAndMax(shiftParams);
        DutyShiftResponse shiftResponse = ApplyUtil.getShift(appFileBoIds, minAndMax.item1, minAndMax.item2);
        if (shiftResponse == null) {
            if (LOG.isInfoEnabled()) {
                LOG.info("BillShiftService_getShiftInfo shiftResponse is null");
            }
            return;
        }
        Map<Long, Map<Long, DutyShift>> dutyShiftMap = shiftResponse.getDutyShiftOfFileMap();

        if (WTCCollections.isEmpty(dutyShiftMap)) {
            LOG.info("UnifyEntryShiftRangeService.matchProcess>>> DutyShiftResponse result empty");
            return;
        }
        for (BillShiftParam shiftParam : shiftParams) {
            if (shiftParam.getQueryStartDate() != null && shiftParam.getQueryEndDate() != null) {
                // 计算要遍历的日期范围内的日期数组
                List<Date> dateRange = WTCDateUtils.getDateRange(shiftParam.getQueryStartDate(), shiftParam.getQueryEndDate());
                // Days with no duty shift for this file are skipped, so this list can be shorter
                // than dateRange and keeps date order.
                List<DutyShift> dutyShiftList = dateRange.stream()
                        .map(date -> shiftResponse.getDutyShift(shiftParam.getAttFileBoId(), date))
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .collect(Collectors.toList());
                // dateRange.size() is the upper bound on entries, since each day yields at most
                // one pair.
                List<Tuples.Tuple2<DutyShift, Shift>> matchShiftInfo = Lists.newArrayListWithExpectedSize(dateRange.size());
                for (DutyShift dutyShift : dutyShiftList) {
                    // A duty shift whose shift version has no history data in the response is
                    // dropped rather than paired with null.
                    Optional<Shift> shiftOptional = shiftResponse.getShiftHisData(dutyShift.getShiftVid());
                    if (shiftOptional.isPresent()) {
                        Shift shift = shiftOptional.get();
                        matchShiftInfo.add(new Tuples.Tuple2<>(dutyShift, shift));
                    }
                }
                shiftParam.setDutyShiftAndShift(matchShiftInfo);
            } else {
                shiftParam.setDutyShiftAndShift(Collections.emptyList());
            }
        }
    }

    /**
     * Rejects the whole batch on the first null request or null date. It must run before
     * minAndMax, which dereferences both dates without checks. An empty list passes.
     */
    private void validateParam(List<BillShiftParam> shiftReq) {
        for (BillShiftParam billShiftParam : shiftReq) {
            if (billShiftParam == null || billShiftParam.getQueryStartDate() == null
                    || billShiftParam.getQueryEndDate() == null) {
                throw new KDBizException(ResManager.loadKDString("参数不能为空。",
                        "BillShiftService_0", "wtc-wtbs-business", new Object[0]));
            }
            // Equal start and end dates are accepted, giving a one-day range.
            if (billShiftParam.getQueryStartDate().after(billShiftParam.getQueryEndDate())) {
                throw new KDBizException(ResManager.loadKDString("结束时间不能早于开始时间。",
                        "BillShiftService_1", "wtc-wtbs-business", new Object[0]));
            }
        }
    }

    private Tuples.Tuple2<Date, Date> minAndMax(List<BillShiftParam> shiftReq) {
        // The seeds are deliberately inverted so that the first request's start and end dates
        // replace them; with an empty list the seeds themselves are returned.
        Date min = WTCDateUtils.getDayStart(WTCDateUtils.getMaxEndDate());
        Date max = WTCDateUtils.getDayStart(WTCDateUtils.getMinEndDate());
        for (BillShiftParam billShiftParam : shiftReq) {
            Date queryStartDate = billShiftParam.getQueryStartDate();
            Date queryEndDate = billShiftParam.getQueryEndDate();
            if (queryStartDate.before(min)) {
                min = queryStartDate;
            }
            if (queryEndDate.after(max)) {
                max = queryEndDate;
            }
        }
        return new Tuples.Tuple2<>(min, max);
    }


}
