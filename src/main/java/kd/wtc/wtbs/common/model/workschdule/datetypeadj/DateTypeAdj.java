/*
 * Decides which date type a working day becomes, using a list of special date ranges and a map
 * keyed by weekday, source date type and optionally a date property. adjustDateType checks the
 * special ranges first and returns the first range that covers the date. Only then does it consult
 * the map. A set of output ids and a date type map are supplied through setters after
 * construction, and both start empty.
 */
package kd.wtc.wtbs.common.model.workschdule.datetypeadj;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.model.common.DateType;

/**
 * A date-type adjustment sheet: special date ranges first, then the weekday / from-type map.
 */
public class DateTypeAdj {

    // key genKeyOfEntryMap(dayOfWeek, fromDateTypeId, shiftOffType) -> (to date type id, to date property id)
    private final Map<String, Tuple<Long, Long>> entryMap;

    // ((start, end), (to date type id, to date property id))
    private final List<Tuple<Tuple<Date, Date>, Tuple<Long, Long>>> specialList;

    /**
     * When true, adjustDateType first tries the key that includes the date property, then falls
     * back to the key without one.
     */
    private final boolean needShiftOffType;

    private Set<Long> dateTypeIdSet = new HashSet<>();

    /**
     * Starts as the immutable empty map, so getDateTypeById returns null until setDateTypeMap
     * supplies data.
     */
    private Map<Long, DateType> dateTypeMap = Collections.emptyMap();

    public DateTypeAdj(Map<String, Tuple<Long, Long>> entryMap,
                       List<Tuple<Tuple<Date, Date>, Tuple<Long, Long>>> specialList, boolean needShiftOffType) {
        this.entryMap = entryMap == null ? Collections.emptyMap() : entryMap;
        this.specialList = specialList == null ? Collections.emptyList() : specialList;
        this.needShiftOffType = needShiftOffType;
    }

    /**
     * For example, day "1", type 5 and a null third part give "1_5_", while "7" gives "1_5_7". The
     * trailing underscore stays, so map keys must be built with this same method.
     */
    public static String genKeyOfEntryMap(String dayOfWeek, long fromDateTypeId, String shiftOffType) {
        return dayOfWeek + "_" + fromDateTypeId + "_" + (shiftOffType == null ? "" : shiftOffType);
    }

    /**
     * @return item1: target date type id; item2: its date property id; null when nothing applies
     */
    public Tuple<Long, Long> adjustDateType(Date workDate, int weekDay, long datePropId, long fromDateTypeId) {
        // A null date skips the special ranges and goes straight to the map lookup.
        if (workDate != null) {
            LocalDate day = toLocalDate(workDate);
            for (Tuple<Tuple<Date, Date>, Tuple<Long, Long>> special : specialList) {
                Tuple<Date, Date> range = special.item1;
                // Ranges with a missing bound are skipped, not treated as open-ended.
                if (range == null || range.item1 == null || range.item2 == null) {
                    continue;
                }
                // Both ends are inclusive and compared as local dates in the JVM's default zone,
                // so time of day is ignored. List order decides which of several overlapping
                // ranges wins.
                if (!day.isBefore(toLocalDate(range.item1)) && !day.isAfter(toLocalDate(range.item2))) {
                    return special.item2;
                }
            }
        }
        String dayOfWeek = String.valueOf(weekDay);
        if (needShiftOffType) {
            // The date property id is converted to text and used as the third key part.
            Tuple<Long, Long> byOffType = entryMap.get(genKeyOfEntryMap(dayOfWeek, fromDateTypeId, String.valueOf(datePropId)));
            if (byOffType != null) {
                return byOffType;
            }
        }
        return entryMap.get(genKeyOfEntryMap(dayOfWeek, fromDateTypeId, null));
    }

    public void setDateTypeIdSet(Set<Long> dateTypeIdSet) {
        this.dateTypeIdSet = dateTypeIdSet == null ? new HashSet<>() : dateTypeIdSet;
    }

    public Set<Long> getAllOutPutDateTypeIds() {
        return dateTypeIdSet;
    }

    public void setDateTypeMap(Map<Long, DateType> dateTypeMap) {
        this.dateTypeMap = dateTypeMap == null ? Collections.emptyMap() : dateTypeMap;
    }

    public DateType getDateTypeById(Long dateTypeId) {
        return dateTypeMap.get(dateTypeId);
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
