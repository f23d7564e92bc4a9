/*
 * Evaluates date-range rules, stored as JSON that holds named conditions plus a boolean expression
 * over those names, against attendance data such as date type, day attribute, rest flag, shift and
 * time-bucket properties. Rule JSON is read from the wtbd_daterange entity by page number and
 * base-data id and kept in an application cache under the two values concatenated. Each evaluation
 * seeds every condition name as true in a map, and putMap or the participation-frequency checks
 * overwrite entries that apply. getResult then rewrites the expression into 1, 0, &, | and
 * parentheses and evaluates it with the recursive pro scanner. For overtime intervals, the code
 * can call a remote shift-split service, keep only segments that overlap the overtime window, and
 * accept the rule as soon as any one segment matches.
 */
package kd.wtc.wtbs.business.daterange;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.lang.NotNull;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.cache.IWTCAppCache;
import kd.wtc.wtbs.common.cache.relate.WTCAppCache;
import kd.wtc.wtbs.common.enums.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtbs.common.enums.TimeBucketPositionEnum;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.TimeIntervalResult;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;

public class DateRangeServiceImpl implements IDateRangeService {

    /**
     * Shared helper for the rule entity; every lookup filters on metanumber and basedataid and
     * reads the conditions column.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_daterange");
    /**
     * Helper for the participation-frequency entity; putTimebucketPositionMap loads one record by
     * id from the value of a datetypepattern condition.
     */
    private static HRBaseServiceHelper service = new HRBaseServiceHelper("wtbd_datetypeper");
    private static final Log logger = LogFactory.getLog(DateRangeServiceImpl.class);
    private static final String I_SHIFT_SPLIT_SERVICE = "IShiftSplitService";
    /**
     * Holds raw rule JSON keyed by page or meta number followed by the base-data id, and is shared
     * by both cache-aware lookups.
     */
    private static final IWTCAppCache appCache = WTCAppCache.get("wtbd_daterange");
    private static final String SHIFT_SPLIT_SIMPLE = "shiftSplitSimple";

    /**
     * Overwrites the map entry for this condition's name with the result of comparing the expected
     * value against the actual value bucketProp. With an unrecognised operator, the entry keeps
     * whatever the caller seeded, which is true in every caller here. For example, operator in
     * with value "1,2,3" and bucketProp "2" stores true, and not_in would store false.
     */
    private static void putMap(ConditionDto dto, String bucketProp, Map<String, Boolean> map) {
        String name = dto.getName();
        String operators = dto.getOperators();
        String value = dto.getValue();
        logger.debug("name ={} , bucketProp = {}, value = {}", name, bucketProp, value);
        switch (operators) {
            case "==":
                map.put(name, HRStringUtils.equals(value, bucketProp));
                break;
            case "!=":
                map.put(name, !HRStringUtils.equals(value, bucketProp));
                break;
            case "in":
                // List entries are compared exactly as split, with no trimming, so the stored
                // value must not have spaces after the commas.
                List<String> list = transformer2List(value);
                map.put(name, list.contains(bucketProp));
                break;
            case "not_in":
                List<String> list2 = transformer2List(value);
                map.put(name, !list2.contains(bucketProp));
                break;
            case "is_null":
                map.put(name, HRStringUtils.isEmpty(bucketProp));
                break;
            case "is_not_null":
                map.put(name, HRStringUtils.isNotEmpty(bucketProp));
                break;
            default:
                break;
        }
    }

    /**
     * String.split drops trailing empty entries, so "1,2," gives two elements.
     */
    private static List<String> transformer2List(String value) {
        String[] split = value.split(",");
        return Arrays.stream(split).collect(Collectors.toList());
    }

    /**
     * 传入指定的规则ID，判断是否符合
     *
     * @param dateType      日期类型
     * @param dateAttribute 日类型
     * @param pageNumber    基础页面
     * @param pkId          规则ID
     * @return true-符合传入条件
     */
    @Override
    public Boolean isSatisfyDateRange(Long dateType, String dateAttribute, String pageNumber, Long pkId) {

        // A cache miss or an empty cached string both fall through to the database query, and the
        // query result is then cached for later calls.
        String conditionJson = appCache.get(pageNumber + pkId, String.class);
        if (HRStringUtils.isEmpty(conditionJson)) {
            DynamicObject dynamicObject = serviceHelper.queryOne("conditions",
                    new QFilter[]{new QFilter("metanumber", "=", pageNumber), new QFilter("basedataid", "=", pkId)});
            // With no stored rule for this page and id, the data is treated as unrestricted and
            // passes.
            if (dynamicObject == null) {
                return Boolean.TRUE;
            }
            conditionJson = dynamicObject.getString("conditions");
            appCache.put(pageNumber + pkId, conditionJson);
        }

        // No time-bucket position is passed, so any timebucketposition condition is compared
        // against null.
        return matchDateRange(dateType, dateAttribute, conditionJson, null);

    }

    /**
     * Decides whether thisCondition duplicates one of the stored conditions. Each condition name
     * in the expression is replaced by the text param+operator+value, and the expanded strings are
     * compared exactly. A parse or other exception is logged and gives false.
     */
    @Override
    public Boolean isContentDateRange(List<String> contentCondition, String thisCondition) {

        AccessDto selectedDto = null;
        AccessDto thisDto = null;
        try {
            // 将当前条件改成字符串
            thisDto = SerializationUtils.fromJsonString(thisCondition, AccessDto.class);
            List<ConditionDto> thisConditionList = thisDto.getConditionList();
            String thisExpressStr = thisDto.getConditionExpressStr();
            // 将值对应,并连接
            for (ConditionDto dto : thisConditionList) {
                String name = dto.getName();
                String param = dto.getParam();
                String operator = dto.getOperators();
                String value = dto.getValue();
                // Plain substring replacement applied in list order; trim runs on every pass, so
                // only outer whitespace is removed and inner spacing must match for equality.
                thisExpressStr = thisExpressStr.trim().replace(name, param + operator + value);
            }
            List<String> thisDateRangeResult = Arrays.asList(thisExpressStr.split(""));

            // 将之前录入的条件改成字符串
            for (String condition : contentCondition) {
                selectedDto = SerializationUtils.fromJsonString(condition, AccessDto.class);
                List<ConditionDto> selectedConditionList = selectedDto.getConditionList();
                String selectedExpressStr = selectedDto.getConditionExpressStr();
                for (ConditionDto dto : selectedConditionList) {
                    String name = dto.getName();
                    String param = dto.getParam();
                    String operator = dto.getOperators();
                    String value = dto.getValue();
                    selectedExpressStr = selectedExpressStr.trim().replace(name, param + operator + value);
                }

                // Strings of different length cannot be equal, so this check skips the full
                // comparison cheaply.
                if (thisExpressStr.length() != selectedExpressStr.length()) {
                    continue;
                }
                if (HRStringUtils.equals(thisExpressStr,selectedExpressStr)) {
                    return Boolean.TRUE;
                }
            }

        } catch (Exception e) {
            logger.error("JsonProcessingException:", e.getMessage());
        }
        return Boolean.FALSE;

    }

    @Override
    public Map<Long, String> queryDateRangeCondition(String pageNumber, Collection<Long> pkIdColl) {
        // Ids with no record are simply absent from the returned map; if an id has several
        // records, the merge function keeps the later one.
        DynamicObject[] dataRangeDys = serviceHelper.query("basedataid,conditions",
                new QFilter[]{new QFilter("metanumber", "=", pageNumber), new QFilter("basedataid", "in", pkIdColl)});
        // 转换为Map
        return Arrays.stream(dataRangeDys).collect(Collectors.toMap(dy -> dy.getLong("basedataid"),
                dy -> dy.getString("conditions"), (o1,o2) -> o2));
    }


    /**
     * Delegates to the JSON overload with a null time-bucket position; malformed or null JSON
     * yields true there.
     */
    @Override
    public Boolean isSatisfyDateRange(Long dateType, String dateAttribute, String conditionJson) {

        return matchDateRange(dateType, dateAttribute, conditionJson, null);
    }

    @Override
    public Boolean isSatisfyDateRange(Long dateType, String dateAttribute, AccessDto accessDto) {
        return matchDateRange(dateType, dateAttribute, accessDto, null);
    }

    /**
     * Variant that also checks a rest flag. A condition whose param contains off is compared
     * against "true", "false" or "null" from String.valueOf(isoff). A null accessDto means no
     * rule, which gives true.
     */
    @Override
    public Boolean isSatisfyDateRange(Long dateType, String dateAttribute, Boolean isoff, AccessDto accessDto) {
        if (accessDto == null) {
            return Boolean.TRUE;
        }
        List<ConditionDto> conditionList = accessDto.getConditionList();
        String conditionExpressStr = accessDto.getConditionExpressStr();

        Map<String, Boolean> map = Maps.newHashMapWithExpectedSize(16);
        // 逐条计算条件结果并存放
        for (ConditionDto dto : conditionList) {
            // Seeding true means a condition that does not apply to the supplied inputs cannot
            // make the expression fail.
            map.put(dto.getName(), Boolean.TRUE);
            // A null or zero date type leaves the seeded true for datetype conditions. Because the
            // check uses contains, a datetypepattern param also matches here.
            if (!dto.getParam().contains("datetype") || dateType == null || dateType == 0) {
                // 跳过日期类型，不匹配
            } else {
                putMap(dto, String.valueOf(dateType), map);
            }

            if (!dto.getParam().contains("dateattribute") || HRStringUtils.isEmpty(dateAttribute)) {
                // 不处理日类型
            } else {
                putMap(dto, dateAttribute, map);
            }

            // Runs after the two checks above, so for a param matching several keywords the last
            // applicable comparison decides the entry.
            if (dto.getParam().contains("off")) {
                putMap(dto, String.valueOf(isoff), map);
            }
        }

        return getResult(conditionExpressStr, map);
    }

    /**
     * Parse failure is logged and leaves accessDto null, which the next overload treats as no rule
     * and answers true.
     */
    @NotNull
    private Boolean matchDateRange(Long dateType, String dateAttribute, String conditionJson, String timeBucketPosition) {
        AccessDto accessDto = null;
        try {
            accessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
        } catch (Exception e) {
            logger.error("JsonProcessingException:", e.getMessage());
        }
        return matchDateRange(dateType, dateAttribute, accessDto, timeBucketPosition);
    }

    /**
     * Core evaluation used with an optional time-bucket position. Each condition is seeded true,
     * then compared by keyword found in its param: datetype against dateType, dateattribute
     * against dateAttribute, timebucketposition against the given position. The entries are
     * combined through the rule's expression.
     */
    @NotNull
    private Boolean matchDateRange(Long dateType, String dateAttribute, AccessDto accessDto, String timeBucketPosition) {
        if (accessDto == null) {
            return Boolean.TRUE;
        }
        List<ConditionDto> conditionList = accessDto.getConditionList();
        String conditionExpressStr = accessDto.getConditionExpressStr();

        Map<String, Boolean> map = Maps.newHashMapWithExpectedSize(16);
        // 逐条计算条件结果并存放
        for (ConditionDto dto : conditionList) {
            map.put(dto.getName(), Boolean.TRUE);
            String param = dto.getParam();
            // A condition with an empty param stays true and skips the contains checks below.
            if (HRStringUtils.isEmpty(param)) {
                continue;
            }

            if (!dto.getParam().contains("datetype") || dateType == null || dateType == 0L) {
                // 跳过日期类型，不匹配
            } else {
                putMap(dto, String.valueOf(dateType), map);
            }

            if (!dto.getParam().contains("dateattribute") || HRStringUtils.isEmpty(dateAttribute)) {
                // 不处理日类型
            } else {
                putMap(dto, dateAttribute, map);
            }
            // 时段属性的枚举
            if (dto.getParam().contains("timebucketposition")) {
                // Unlike the date checks, this runs even when timeBucketPosition is null, so ==
                // and in comparisons then normally fail while is_null can succeed.
                putMap(dto, timeBucketPosition, map);
            }
        }

        return getResult(conditionExpressStr, map);
    }

    /**
     * Turns the rule expression into a 0/1 formula and evaluates it. Example: "(c1 and c2) or c3"
     * with c1=true, c2=false, c3=true becomes "(1&0)|1", and the result is true.
     */
    public static boolean getResult(String str, Map<String, Boolean> params) {
        // Spaces are stripped first, so names and operators must be contiguous tokens. "and"
        // becomes & before "or" becomes |.
        str = str.replaceAll(" +", "");
        str = str.replaceAll("and", "&");
        str = str.replace("or", "|");
        Set<Map.Entry<String, Boolean>> entrySet = params.entrySet();
        for (Map.Entry<String, Boolean> entry : entrySet) {
            // The lookahead stops a name like c1 from also matching the start of c12. Keys are
            // used as regular expressions, and any character other than 0, 1, &, | or parentheses
            // is skipped later by pro.
            str = str.replaceAll(entry.getKey() + "(?![0-9])", entry.getValue() ? "1" : "0");
        }
        // 返回值中第27位表示表达式结果，低位为下标
        int pro = pro(str.toCharArray(), 0);
        // Integer.MIN_VALUE / 16 is -2^27, whose set bits are 27 through 31. Testing bit 27
        // therefore reads the true flag, while bits 0 to 26 carry the scan index.
        return (pro & (1 << 27)) != 0;
    }

    /**
     * 计算由 1、0、&、|、括号组成的表达式
     */
    public static boolean get(String str) {
        // Input must already use only 1, 0, &, | and parentheses, as getResult produces.
        int pro = pro(str.toCharArray(), 0);
        return (pro & (1 << 27)) != 0;
    }

    /**
     * Scans left to right from beginIdx and returns the stopping index OR'd with the flag bits.
     * culResult is either the flag (true) or 0 (false). It starts true with a pending &, so the
     * first operand decides the value. Skipping ahead on a decided value gives & higher precedence
     * than |. For example, "0|1&0" steps false, then true after |, then false after &, giving
     * false. "0&1|1" skips past "1" to | and ends true.
     */
    private static int pro(char[] arr, int beginIdx) {
        // 高位标志表示当前结果为true，与下标做或运算时不会互相影响
        int culResult = Integer.MIN_VALUE / 16, i = beginIdx, len = arr.length;
        //注意初始值
        char preSign = '&', c;
        // Stops early at a closing parenthesis and returns that index to the caller.
        for (; i < len; i++) {
            c = arr[i];
            //子节点返回
            if (c == ')') return i | culResult;
            // The sub-expression is evaluated recursively, the scan resumes at its closing
            // parenthesis, and its value is then handled below as a plain 0 or 1 operand.
            if (c == '(') {
                int pro = pro(arr, i + 1);
                // Integer.MAX_VALUE / 16 is 2^27-1, which masks off the flag bits and leaves the
                // index of the matching parenthesis.
                int subAns = pro & (Integer.MIN_VALUE / 16), newIdx = pro & Integer.MAX_VALUE / 16;
                i = newIdx;
                c = subAns == 0 ? '0' : '1';
            }
            if (c == '|') {
                preSign = c;
                // A true value before | cannot change, so the scan jumps to the next | or ) at
                // this depth. The -1 offsets the loop increment.
                if (culResult != 0) i = getIdx4CurLevel(arr, i + 1) - 1;
                continue;
            }
            if (c == '&') {
                preSign = c;
                // A false value before & stays false until the next | at this depth, so the
                // operands in between are skipped.
                if (culResult == 0) i = getIdx4CurLevel(arr, i + 1) - 1;
                continue;
            }
            // A 1 after | makes the result true; a 1 after & leaves it unchanged.
            if (c == '1') {
                if (preSign == '|') {
                    culResult = Integer.MIN_VALUE / 16;
                }
                continue;
            }
            // A 0 after & makes the result false; a 0 after | leaves it unchanged.
            if (c == '0') {
                if (preSign == '&') {
                    culResult = 0;
                }
            }
        }
        // At the top level, i equals the array length here. Only the flag bits are read by the
        // callers.
        return i | culResult;
    }

    /**
     * Returns the index of the first ) or | at nesting depth zero from beginIdx, or arr.length if
     * there is none. An opening parenthesis raises the depth and a closing one lowers it, so a
     * nested | is never returned.
     */
    private static int getIdx4CurLevel(char[] arr, int beginIdx) {
        int len = arr.length, c = 0, i = beginIdx;
        for (; i < len; i++) {
            if (arr[i] == '(') {
                c++;
                continue;
            }
            if (arr[i] == ')' || (arr[i] == '|' && c == 0)) {
                if (c == 0) return i;
                else c--;
            }
        }
        return i;
    }

    /**
     * Unlike the page-and-id overload for date types, a missing rule here gives false, and so does
     * a null interval or a null shift.
     */
    @Override
    public Boolean isSatisfyDateRange(String matchSource, TimeInterval interval, String metaNumber, Long pkId) {
        // valiteParam already loads the rule, so the second getConditions call is served from the
        // cache.
        if (!valiteParam(interval, metaNumber, pkId)) return Boolean.FALSE;

        Optional<String> option = getConditions(metaNumber, pkId);
        if (!option.isPresent()) {
            return Boolean.FALSE;
        }

        logger.debug("metaNumber = {}, pkId = {}, option = {}", metaNumber, pkId, option.get());
        return isSatisfyDateRange(matchSource, interval, option.get());
    }

    /**
     * Uses the shift-split service only when the rule has time-bucket conditions and the interval
     * has shift bounds and an overtime bound. Otherwise it builds one synthetic segment from the
     * interval. Segments are filtered to the overtime window, and matchSource "1" selects the
     * base-date matching while any other value selects the calculation-rule matching.
     */
    @Override
    public Boolean isSatisfyDateRange(String matchSource, TimeInterval interval, String condition) {

        if (interval == null || HRStringUtils.isEmpty(condition)) {
            return Boolean.FALSE;
        }
        //查询班次切分结果
        List<TimeIntervalResult> timeIntervalResultList = Lists.newArrayListWithExpectedSize(16);
        logger.info("DateRangeServiceImpl.isSatisfyDateRange matchSource={}, getStartDate={}, getEndDate={}, getOtStartDate={} ,getOtEndDate={}", matchSource, interval.getStartDate(), interval.getEndDate(), interval.getOtStartDate(), interval.getOtEndDate());
        // The synthetic segment has no interval dates, so filterNotInOTTime keeps it. A rest shift
        // flagged as non-planned gets the NON_PLAN_TIME codes for both bucket fields.
        if (!isNeedQueryShiftSplitSimple(interval, condition)) {
            logger.info("DateRangeServiceImpl.isSatisfyDateRange isNeedQueryShiftSplitSimple = false,matchSource={} ", matchSource);
            TimeIntervalResult timeIntervalResult = new TimeIntervalResult();
            Shift shiftSpec = interval.getShiftSpec();
            timeIntervalResult.setShiftSpec(shiftSpec);
            timeIntervalResult.setDateType(interval.getDateType());
            timeIntervalResult.setDateAttribute(interval.getDateAttribute());
            // 非计划休息的设置
            if (shiftSpec != null && shiftSpec.getOffNonPlan() && shiftSpec.isOff()) {
                // The remaining synthetic fields stay unset, so bucket-position conditions compare
                // against null for any other shift.
                timeIntervalResult.setTimeBucketPosition(TimeBucketPositionEnum.NON_PLAN_TIME.getCode());
                timeIntervalResult.setShiftTimeBucketProperty(ShiftTimeBucketPropertyEnum.NON_PLAN_TIME.getCode());
            }
            timeIntervalResultList.add(timeIntervalResult);
        } else {
            // 如果班次结束时间 | 加班开始时间或加班结束时间，任何一个不存在，则为非加班规则，不匹配
            if (interval.getStartDate() == null || interval.getEndDate() == null || (null == interval.getOtStartDate()
                    || null == interval.getOtEndDate())) {
                // isNeedQueryShiftSplitSimple lets through the case where one overtime bound is
                // null, so that case is rejected here before the remote call.
                return Boolean.FALSE;
            }

            logger.info("timeIntervalResultList invoke:matchSource = {} ,rosterDate={}, shiftId = {}, dateType = {}, dateAttribute = {}, startDate = {}, endDate = {}, otStartDate = {}, otEndDate = {}, condition={}", matchSource, interval.getRosterDate(), interval.getShiftSpec() == null ? null : interval.getShiftSpec().getId(),
                    interval.getDateType(), interval.getDateAttribute(), interval.getStartDate(),
                    interval.getEndDate(), interval.getOtStartDate(), interval.getOtEndDate(), condition);
            // Calls the shiftSplitSimple method of IShiftSplitService in the wtes app through
            // WTCServiceHelper with the whole interval, and casts the returned object to the
            // segment list.
            timeIntervalResultList = (List<TimeIntervalResult>) WTCServiceHelper.invokeBizService("wtc",
                    "wtes", I_SHIFT_SPLIT_SERVICE, SHIFT_SPLIT_SIMPLE, interval);
        }

        // An empty or null split result means there is nothing to match.
        if (CollectionUtils.isEmpty(timeIntervalResultList)) {
            return Boolean.FALSE;
        }
        for (TimeIntervalResult timeIntervalResult : timeIntervalResultList) {
            logger.info("timeIntervalResult.getTimeBucketPosition = {}", timeIntervalResult.getTimeBucketPosition());
        }

        // 数据过滤，保留与加班区段有交集的数据
        List<TimeIntervalResult> afterFilterOTTime = filterNotInOTTime(timeIntervalResultList, interval);
        // 基础来源 - 考勤日期：枚举属性匹配
        if (HRStringUtils.equals(matchSource, "1")) {
            // Base-date matching uses only date type, day attribute and time-bucket position.
            return matchBaseDate(afterFilterOTTime, interval, condition);
        }
        // 计算规则：枚举属性匹配
        return matchCalculRule(afterFilterOTTime, interval, condition);

    }

    /**
     * Returns a filtered copy, so the caller's list is left unchanged. A segment is dropped when
     * it ends at or before the overtime start or starts at or after the overtime end, so touching
     * edges count as no overlap. For example, a segment from 08:00 to 12:00 and overtime from
     * 12:00 to 14:00 gives removal. Segments with a missing bound are kept.
     */
    private List<TimeIntervalResult> filterNotInOTTime(List<TimeIntervalResult> timeIntervalResultList, TimeInterval interval) {
        List<TimeIntervalResult> intervalResults = Lists.newArrayListWithExpectedSize(10);
        intervalResults.addAll(timeIntervalResultList);
        Date otStartDate = interval.getOtStartDate();
        Date otEndDate = interval.getOtEndDate();
        for (Iterator<TimeIntervalResult> iterator = intervalResults.iterator(); iterator.hasNext(); ) {
            TimeIntervalResult timeIntervalResult = iterator.next();
            Date startDate = timeIntervalResult.getIntervalStartDate();
            Date endDate = timeIntervalResult.getIntervalEndDate();
            // 与加班区段无交集的区段切分结果
            if (startDate == null || endDate == null) {
                // This also keeps the synthetic segment, so the overtime dates are dereferenced
                // only for segments that carry dates.
                continue;
            }
            // Overtime dates are non-null here, because segments with dates come only from the
            // remote path that checked them.
            if (endDate.getTime() <= otStartDate.getTime() || startDate.getTime() >= otEndDate.getTime()) {
                iterator.remove();
            }
        }
        return intervalResults;
    }

    /**
     * 判断规则有没有时段相关属性,即要不要调用班次切分服务
     *
     * @param interval      班次相关信息
     * @param conditionJson 日期范围规则
     * @return true-表示需要查询
     */
    private boolean isNeedQueryShiftSplitSimple(TimeInterval interval, String conditionJson) {
        // 如果班次结束时间 | 加班开始时间或加班结束时间，任何一个不存在，则为非加班规则，不匹配
        if (interval.getStartDate() == null || interval.getEndDate() == null || (null == interval
                .getOtStartDate() && null == interval.getOtEndDate())) {
            // Shift bounds missing, or both overtime bounds missing, means no split; a single
            // missing overtime bound still continues.
            return false;
        }
        // Any timebucketposition or shifttimebucketproperty condition in the rule makes the split
        // necessary; unparsable JSON does not.
        logger.info("DateRangeServiceImpl.isNeedQueryShiftSplitSimple conditionJson={} ", conditionJson);
        // JSON -> AccessDto
        Optional<AccessDto> optional = getAccessDto(conditionJson);
        if (!optional.isPresent()) {
            logger.info("DateRangeServiceImpl.isNeedQueryShiftSplitSimple optional.isPresent() = false ");
            return false;
        }

        List<ConditionDto> conditionList = optional.get().getConditionList();
        // 过滤出包含timebucketposition/shifttimebucketproperty的条件
        List<ConditionDto> result = conditionList.stream().filter(
                dto -> dto.getParam().contains("timebucketposition")
                        || dto.getParam().contains("shifttimebucketproperty"))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(result)) {
            logger.info("DateRangeServiceImpl.isNeedQueryShiftSplitSimple result.isEmpty = true ");
            return false;
        }
        return true;
    }

    /**
     * Checks the interval, the presence of a stored rule and the presence of a shift, in that
     * order; any failure gives false.
     */
    private boolean valiteParam(TimeInterval interval, String metaNumber, Long pkId) {
        if (interval == null) {
            return false;
        }

        Optional<String> option = getConditions(metaNumber, pkId);
        if (!option.isPresent()) {
            return false;
        }

        if (interval.getShiftSpec() == null) {
            return false;
        }

        logger.debug("input param:rosterDate={}, shiftId = {}, dateType = {}, dateAttribute = {}, startDate = {}, endDate = {}, otStartDate = {}, otEndDate = {}, metaNumber={} ,pkId = {}", interval.getRosterDate(), interval.getShiftSpec().getId(),
                interval.getDateType(), interval.getDateAttribute(), interval.getStartDate(),
                interval.getEndDate(), interval.getOtStartDate(), interval.getOtEndDate(), metaNumber, pkId);
        return true;
    }

    /**
     * 基础来源为考勤日期的匹配方法，
     * 逐个时段切分结果按日期类型、日类型和时段属性进行匹配
     *
     * @param timeIntervalResultList timeIntervalResultList 班次切分结果集合
     * @param interval               time传入参数
     * @param conditionJson          匹配规则
     * @return 是否匹配，true 匹配
     */
    private boolean matchBaseDate(List<TimeIntervalResult> timeIntervalResultList, TimeInterval interval, String conditionJson) {

        // The first segment whose bucket position satisfies the rule wins; an empty list gives
        // false.
        for (TimeIntervalResult timeIntervalResult : timeIntervalResultList) {

            logger.debug("matchBaseDate query result:timeBucketPosition = {}", timeIntervalResult.getTimeBucketPosition());

            boolean isMatch = matchDateRange(interval.getDateType(), interval.getDateAttribute(), conditionJson, timeIntervalResult.getTimeBucketPosition());
            if (isMatch) {
                return true;
            }
        }
        return false;
    }


    /**
     * Parses the rule once and computes the participation-frequency results once, because they
     * depend on the interval rather than on the segment. Each segment is then tested, and the
     * first match returns true.
     */
    private boolean matchCalculRule(List<TimeIntervalResult> timeIntervalResultList, TimeInterval interval, String conditionJson) {

        Optional<AccessDto> optional = getAccessDto(conditionJson);
        if (!optional.isPresent()) {
            logger.info("DateRangeServiceImpl.matchCalculRule ioptional.isPresent() = false ");
            return false;
        }
        // 参加频度的匹配
        Map<String, Boolean> timebucketPositionMap = matchTimebucketPosition(optional.get(), interval);
        for (TimeIntervalResult timeIntervalResult : timeIntervalResultList) {

            logger.debug("matchCalculRule query result:timeBucketPosition = {}, shiftTimeBucketProperty = {}", timeIntervalResult.getTimeBucketPosition(),
                    timeIntervalResult.getShiftTimeBucketProperty());
            boolean isMatch = matchDateRange(timeIntervalResult, optional.get(), timebucketPositionMap, interval);
            if (isMatch) {
                return true;
            }
        }
        logger.info("DateRangeServiceImpl.matchCalculRule result = false ");
        return false;
    }

    /**
     * Same cache-then-database lookup as the page-and-id overload, returning empty when no record
     * exists.
     */
    private static Optional<String> getConditions(String metaNumber, Long pkId) {
        String conditionJson = appCache.get(metaNumber + pkId, String.class);
        if (HRStringUtils.isEmpty(conditionJson)) {
            DynamicObject dynamicObject = serviceHelper.queryOne("conditions",
                    new QFilter[]{new QFilter("metanumber", "=", metaNumber), new QFilter("basedataid", "=", pkId)});
            if (dynamicObject == null) {
                return Optional.empty();
            }
            conditionJson = dynamicObject.getString("conditions");
            appCache.put(metaNumber + pkId, conditionJson);
        }
        return Optional.of(conditionJson);
    }

    /**
     * Fullest evaluation: date type, day attribute, participation frequency, rest flag, shift,
     * time-bucket position and shift time-bucket property. Every condition starts true, and the
     * checks below overwrite it in order.
     */
    private Boolean matchDateRange(TimeIntervalResult intervalResult, AccessDto accessDto,
                                   Map<String, Boolean> timebucketPositionMap, TimeInterval interval) {
        List<ConditionDto> conditionList = accessDto.getConditionList();
        String conditionExpressStr = accessDto.getConditionExpressStr();

        Map<String, Boolean> map = Maps.newHashMapWithExpectedSize(16);
        Long dateType = interval.getDateType();
        String dateAttribute = interval.getDateAttribute();
        String timeBucketPosition = intervalResult.getTimeBucketPosition();
        String shiftTimeBucketProperty = intervalResult.getShiftTimeBucketProperty();
        Shift shiftSpec = interval.getShiftSpec();
        // A null shift is treated as not a rest day for this string, but rest conditions are only
        // evaluated when a shift exists.
        String isOff = (shiftSpec == null) ? Boolean.FALSE.toString()
                : String.valueOf(shiftSpec.isOff());
        // 逐条计算条件结果并存放
        for (ConditionDto dto : conditionList) {
            map.put(dto.getName(), Boolean.TRUE);
            // A datetypepattern param also contains datetype, so it is compared here first and
            // then overwritten below.
            if (!dto.getParam().contains("datetype") || dateType == null || dateType == 0L) {
                // 跳过日期类型，不匹配
            } else {
                putMap(dto, String.valueOf(dateType), map);
            }

            if (!dto.getParam().contains("dateattribute") || HRStringUtils.isEmpty(dateAttribute)) {
                // 跳过日类型，不匹配
            } else {
                putMap(dto, dateAttribute, map);
            }
            // 参加频度匹配结果
            if (dto.getParam().contains("datetypepattern")) {
                // A frequency condition missing from the precomputed map, because its record was
                // not found, evaluates to false.
                map.put(dto.getName(), timebucketPositionMap.getOrDefault(dto.getName(), Boolean.FALSE));
            }

            // 休息属性
            if (dto.getParam().contains("off") && shiftSpec != null) {
                // The value compared is "true" or "false" from shiftSpec.isOff().
                putMap(dto, isOff, map);
            }
            // 班次
            if (dto.getParam().contains("shiftspec") && shiftSpec != null && shiftSpec.getId() != 0L) {
                // Entered only when the shift id is nonzero, and compares the condition value
                // against the shift's boId.
                putMap(dto, String.valueOf(shiftSpec.getBoId()), map);
            }
            // 时段属性
            if (dto.getParam().contains("timebucketposition")) {
                putMap(dto, timeBucketPosition, map);
            }
            // 时段属性枚举
            if (dto.getParam().contains("shifttimebucketproperty")) {
                putMap(dto, shiftTimeBucketProperty, map);
            }
        }

        return getResult(conditionExpressStr, map);
    }

    /**
     * Builds condition name to hit for each datetypepattern condition, testing the overtime window
     * against the frequency definition on the roster date. Each condition triggers one database
     * load.
     */
    private Map<String, Boolean> matchTimebucketPosition(AccessDto accessDto, TimeInterval interval) {
        List<ConditionDto> conditionList = accessDto.getConditionList();
        // 过滤出规则条件中的参加频度条件
        List<ConditionDto> result = conditionList.stream().filter(dto -> dto.getParam()
                .contains("datetypepattern")).collect(Collectors.toList());
        Map<String, Boolean> map = Maps.newHashMapWithExpectedSize(16);
        for (ConditionDto conditionDto : result) {
            // Always true after the filter above.
            if (conditionDto.getParam().contains("datetypepattern")) {
                // 在这里判断是否是参与频度的模式是否命中
                putTimebucketPositionMap(map, conditionDto,
                        WTCDateUtils.toLocalDate(interval.getRosterDate()),
                        WTCDateUtils.toLocalDateTime(interval.getOtStartDate()),
                        WTCDateUtils.toLocalDateTime(interval.getOtEndDate()));
            }
        }
        return map;
    }

    /**
     * JSON -> AccessDto
     *
     * @param conditionJson
     * @return AccessDto
     */
    private Optional<AccessDto> getAccessDto(String conditionJson) {
        // Parse failures are logged and returned as empty instead of being thrown.
        AccessDto accessDto;
        try {
            logger.info("DateRangeServiceImpl.getAccessDto conditionJson = {} ", conditionJson);
            accessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
            return Optional.of(accessDto);
        } catch (Exception e) {
            logger.error("JsonProcessingException:", e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * 判断加班区段是否命中参与频度
     *
     * @param map
     * @param dto
     * @param shiftDate 区段班次日期 日期
     * @param startTime 加班开始时间 时间点
     * @param endTime   结束时间
     */
    private void putTimebucketPositionMap(Map<String, Boolean> map, ConditionDto dto, LocalDate shiftDate,
                                          LocalDateTime startTime, LocalDateTime endTime) {
        // Leaves the map untouched when the record is missing, so the caller's default of false
        // applies. A non-numeric value makes Long.parseLong throw.
        Boolean flag = Boolean.FALSE;

        String value = dto.getValue();
        // 通过ID查询参与频度数据
        DynamicObject dynamicObject = service
                .loadDynamicObject(new QFilter("id", "=", Long.parseLong(value)));
        if (dynamicObject == null) {
            return;
        }
        logger.debug("dynamicObject.id = {}", dynamicObject.get("id"));
        String datatype = dynamicObject.getString("datatype");
        // datatype "2" tests fixed time windows and "3" tests weekly windows; any other type
        // stores false.
        if (HRStringUtils.equals(datatype, "2")) {
            flag = fixIntersect(startTime, endTime, shiftDate, dynamicObject);
        } else if (HRStringUtils.equals(datatype, "3")) {
            flag = weekIntersect(startTime, endTime, shiftDate, dynamicObject);
        }
        map.put(dto.getName(), flag);
    }

    /**
     * Each fixtimeentity row gives start and end as seconds from midnight of the shift date. A tag
     * of C moves that end one day later and Q moves it one day earlier. For example, begintime
     * 79200 with a plain tag and endtime 21600 tagged C gives 22:00 on the shift date to 06:00 the
     * next day. The first row that overlaps the overtime returns true; no rows gives false.
     */
    private boolean fixIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate, DynamicObject dynamicObject) {
        // 这里调用判断区段的方法
        boolean flag = false;
        DynamicObjectCollection fixtimeentity = dynamicObject.getDynamicObjectCollection("fixtimeentity");
        for (DynamicObject fixtime : fixtimeentity) {
            String stagdate = fixtime.getString("stagdate");
            int begintime = fixtime.getInt("begintime");
            String etagdate = fixtime.getString("etagdate");
            int endtime = fixtime.getInt("endtime");
            LocalDateTime enableStart = shiftDate.atStartOfDay().plusSeconds(begintime);
            LocalDateTime enableEnd = shiftDate.atStartOfDay().plusSeconds(endtime);
            if (stagdate.equals("C")) {
                // 当前日期 加一天
                enableStart = enableStart.plusDays(1);
            } else if (stagdate.equals("Q")) {
                enableStart = enableStart.plusDays(-1);
            }
            if (etagdate.equals("C")) {
                enableEnd = enableEnd.plusDays(1);
            } else if (etagdate.equals("Q")) {
                enableEnd = enableEnd.plusDays(-1);
            }
            logger.debug("enableStart={}, enableEnd={}, startTime={}, endTime{}",
                    enableStart,enableEnd,startTime,endTime);
            flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
            if (flag) break;
        }
        return flag;
    }

    /**
     * Finds the weekentry row whose weekday string equals the ISO day number (Monday 1 to Sunday
     * 7) of the shift date and that is enabled. Only the first such row is used.
     */
    private boolean weekIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate, DynamicObject dynamicObject) {
        boolean flag = false;
        DayOfWeek dayOfWeek = shiftDate.getDayOfWeek();
        DynamicObjectCollection weekentry = dynamicObject.getDynamicObjectCollection("weekentry");

        // 在weekentry 找到当前星期且dayenable为TRUE的weekDay
        List<DynamicObject> dayenable = weekentry.stream().filter(e -> e.getBoolean("dayenable")
                && e.getString("weekday").equals(String.valueOf(dayOfWeek.getValue()))).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(dayenable)) {
            // 取第一个对象
            DynamicObject currentWeekDay = dayenable.get(0);
            String timetype = currentWeekDay.getString("timetype");
            // timetype =1 24时型
            if (timetype.equals("1")) {
                // Type 1 covers the whole shift date, from midnight to the day's last instant as
                // given by WTCDateUtils.getDayLastDate.
                LocalDateTime enableStart = shiftDate.atStartOfDay();
                LocalDateTime enableEnd = WTCDateUtils.toLocalDateTime(WTCDateUtils.getDayLastDate(WTCDateUtils.toDate(shiftDate)));
                flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
            } else {
                // 非24时型逻辑
                flag = defineIntersect(startTime, endTime, shiftDate, currentWeekDay);
            }
        }
        return flag;
    }

    /**
     * Tests up to five slots, start1/end1 through start5/end5, each in seconds of the day on the
     * shift date. A slot with both values 0 is unused. For example, 30600 becomes 08:30:00. The
     * first overlapping slot returns true.
     */
    private boolean defineIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDate shiftDate, DynamicObject currentWeekDay) {
        boolean flag = false;
        for (int i = 1; i <= 5; i++) {
            // 以秒数表示一天中的时刻, 例如3428 : 00:57:08
            int startSecond = currentWeekDay.getInt("start" + i);
            int endSecond = currentWeekDay.getInt("end" + i);
            // 区段不全为0
            if (startSecond > 0 || endSecond > 0) {
                // Hours, minutes and seconds come from integer division; for instance 3428 gives
                // 0, 57 and 8.
                LocalDateTime enableStart = shiftDate.atTime(startSecond / 3600,
                        (startSecond % 3600 / 60), (startSecond % 3600 % 60));
                LocalDateTime enableEnd = shiftDate.atTime(endSecond / 3600,
                        (endSecond % 3600 / 60), (endSecond % 3600 % 60));
                flag = timeIntersect(enableStart, enableEnd, startTime, endTime);
                if (flag) {
                    return flag;
                }
            }
        }
        return flag;
    }

    /**
     * 判断时间区段是否有交集
     * 如果任一参数为空,返回false
     * @param startTime   区段1 的开始
     * @param endTime     区段1 的结束
     * @param otStartTime 区段2 的开始
     * @param otendTime   区段2 结束
     * @return boolean 有交集为true,没有交集为false
     */
    private boolean timeIntersect(LocalDateTime startTime, LocalDateTime endTime, LocalDateTime otStartTime,
                                  LocalDateTime otendTime) {
        // Overlap holds when the window starts before the overtime end and does not end before the
        // overtime start. Touching edges therefore count here, unlike in filterNotInOTTime: a
        // window ending at 12:00 and overtime starting at 12:00 overlap.
        return startTime != null
                && endTime != null
                && otStartTime != null
                && otendTime != null
                && startTime.isBefore(otendTime)
                && !endTime.isBefore(otStartTime);
    }

}
