/*
 * Returns the shift already recorded on each duty date of a bill entry and does no matching of its
 * own, since matchProcess is empty. Both getResult overloads locate one entry in the shared bill
 * context, either by attendance file id plus exact query start and end, or by bill id plus entry
 * index. They turn that entry's duty infos into an insertion-ordered date-to-shift map, or return
 * an immutable empty map when nothing matches.
 */
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;

/**
 * 按单据入口-匹配班次服务
 */
public class UnifyEntryDutyShiftService extends AbstractUnifyEntryService<Map<Date, DutyShift>> {

	public UnifyEntryDutyShiftService(WtcAbstractUnityBillOperator operator) {
		super(operator);
	}

	/**
	 * Nothing is computed here; getResult reads whatever DutyShift values the duty infos already
	 * carry.
	 */
	@Override
	protected void matchProcess() {
	}

	@Override
	protected UnifyCallChainEnum defineUnifyCallChainEnum() {
		return UnifyCallChainEnum.matchShift;
	}

	@Override
	protected Map<Date, DutyShift> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
		// A null bound returns empty before getTime is called on it.
		if (dutyDateQueryStartTime == null || dutyDateQueryEndTime == null) {
			return Collections.emptyMap();
		}
		// 从单据信息中取结果
		for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
			if (attFileBoId == billServiceResult.getAttFileBoId()) {
				for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
					// Windows match only when both ends are equal to the millisecond. The first
					// matching entry of the first matching bill is returned.
					if (billServiceEntryResult.getDutyDateQueryStartTime()
							.getTime() == dutyDateQueryStartTime.getTime()
							&& billServiceEntryResult.getDutyDateQueryEndTime().getTime() == dutyDateQueryEndTime
							.getTime()) {
						return billServiceEntryResult.getDutyInfos().stream()
								.collect(LinkedHashMap::new, (m, v) -> {
											// A duty date that appears twice keeps the later
											// shift.
											DutyShift shift = m.put(v.getDutyDate(), v.getDutyShift());
										}, HashMap::putAll
								);
					}
				}
			}
		}

		return Collections.emptyMap();
	}

	@Override
	protected Map<Date, DutyShift> getResult(long billId, int entryIndex) {
		// 从单据信息中取结果
		for (UnifyBillResult billServiceResult : getBillInfoContext().getBillResult()) {
			if (billServiceResult.getBillId() == billId) {
				for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
					// The first entry with this index under the first bill with this id is used.
					if (billServiceEntryResult.getEntryIndex() == entryIndex) {
						return billServiceEntryResult.getDutyInfos().stream()
								.collect(LinkedHashMap::new, (m, v) -> {
											DutyShift shift = m.put(v.getDutyDate(), v.getDutyShift());
										}, HashMap::putAll
								);
					}
				}
			}
		}
		return Collections.emptyMap();
	}



}
