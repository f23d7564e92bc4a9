package kd.wtc.wtbs.business.rulecondition.bill;

import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.TimeIntervalResult;

/**
 * 日期范围检索Dto
 */
public class DateRangeDto {

	private TimeInterval timeInterval;

	private TimeIntervalResult timeIntervalResult;

	/**
	 * 获取 timeInterval
	 *
	 * @return timeInterval
	 */
	public TimeInterval getTimeInterval() {
		return this.timeInterval;
	}

	/**
	 * 设置 timeInterval
	 *
	 * @param timeInterval timeInterval
	 */
	public void setTimeInterval(TimeInterval timeInterval) {
		this.timeInterval = timeInterval;
	}

	/**
	 * 获取 timeIntervalResult
	 *
	 * @return timeIntervalResult
	 */
	public TimeIntervalResult getTimeIntervalResult() {
		return this.timeIntervalResult;
	}

	/**
	 * 设置 timeIntervalResult
	 *
	 * @param timeIntervalResult timeIntervalResult
	 */
	public void setTimeIntervalResult(TimeIntervalResult timeIntervalResult) {
		this.timeIntervalResult = timeIntervalResult;
	}
}
