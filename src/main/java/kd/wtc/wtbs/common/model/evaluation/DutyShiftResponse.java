/*
 * Lookup side of duty shifts: by file and date, by shift version, and the whole table as a nested
 * map keyed by Long.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;
import java.util.Map;
import java.util.Optional;

public interface DutyShiftResponse {

    Optional<DutyShift> getDutyShift(Long attFileBoId, Date date);

    Optional<Shift> getCurrShiftHis(Long attFileBoId, Date date);

    Optional<Shift> getShiftHisData(Long shiftVid);

    Map<Long, Map<Long, DutyShift>> getDutyShiftOfFileMap();
}
