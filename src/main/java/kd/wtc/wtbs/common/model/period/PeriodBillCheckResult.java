/*
 * Immutable holder pairing two person-keyed maps from a period check on bills. It stores both maps
 * by reference and guards only the first against null.
 */
package kd.wtc.wtbs.common.model.period;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.util.Tuple;

public class PeriodBillCheckResult {

    // person id -> date -> (period entry id, period id)
    private final Map<Long, Map<LocalDate, Tuple<Long, Long>>> personToDateToPeriodEntryTupleMap;

    // person id -> the person's period entries
    private final Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelList;

    public PeriodBillCheckResult(Map<Long, Map<LocalDate, Tuple<Long, Long>>> personToDateToPeriodEntryTupleMap,
                                 Map<Long, List<PeriodEntryBaseModel>> periodEntryBaseModelList) {
        // A null first map becomes the shared immutable empty map. Lookups then never hit null,
        // but any put on it throws UnsupportedOperationException.
        this.personToDateToPeriodEntryTupleMap = personToDateToPeriodEntryTupleMap == null
                ? Collections.emptyMap() : personToDateToPeriodEntryTupleMap;
        // Stored as given, so getPeriodEntryBaseModelList can return null and callers must check
        // for it.
        this.periodEntryBaseModelList = periodEntryBaseModelList;
    }

    public Map<Long, Map<LocalDate, Tuple<Long, Long>>> getPersonToDateToPeriodEntryTupleMap() {
        return personToDateToPeriodEntryTupleMap;
    }

    public Map<Long, List<PeriodEntryBaseModel>> getPeriodEntryBaseModelList() {
        return periodEntryBaseModelList;
    }
}
