/*
 * Evaluates rule conditions against one data map of field values and records whether each
 * condition fits, keyed by the condition's name in a caller-supplied result map. The public
 * judgeCondition entry lowercases the parameter name and dispatches on the condition's parameter
 * type to a type-specific judge (boolean, date, string, number, enum, object). Each judge then
 * switches on the operator enum to a small comparison helper. Throughout, value is the condition's
 * operand (a constant, or another field when valueType is "1") and paramValue is the field read
 * from the data map. judgeConditionOriginalParam instead hands evaluation to a function chosen by
 * RuleConditionResultMatchService.
 */
package kd.wtc.wtbs.business.personfilter.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.KDDateUtils;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.business.personfilter.enums.RuleParamTypeEnum;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.business.rulecondition.ThreeFunction;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @Description 判断条件
 **/
public class JudgeConditionHelper {

    /**
     * Shared logger; tranStrToDate writes date parse failures to it.
     */
    public static final Log log = LogFactory.getLog(JudgeConditionHelper.class);


    /**
     * Lowercases the parameter name before the lookup, so the data map's keys are expected in
     * lowercase for this path; a null param throws NullPointerException here.
     */
    public static void judgeCondition(Map<String, Object> data, Map<String, Boolean> resultMap, ConditionInfo conditionDto) {
        String paramName = conditionDto.getParam().toLowerCase();
        judgeCondition(data, resultMap, conditionDto, paramName);
    }

    /**
     * Unlike judgeCondition, reads the field with the parameter name exactly as configured and
     * never touches resultMap itself. It passes the map to the function
     * RuleConditionResultMatchService returns for the parameter type, which receives the converted
     * ConditionDto and the field value.
     */
    public static void judgeConditionOriginalParam(Map<String, Object> data, Map<String, Boolean> resultMap, ConditionInfo conditionDto) {
        String paramType = conditionDto.getParamType();
        ThreeFunction<ConditionDto, Object, Map<String, Boolean>> paramMatchFunc = RuleConditionResultMatchService.getParamMatchFunc(paramType);
        String paramName = conditionDto.getParam();
        Object value = data.get(paramName);
        paramMatchFunc.apply(toConditionDto(conditionDto), value, resultMap);
    }

    /**
     * Copies each ConditionInfo attribute one to one into the ConditionDto the match functions
     * accept. The only conversion is target, which becomes the text "true" or "false".
     */
    private static ConditionDto toConditionDto(ConditionInfo conditionInfo) {
        ConditionDto conditionDto = new ConditionDto();
        conditionDto.setOperators(conditionInfo.getOperators());
        conditionDto.setValue(conditionInfo.getValue());
        conditionDto.setParamType(conditionInfo.getParamType());
        conditionDto.setDisplayParam(conditionInfo.getDisplayParam());
        conditionDto.setParam(conditionInfo.getParam());
        conditionDto.setDisplayValue(conditionInfo.getDisplayValue());
        conditionDto.setDateFormat(conditionInfo.getDateFormat());
        conditionDto.setIndex(conditionInfo.getIndex());
        conditionDto.setName(conditionInfo.getName());
        conditionDto.setValueDateFormat(conditionInfo.getValueDateFormat());
        conditionDto.setValueType(conditionInfo.getValueType());
        conditionDto.setObjectId(conditionInfo.getObjectId());
        conditionDto.setObjectNumber(conditionInfo.getObjectNumber());
        conditionDto.setTarget(Boolean.toString(conditionInfo.isTarget()));
        return conditionDto;
    }

    /**
     * Does the type dispatch for judgeCondition. The fit flag starts false, so a parameter type
     * outside the six cases still records false. The result is stored under the condition's name,
     * so two conditions sharing a name overwrite each other and the last one wins.
     */
    private static void judgeCondition(Map<String, Object> data, Map<String, Boolean> resultMap, ConditionInfo conditionDto, String paramName) {
        Object value = conditionDto.getValue();
        // A valueType of "1" makes the condition compare against another field. The configured
        // value is taken as a field name, lowercased to match the lowercased keys, and replaced by
        // that field's data. The value must then be a String, or the cast fails.
        if (WTCStringUtils.equals(conditionDto.getValueType(), "1")) {
            value = ((String) value).toLowerCase();
            value = data.get(value);
        }
        Object paramValue = data.get(paramName);
        String operators = conditionDto.getOperators();
        String paramType = conditionDto.getParamType();
        RuleParamTypeEnum typeEnum = RuleParamTypeEnum.getEnum(paramType);
        RuleOperatorEnum operatorEnum = RuleOperatorEnum.getEnum(operators);
        boolean isFit = false;
        // Each branch hands the resolved operand and field value to one judge. That judge also
        // returns false for any operator it does not handle.
        switch (typeEnum) {
            case BOOLEAN:
                isFit = judgeBooleanCondition(value, paramValue, operatorEnum);
                break;
            case DATE:
                isFit = judgeDateCondition(value, paramValue, operatorEnum);
                break;
            case STRING:
                isFit = judgeStringCondition(value, paramValue, operatorEnum);
                break;
            case NUMBER:
                isFit = judgeNumberCondition(value, paramValue, operatorEnum);
                break;
            case ENUM:
                isFit = judgeEnumCondition(value, paramValue, operatorEnum);
                break;
            case DYNAMICOBJECT:
                isFit = judgeObjCondition(value, paramValue, operatorEnum);
                break;
            default:
        }
        resultMap.put(conditionDto.getName(), isFit);
    }

    /**
     * Only EQUAL and NOT_EQUAL are supported; any other operator yields false. Both sides are
     * compared by their toString text, so Boolean.TRUE and the string "true" are equal.
     */
    public static boolean judgeBooleanCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum) {
        boolean isFit = false;
        switch (operatorEnum) {
            case EQUAL:
                isFit = booleanEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = booleanNotEquals(value, paramValue);
                break;
            default:
        }
        return isFit;
    }

    /**
     * Asymmetric null rule shared by every not-equals helper here. A present field with a null
     * operand counts as different. A missing field never fits, whatever the operand.
     */
    public static boolean booleanNotEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = !WTCStringUtils.equals(paramValue.toString(), value.toString());
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    /**
     * Both sides must be non-null; otherwise equality is false, even when both are null.
     */
    public static boolean booleanEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = WTCStringUtils.equals(paramValue.toString(), value.toString());
        }
        return isFit;
    }

    /**
     * Operators that take only the field (TODAY through NEXT_YEAR, IS_NULL, IS_NOT_NULL) ignore
     * value entirely. The *_DAY operators compare only the day number of each side, not whole
     * dates.
     */
    public static boolean judgeDateCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum) {
        boolean isFit = false;
        switch (operatorEnum) {
            case EQUAL:
                isFit = dateEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = dateNotEquals(value, paramValue);
                break;
            case IS_NULL:
                isFit = paramValue == null;
                break;
            case IS_NOT_NULL:
                isFit = paramValue != null;
                break;
            case LESS_THAN:
                isFit = dateLessThan(value, paramValue);
                break;
            case LESS_OR_EQUAL:
                isFit = dateLessOrEqual(value, paramValue);
                break;
            case GREATER_THAN:
                isFit = dateGreaterThan(value, paramValue);
                break;
            case GREATER_OR_EQUAL:
                isFit = dateGreaterOrEqual(value, paramValue);
                break;
            case TODAY:
                isFit = dateToday(paramValue);
                break;
            case YESTERDAY:
                isFit = dateYesterday(paramValue);
                break;
            case TOMORROW:
                isFit = dateTomorrow(paramValue);
                break;
            case THIS_WEEK:
                isFit = dateThisWeek(paramValue);
                break;
            case LAST_WEEK:
                isFit = dateLastWeek(paramValue);
                break;
            case NEXT_WEEK:
                isFit = dateNextWeek(paramValue);
                break;
            case THIS_MONTH:
                isFit = dateThisMonth(paramValue);
                break;
            case LAST_MONTH:
                isFit = dateLastMonth(paramValue);
                break;
            case NEXT_MONTH:
                isFit = dateNextMonth(paramValue);
                break;
            case LAST3MONTH:
                isFit = dateLast3Month(paramValue);
                break;
            case NEXT3MONTH:
                isFit = dateNext3Month(paramValue);
                break;
            case THIS_QUARTER:
                isFit = dateThisQuarter(paramValue);
                break;
            case LAST_QUARTER:
                isFit = dateLastQuarter(paramValue);
                break;
            case NEXT_QUARTER:
                isFit = dateNextQuarter(paramValue);
                break;
            case THIS_YEAR:
                isFit = dateThisYear(paramValue);
                break;
            case LAST_YEAR:
                isFit = dateLastYear(paramValue);
                break;
            case NEXT_YEAR:
                isFit = dateNextYear(paramValue);
                break;
            case LESS_THAN_DAY:
                isFit = dateLessThanDay(value, paramValue);
                break;
            case GREATER_THAN_DAY:
                isFit = dateGreaterThanDay(value, paramValue);
                break;
            case LESS_OR_EQUAL_DAY:
                isFit = dateLessOrEqualDay(value, paramValue);
                break;
            case GREATER_OR_EQUAL_DAY:
                isFit = dateGreateROrEqualDay(value, paramValue);
                break;
            default:
        }
        return isFit;
    }

    /**
     * Both sides go through tranStrToDate first, so a "yyyy-MM-dd" string and a Date object can be
     * compared with Date.equals.
     */
    public static boolean dateEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            value = tranStrToDate(value);
            paramValue = tranStrToDate(paramValue);
            isFit = value.equals(paramValue);
        }
        return isFit;
    }

    /**
     * Same conversion as dateEquals. Returns true when the field is present and the operand is
     * null, and false when the field is null.
     */
    public static boolean dateNotEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            value = tranStrToDate(value);
            paramValue = tranStrToDate(paramValue);
            isFit = !value.equals(paramValue);
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    /**
     * Reads as field < operand: it is true when the field's date is strictly before the
     * condition's date. Null on either side gives false.
     */
    public static boolean dateLessThan(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            Date valueDate = tranStrToDate(value);
            Date paramValueDate = tranStrToDate(paramValue);
            isFit = paramValueDate.before(valueDate);
        }
        return isFit;
    }

    /**
     * field <= operand, expressed as "field not after operand", so equal dates fit.
     */
    public static boolean dateLessOrEqual(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            Date valueDate = tranStrToDate(value);
            Date paramValueDate = tranStrToDate(paramValue);
            isFit = !paramValueDate.after(valueDate);
        }
        return isFit;
    }

    /**
     * field > operand: true only when the field's date is strictly after the condition's date.
     */
    public static boolean dateGreaterThan(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            Date valueDate = tranStrToDate(value);
            Date paramValueDate = tranStrToDate(paramValue);
            isFit = paramValueDate.after(valueDate);
        }
        return isFit;
    }

    /**
     * field >= operand, expressed as "field not before operand", so equal dates fit.
     */
    public static boolean dateGreaterOrEqual(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            Date valueDate = tranStrToDate(value);
            Date paramValueDate = tranStrToDate(paramValue);
            isFit = !paramValueDate.before(valueDate);
        }
        return isFit;
    }

    /**
     * Normalises the current time through the same tranStrToDate path as the field, so the two
     * Date values can match with equals.
     */
    public static boolean dateToday(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date today = tranStrToDate(new Date());
            isFit = paramValueDate.equals(today);
        }
        return isFit;
    }

    /**
     * Calendar.getInstance uses the default time zone and locale. Subtracting one DATE unit rolls
     * across month and year boundaries.
     */
    public static boolean dateYesterday(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            Date yesterday = tranStrToDate(calendar.getTime());
            isFit = paramValueDate.equals(yesterday);
        }
        return isFit;
    }

    /**
     * Mirror of dateYesterday with +1 day.
     */
    public static boolean dateTomorrow(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            Date tomorrow = tranStrToDate(calendar.getTime());
            isFit = paramValueDate.equals(tomorrow);
        }
        return isFit;
    }

    /**
     * Every range check below uses a half-open interval after both bounds pass through
     * tranStrToDate. A field equal to the normalised start fits, and a field equal to the
     * normalised end does not. The offset passed to KDDateUtils selects the period: 0 current, -1
     * previous, 1 next.
     */
    public static boolean dateThisWeek(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheWeekStart(0));
            Date endDate = tranStrToDate(KDDateUtils.getTheWeekEnd(0));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Same half-open test as dateThisWeek, using the week bounds for offset -1.
     */
    public static boolean dateLastWeek(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheWeekStart(-1));
            Date endDate = tranStrToDate(KDDateUtils.getTheWeekEnd(-1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Same half-open test, using the week bounds for offset 1.
     */
    public static boolean dateNextWeek(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheWeekStart(1));
            Date endDate = tranStrToDate(KDDateUtils.getTheWeekEnd(1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Month ranges use the bounds KDDateUtils returns for the month offset, with the same [start,
     * end) rule as the week checks.
     */
    public static boolean dateThisMonth(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheMonthStart(0));
            Date endDate = tranStrToDate(KDDateUtils.getTheMonthEnd(0));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Half-open test against the month bounds for offset -1.
     */
    public static boolean dateLastMonth(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheMonthStart(-1));
            Date endDate = tranStrToDate(KDDateUtils.getTheMonthEnd(-1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Half-open test against the month bounds for offset 1.
     */
    public static boolean dateNextMonth(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheMonthStart(1));
            Date endDate = tranStrToDate(KDDateUtils.getTheMonthEnd(1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * A rolling window, not calendar months. Start is now minus three months, and
     * GregorianCalendar clamps the day-of-month: the 31st minus three months lands on the last day
     * of a 30-day target month. End is tomorrow, so today still fits under the exclusive upper
     * bound.
     */
    public static boolean dateLast3Month(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            calendar.add(Calendar.MONTH, -3);
            Date startDate = tranStrToDate(calendar.getTime());
            Date endDate = tranStrToDate(KDDateUtils.addDays(new Date(), 1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Rolling window from today, inclusive, up to the same day three months ahead, exclusive. A
     * field exactly three months out does not fit.
     */
    public static boolean dateNext3Month(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            calendar.add(Calendar.MONTH, 3);
            Date endDate = tranStrToDate(calendar.getTime());
            Date startDate = tranStrToDate(new Date());
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Quarter bounds come from KDDateUtils with offset 0 and are checked as [start, end).
     */
    public static boolean dateThisQuarter(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheQuarterStart(0));
            Date endDate = tranStrToDate(KDDateUtils.getTheQuarterEnd(0));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Same quarter test for offset -1.
     */
    public static boolean dateLastQuarter(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheQuarterStart(-1));
            Date endDate = tranStrToDate(KDDateUtils.getTheQuarterEnd(-1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Same quarter test for offset 1.
     */
    public static boolean dateNextQuarter(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheQuarterStart(1));
            Date endDate = tranStrToDate(KDDateUtils.getTheQuarterEnd(1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Year bounds from KDDateUtils with offset 0, checked as [start, end).
     */
    public static boolean dateThisYear(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheYearStart(0));
            Date endDate = tranStrToDate(KDDateUtils.getTheYearEnd(0));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Same year test for offset -1.
     */
    public static boolean dateLastYear(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheYearStart(-1));
            Date endDate = tranStrToDate(KDDateUtils.getTheYearEnd(-1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * Same year test for offset 1.
     */
    public static boolean dateNextYear(Object paramValue) {
        boolean isFit = false;
        if (paramValue != null) {
            Date paramValueDate = tranStrToDate(paramValue);
            Date startDate = tranStrToDate(KDDateUtils.getTheYearStart(1));
            Date endDate = tranStrToDate(KDDateUtils.getTheYearEnd(1));
            isFit = !paramValueDate.before(startDate) && paramValueDate.before(endDate);
        }
        return isFit;
    }

    /**
     * The operand may be a bare day number as a String or a date. A String is parsed with
     * Integer.parseInt, so a non-numeric string throws NumberFormatException. Otherwise its day
     * comes from WTCDateUtils.getDay. Example: operand "15" and a field whose getDay is 10 gives
     * 10 < 15, so true.
     */
    public static boolean dateLessThanDay(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            int valueDay;
            if (value instanceof String) {
                valueDay = Integer.parseInt((String) value);
            } else {
                Date valueDate = tranStrToDate(value);
                valueDay = WTCDateUtils.getDay(valueDate);
            }
            Date paramValueDate = tranStrToDate(paramValue);
            int paramValueDay = WTCDateUtils.getDay(paramValueDate);
            isFit = paramValueDay < valueDay;
        }
        return isFit;
    }

    /**
     * Same operand handling as dateLessThanDay, but true only when the field's day is strictly
     * greater. With operand "15" and field day 15, it is false.
     */
    public static boolean dateGreaterThanDay(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            int valueDay;
            if (value instanceof String) {
                valueDay = Integer.parseInt((String)value);
            } else {
                Date valueDate = tranStrToDate(value);
                valueDay = WTCDateUtils.getDay(valueDate);
            }
            Date paramValueDate = tranStrToDate(paramValue);
            int paramValueDay = WTCDateUtils.getDay(paramValueDate);
            isFit = paramValueDay > valueDay;
        }
        return isFit;
    }

    /**
     * Inclusive form: operand "15" with field day 15 fits. Note that a date-valued String operand
     * such as "yyyy-MM-dd" is not accepted here, because a String is always parsed as an integer.
     */
    public static boolean dateLessOrEqualDay(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            int valueDay;
            if (value instanceof String) {
                valueDay = Integer.parseInt((String)value);
            } else {
                Date valueDate = tranStrToDate(value);
                valueDay = WTCDateUtils.getDay(valueDate);
            }
            Date paramValueDate = tranStrToDate(paramValue);
            int paramValueDay = WTCDateUtils.getDay(paramValueDate);
            isFit = paramValueDay <= valueDay;
        }
        return isFit;
    }

    /**
     * Inclusive greater form: field day >= operand day. Null on either side gives false, like the
     * other day helpers.
     */
    public static boolean dateGreateROrEqualDay(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            int valueDay;
            if (value instanceof String) {
                valueDay = Integer.parseInt((String)value);
            } else {
                Date valueDate = tranStrToDate(value);
                valueDay = WTCDateUtils.getDay(valueDate);
            }
            Date paramValueDate = tranStrToDate(paramValue);
            int paramValueDay = WTCDateUtils.getDay(paramValueDate);
            isFit = paramValueDay >= valueDay;
        }
        return isFit;
    }

    /**
     * Converts a date operand to the common Date form every comparison uses. Strings are parsed
     * strictly as "yyyy-MM-dd"; Date values pass through WTCDateUtils.getDayStartTime. null
     * returns null. If a string fails to parse, the error is logged and the original String
     * reaches the final cast, which then throws ClassCastException. Other types, such as a Long,
     * hit the same cast.
     */
    public static Date tranStrToDate(Object value) {
        if (value instanceof String) {
            try {
                value = WTCDateUtils.parseDate((String) value, "yyyy-MM-dd");
            } catch (ParseException e) {
                log.error("时间转化报错:{}", e.getMessage());
            }
        } else if (value instanceof Date) {
            value = WTCDateUtils.getDayStartTime((Date) value);
        }
        return (Date) value;
    }

    /**
     * The text operators cast both sides to String, so non-String data in these branches raises
     * ClassCastException. EQUAL and NOT_EQUAL use toString instead and accept any type.
     */
    public static boolean judgeStringCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum) {
        boolean isFit = false;
        switch (operatorEnum) {
            case EQUAL:
                isFit = stringEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = stringNotEquals(value, paramValue);
                break;
            case IS_NULL:
                isFit = WTCStringUtils.isEmpty((String) paramValue);
                break;
            case IS_NOT_NULL:
                isFit = WTCStringUtils.isNotEmpty((String) paramValue);
                break;
            case IN:
                isFit = stringIn((String) value, (String) paramValue);
                break;
            case NOT_IN:
                isFit = stringNotIn((String) value, (String) paramValue);
                break;
            case CONTAINS:
                isFit = stringContains((String) value, (String) paramValue);
                break;
            case NOT_CONTAINS:
                isFit = stringNotContains((String) value, (String) paramValue);
                break;
            case STARTS_WITH:
                isFit = stringStartsWith((String) value, (String) paramValue);
                break;
            case ENDS_WITH:
                isFit = stringEndsWith((String) value, (String) paramValue);
                break;
            default:
        }
        return isFit;
    }

    /**
     * Maps operators to the numeric helpers. LESS_THAN and GREATER_THAN call numberLessThanEquals
     * and numberGreaterThanEquals, which do strict comparisons despite their names.
     */
    public static boolean judgeNumberCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum) {
        boolean isFit = false;
        switch (operatorEnum) {
            case EQUAL:
                isFit = numberEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = numberNotEquals(value, paramValue);
                break;
            case LESS_THAN:
                isFit = numberLessThanEquals(value, paramValue);
                break;
            case LESS_OR_EQUAL:
                isFit = numberLessOrEquals(value, paramValue);
                break;
            case GREATER_THAN:
                isFit = numberGreaterThanEquals(value, paramValue);
                break;
            case GREATER_OR_EQUAL:
                isFit = numberGreaterOrEquals(value, paramValue);
                break;
            default:
        }
        return isFit;
    }

    /**
     * Same operator semantics as the string judge, but without CONTAINS, STARTS_WITH or ENDS_WITH;
     * those yield false for enum parameters.
     */
    public static boolean judgeEnumCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum) {
        boolean isFit = false;
        switch (operatorEnum) {
            case EQUAL:
                isFit = stringEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = stringNotEquals(value, paramValue);
                break;
            case IS_NULL:
                isFit = WTCStringUtils.isEmpty((String) paramValue);
                break;
            case IS_NOT_NULL:
                isFit = WTCStringUtils.isNotEmpty((String) paramValue);
                break;
            case IN:
                isFit = stringIn((String) value, (String) paramValue);
                break;
            case NOT_IN:
                isFit = stringNotIn((String) value, (String) paramValue);
                break;
            default:
        }
        return isFit;
    }

    /**
     * For object references, a field whose text is "0" counts as empty, like null. So a numeric id
     * of 0 satisfies IS_NULL and fails IS_NOT_NULL.
     */
    public static boolean judgeObjCondition(Object value, Object paramValue, RuleOperatorEnum operatorEnum) {
        boolean isFit = false;
        switch (operatorEnum) {
            case EQUAL:
                isFit = objEquals(value, paramValue);
                break;
            case NOT_EQUAL:
                isFit = objNotEquals(value, paramValue);
                break;
            case IS_NULL:
                isFit = paramValue == null || WTCStringUtils.equals(paramValue.toString(), "0");
                break;
            case IS_NOT_NULL:
                isFit = paramValue != null && !WTCStringUtils.equals(paramValue.toString(), "0");
                break;
            case IN:
                isFit = objIn(value, paramValue);
                break;
            case NOT_IN:
                isFit = objNotIn(value, paramValue);
                break;
            default:
        }
        return isFit;
    }

    /**
     * Compares the toString forms, with the operand first. Both must be non-null for a match.
     */
    public static boolean stringEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = WTCStringUtils.equals(value.toString(), paramValue.toString());
        }
        return isFit;
    }


    /**
     * Returns true for a present field with a null operand, and false whenever the field is null.
     */
    public static boolean stringNotEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = !WTCStringUtils.equals(value.toString(), paramValue.toString());
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    /**
     * The operand is a comma-separated list and the field must equal one entry exactly. No
     * trimming is done: the operand "a, b" splits into "a" and " b", so a field of "b" does not
     * match. String.split drops trailing empty entries, so "a,b," behaves like "a,b".
     */
    public static boolean stringIn(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            String[] strs = value.split(",");
            for (String str : strs
            ) {
                if (WTCStringUtils.equals(str, paramValue)) {
                    isFit = true;
                    break;
                }
            }
        }
        return isFit;
    }

    /**
     * Starts as fitting and flips to false on the first exact list match. A null operand with a
     * present field also fits, while a null field never does.
     */
    public static boolean stringNotIn(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = true;
            String[] strs = value.split(",");
            for (String str : strs
            ) {
                if (WTCStringUtils.equals(str, paramValue)) {
                    isFit = false;
                    break;
                }
            }
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    /**
     * Direction is reversed compared with IN: the field text is searched for the operand. For
     * example, field "abcdef" with operand "cd" does contain it, so this returns false.
     */
    public static boolean stringNotContains(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = !paramValue.contains(value);
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    /**
     * True when the operand text occurs anywhere inside the field text. Null on either side gives
     * false.
     */
    public static boolean stringContains(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = paramValue.contains(value);
        }
        return isFit;
    }

    /**
     * Checks that the field text begins with the operand text.
     */
    public static boolean stringStartsWith(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = paramValue.startsWith(value);
        }
        return isFit;
    }

    /**
     * Checks that the field text ends with the operand text.
     */
    public static boolean stringEndsWith(String value, String paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = paramValue.endsWith(value);
        }
        return isFit;
    }

    /**
     * Both sides are parsed from their toString with BigDecimal, so values from different numeric
     * types compare by value. compareTo ignores scale, so "1.0" equals "1". Non-numeric text
     * throws NumberFormatException.
     */
    public static boolean numberEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            isFit = decimalValue.compareTo(decimalParamValue) == 0;
        }
        return isFit;
    }

    /**
     * A present field with a null operand counts as not equal. A null field gives false.
     */
    public static boolean numberNotEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            isFit = decimalValue.compareTo(decimalParamValue) != 0;
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    /**
     * Despite the name, this is strict less-than: field < operand. Field 3 and operand 5 give
     * true; field 5 and operand 5 give false.
     */
    public static boolean numberLessThanEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            isFit = decimalParamValue.compareTo(decimalValue) < 0;
        }
        return isFit;
    }

    /**
     * Strict greater-than: field > operand, so equal values do not fit.
     */
    public static boolean numberGreaterThanEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            isFit = decimalParamValue.compareTo(decimalValue) > 0;
        }
        return isFit;
    }

    /**
     * Inclusive: field <= operand, so field 5 with operand 5 fits.
     */
    public static boolean numberLessOrEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            isFit = decimalParamValue.compareTo(decimalValue) <= 0;
        }
        return isFit;
    }

    /**
     * Inclusive: field >= operand.
     */
    public static boolean numberGreaterOrEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            BigDecimal decimalValue = new BigDecimal(value.toString());
            BigDecimal decimalParamValue = new BigDecimal(paramValue.toString());
            isFit = decimalParamValue.compareTo(decimalValue) >= 0;
        }
        return isFit;
    }

    /**
     * Object references are matched by their toString text, so a Long id 100 and the string "100"
     * are equal.
     */
    public static boolean objEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = WTCStringUtils.equals(value.toString(), paramValue.toString());
        }
        return isFit;
    }

    /**
     * Same null asymmetry as the other not-equals helpers: operand null with field present fits,
     * and field null never does.
     */
    public static boolean objNotEquals(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = !WTCStringUtils.equals(value.toString(), paramValue.toString());
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

    /**
     * Like stringIn, but it works on toString of both sides so numeric ids can be tested against a
     * comma-separated operand. Field 7 against "5,7,9" matches the second entry. Entries are not
     * trimmed.
     */
    public static boolean objIn(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            String valueStr = value.toString();
            String[] strs = valueStr.split(",");
            for (String str : strs
            ) {
                if (WTCStringUtils.equals(str, paramValue.toString())) {
                    isFit = true;
                    break;
                }
            }
        }
        return isFit;
    }

    /**
     * Starts true and clears on the first entry equal to the field's text. A null operand with a
     * present field fits, and a null field never does.
     */
    public static boolean objNotIn(Object value, Object paramValue) {
        boolean isFit = false;
        if (paramValue != null && value != null) {
            isFit = true;
            String valueStr = value.toString();
            String[] strs = valueStr.split(",");
            for (String str : strs
            ) {
                if (WTCStringUtils.equals(str, paramValue.toString())) {
                    isFit = false;
                    break;
                }
            }
        } else if (paramValue != null && value == null) {
            isFit = true;
        }
        return isFit;
    }

}
