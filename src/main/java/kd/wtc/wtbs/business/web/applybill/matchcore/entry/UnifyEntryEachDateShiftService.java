/*
 * Finds, for each bill entry, the days in its duty query window that have no roster shift, stores
 * them on the entry, and serves them back. matchProcess walks all bills and entries.
 * haveShitEachDate expands the window into day starts and flags each day against the roster dates
 * in the entry's duty shift range, and verifyHaveShitEachDate keeps the unflagged days and writes
 * them with setNoShiftDate. The getResult overloads find an entry by file id plus exact window, or
 * by bill id plus entry index, and return its stored list, or an immutable empty list.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 按单据入口-校验每日是否有班次服务
 */
public class UnifyEntryEachDateShiftService extends AbstractUnifyEntryService<List<Date>> {

	private static final Log LOG = LogFactory.getLog(UnifyEntryEachDateShiftService.class);

	public UnifyEntryEachDateShiftService(WtcAbstractUnityBillOperator operator) {
		super(operator);
	}

	@Override
	protected void matchProcess() {

		// Start time for the elapsed-milliseconds log after all entries are checked.
		long costStart = System.currentTimeMillis();
		for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
			for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
				// 调用判断是否有班次的验证
				verifyHaveShitEachDate(billServiceEntryResult);
			}
		}

		long costEnd = System.currentTimeMillis();
		LOG.info("UnifyEntryEachDateShiftService.matchProcess 单据统一性能耗时 costStart={},costEnd={},cost={}",
				costStart, costEnd, costEnd - costStart);
	}

	@Override
	protected UnifyCallChainEnum defineUnifyCallChainEnum() {
		return UnifyCallChainEnum.matchEachDateWithNoShift;
	}

	@Override
	protected List<Date> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
		// A null bound returns empty before getTime is called on it.
		if (dutyDateQueryStartTime == null || dutyDateQueryEndTime == null) {
			return Collections.emptyList();
		}
		// 从单据信息中取结果
		for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
			if (attFileBoId == billServiceResult.getAttFileBoId()) {
				for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
					// Both window ends must be equal to the millisecond; the first such entry
					// wins.
					if (entryResult.getDutyDateQueryStartTime().getTime() == dutyDateQueryStartTime.getTime()
							&& entryResult.getDutyDateQueryEndTime().getTime() == dutyDateQueryEndTime.getTime()) {
						return entryResult.getNoShiftDate();
					}
				}
			}
		}

		return Collections.emptyList();
	}

	@Override
	protected List<Date> getResult(long billId, int entryIndex) {
		// 从单据信息中取结果
		for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
			if (billServiceResult.getBillId() == billId) {
				for (UnifyBillEntryResult entryResult : billServiceResult.getEntryResultList()) {
					if (entryResult.getEntryIndex() == entryIndex) {
						return entryResult.getNoShiftDate();
					}
				}
			}
		}

		return Collections.emptyList();
	}

	/**
	 * 验证每笔单据的每天是否有班次
	 */
	private static void verifyHaveShitEachDate(UnifyBillEntryResult billServiceEntryResult) {
		// One tuple per day of the window, in ascending order, with true when a roster shift falls
		// on that day.
		List<Tuple<Date, Boolean>> dateAndShiftResult = haveShitEachDate(billServiceEntryResult);
		List<Date> failHaveShiftDate = Lists.newArrayListWithExpectedSize(dateAndShiftResult.size());
		for (Tuple<Date, Boolean> dateBooleanTuple : dateAndShiftResult) {
			Date date = dateBooleanTuple.item1;
			if(LOG.isInfoEnabled()){
				LOG.info("UnifyEntryEachDateShiftService.verifyHaveShitEachDate date = {},haveShift={}",
						JSON.toJSONString(date),dateBooleanTuple.item2
						);
			}
			// Days flagged false have no shift and are collected in window order.
			if (!dateBooleanTuple.item2) {
				failHaveShiftDate.add(date);
			}
		}
		if(LOG.isDebugEnabled()){
			LOG.debug("UnifyEntryEachDateShiftService.verifyHaveShitEachDate failHaveShiftDate = {}",
					JSON.toJSONString(failHaveShiftDate)
					);
		}
		// Replaces any earlier list. It is empty when every day has a shift, and also when the
		// window had a null bound.
		billServiceEntryResult.setNoShiftDate(failHaveShiftDate);
	}

	private static List<Tuple<Date, Boolean>> haveShitEachDate(UnifyBillEntryResult billServiceEntryResult) {
		List<Date> dateRange = Lists.newArrayListWithExpectedSize(10);
		Date lastDate = billServiceEntryResult.getDutyDateQueryStartTime();
		Date endDate = billServiceEntryResult.getDutyDateQueryEndTime();
		// With a null bound no days are produced, so verifyHaveShitEachDate records an empty
		// no-shift list for this entry.
		if (null == lastDate || null == endDate) {
			return Lists.newArrayListWithExpectedSize(10);
		}
		// Both ends are cut to day start, so a window from 08:00 on day 1 to 10:00 on day 3 yields
		// day 1, day 2 and day 3, with the partial last day included.
		Date lastDateInBegin = WTCDateUtils.getDayStartTime(lastDate);
		Date endDateInBegin = WTCDateUtils.getDayStartTime(endDate);
		// The comparison is inclusive of the end day; a start later than the end produces no days.
		while (lastDateInBegin.getTime() <= endDateInBegin.getTime()) {
			dateRange.add(lastDateInBegin);
			lastDateInBegin = HRDateTimeUtils.addDay(lastDateInBegin, 1L);
		}

		List<Tuple<DutyShift, Shift>> dutyShiftRange = billServiceEntryResult.getDutyShiftRange();
		LOG.info("UnifyEntryEachDateShiftService.haveShitEachDate shiftRangeSize={}", dutyShiftRange.size());
		if(LOG.isDebugEnabled()){
			LOG.debug("UnifyEntryEachDateShiftService.haveShitEachDate dateRange={}", JSON.toJSONString(dateRange));
		}
		List<Tuple<Date, Boolean>> result = Lists.newArrayListWithExpectedSize(10);
		for (Date date : dateRange) {
			Date dayStart = WTCDateUtils.getDayStartTime(date);
			// 当天是否有班次
			Boolean match = Boolean.FALSE;
			// A linear scan per day, so the cost is days times shift tuples; the first hit ends
			// the scan.
			for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftRange) {
				Date rosterDate = dutyShiftShiftTuple.item1.getRosterDate();
				Date rosterDateStart = WTCDateUtils.getDayStartTime(rosterDate);
				// Days are compared as yyyy-MM-dd strings, so time of day is ignored. A roster
				// date at 23:30 on day 2 counts for day 2.
				if (HRDateTimeUtils.format(dayStart, "yyyy-MM-dd")
						.equals(HRDateTimeUtils.format(rosterDateStart, "yyyy-MM-dd"))) {
					match = Boolean.TRUE;
					break;
				}
			}
			// Each result carries the day start, which is the value reported as a no-shift date.
			result.add(new Tuple<>(dayStart, match));
		}

		return result;
	}

}
