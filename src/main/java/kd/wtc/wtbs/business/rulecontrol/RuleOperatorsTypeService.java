/*
 * Builds, for each rule parameter type, the list of comparison operators a rule condition may
 * offer, and caches the full type-to-operators map once per language tag. Each type-specific
 * getter builds a new list of operator maps from the statically imported operator enum constants.
 * getComparisonOperatorsMapNoCache combines those lists into one map keyed by each parameter
 * type's value. getComparisonOperatorsMap resolves the request's language, falling back to
 * Lang.get(), and returns the cached map for that tag, building and storing one on a miss.
 */
package kd.wtc.wtbs.business.rulecontrol;

import static kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum.*;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.personfilter.enums.RuleParamTypeEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class RuleOperatorsTypeService {

    /**
     * Used only to log how the language tag was resolved in getComparisonOperatorsMap.
     */
    private static final Log LOG = LogFactory.getLog(RuleOperatorsTypeService.class);

    /**
     * 不同语言的运算符国际化，缓存起来
     */
    private static Map<String, Map<String, List<Map<String, String>>>> optMap = Maps.newConcurrentMap();

    static {
        // Seeds the cache at class load for the language Lang.get() reports at that moment;
        // requests in other languages add their own entries later.
        optMap.put(Lang.get().getLangTag(), getComparisonOperatorsMapNoCache());
    }

    /**
     * 全量运算符集合（不从缓存中获取）
     */
    public static Map<String, List<Map<String, String>>> getComparisonOperatorsMapNoCache() {
        // Built once and put under both DYNAMICOBJECT and BASEDATA, so those two keys share one
        // list instance and a change through either key shows under both.
        List<Map<String, String>> objectOptList = getObjectComparisonOperators();
        // Sixteen slots comfortably hold the eleven type entries put below.
        Map<String, List<Map<String, String>>> comparisonOperatorsMap = Maps.newHashMapWithExpectedSize(16);
        comparisonOperatorsMap.put(RuleParamTypeEnum.BOOLEAN.getValue(), getBooleanComparisonOperators());
        comparisonOperatorsMap.put(RuleParamTypeEnum.DATE.getValue(), getDateComparisonOperators());
        comparisonOperatorsMap.put(RuleParamTypeEnum.STRING.getValue(), getStringComparisonOperators());
        comparisonOperatorsMap.put(RuleParamTypeEnum.NUMBER.getValue(), getNumberComparisonOperators());
        comparisonOperatorsMap.put(RuleParamTypeEnum.DYNAMICOBJECT.getValue(), objectOptList);
        comparisonOperatorsMap.put(RuleParamTypeEnum.MUL_DYNAMICOBJECT.getValue(), getMulObjectComparisonOperators());
        comparisonOperatorsMap.put(RuleParamTypeEnum.BASEDATA.getValue(), objectOptList);
        comparisonOperatorsMap.put(RuleParamTypeEnum.ADMINORG.getValue(), getAdminOrgComparisonOperators());
        comparisonOperatorsMap.put(RuleParamTypeEnum.MUL_ADMINORG.getValue(), getMulAdminOrgComparisonOperators());
        comparisonOperatorsMap.put(RuleParamTypeEnum.ENUM.getValue(), getEnumComparisonOperators());
        comparisonOperatorsMap.put(RuleParamTypeEnum.MUL_ENUM.getValue(), getMulEnumComparisonOperators());
        return comparisonOperatorsMap;
    }

    /**
     * 全量运算符集合（从缓存中获取）
     */
    public static Map<String, List<Map<String, String>>> getComparisonOperatorsMap() {
        // The request context may carry no language, so the thread's Lang.get() is used instead.
        Lang lang = RequestContext.get().getLang();
        if (lang == null) {
            LOG.info("RuleOperatorsTypeService.RequestContext.get().getLang() is null");
            lang = Lang.get();
        }
        String langTag = lang.getLangTag();
        LOG.info("RuleOperatorsTypeService.langTag:{}", langTag);
        // The get and the later put are separate steps, so two threads missing the same tag can
        // each build a map; the later put replaces the earlier, and both maps have equal content.
        Map<String, List<Map<String, String>>> comparisonOperatorsMap = optMap.get(langTag);
        if (null != comparisonOperatorsMap) {
            // The cached map and its lists are returned as they are, so a caller that modifies
            // them changes what every later caller with this language tag receives.
            return comparisonOperatorsMap;
        }
        comparisonOperatorsMap = getComparisonOperatorsMapNoCache();
        optMap.put(langTag, comparisonOperatorsMap);
        return comparisonOperatorsMap;
    }

    /**
     * Boolean parameters allow only equality and inequality.
     */
    public static List<Map<String, String>> getBooleanComparisonOperators() {
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(8);
        paramList.add(EQUAL.getOperatorMap());
        paramList.add(NOT_EQUAL.getOperatorMap());
        return paramList;
    }

    /**
     * Dates add ordering, today-bounded comparisons and relative periods (day, week, month, three
     * months, quarter, year) to the equality and null checks; the 27 entries fit the initial
     * capacity of 32, and list order is the order added.
     */
    public static List<Map<String, String>> getDateComparisonOperators() {
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(32);
        paramList.add(EQUAL.getOperatorMap());
        paramList.add(NOT_EQUAL.getOperatorMap());
        paramList.add(IS_NULL.getOperatorMap());
        paramList.add(IS_NOT_NULL.getOperatorMap());
        paramList.add(LESS_THAN.getOperatorMap());
        paramList.add(LESS_OR_EQUAL.getOperatorMap());
        paramList.add(LESS_OR_EQUALS_TODAY.getOperatorMap());
        paramList.add(GREATER_THAN.getOperatorMap());
        paramList.add(GREATER_OR_EQUAL.getOperatorMap());
        paramList.add(GREATER_OR_EQUALS_TODAY.getOperatorMap());
        paramList.add(TODAY.getOperatorMap());
        paramList.add(YESTERDAY.getOperatorMap());
        paramList.add(TOMORROW.getOperatorMap());
        paramList.add(THIS_WEEK.getOperatorMap());
        paramList.add(LAST_WEEK.getOperatorMap());
        paramList.add(NEXT_WEEK.getOperatorMap());
        paramList.add(THIS_MONTH.getOperatorMap());
        paramList.add(LAST_MONTH.getOperatorMap());
        paramList.add(NEXT_MONTH.getOperatorMap());
        paramList.add(LAST3MONTH.getOperatorMap());
        paramList.add(NEXT3MONTH.getOperatorMap());
        paramList.add(THIS_QUARTER.getOperatorMap());
        paramList.add(LAST_QUARTER.getOperatorMap());
        paramList.add(NEXT_QUARTER.getOperatorMap());
        paramList.add(THIS_YEAR.getOperatorMap());
        paramList.add(LAST_YEAR.getOperatorMap());
        paramList.add(NEXT_YEAR.getOperatorMap());
        return paramList;
    }

    /**
     * Strings add substring and prefix/suffix matching to the equality, membership and null
     * checks.
     */
    public static List<Map<String, String>> getStringComparisonOperators() {
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(EQUAL.getOperatorMap());
        paramList.add(NOT_EQUAL.getOperatorMap());
        paramList.add(IN.getOperatorMap());
        paramList.add(NOT_IN.getOperatorMap());
        paramList.add(IS_NULL.getOperatorMap());
        paramList.add(IS_NOT_NULL.getOperatorMap());
        paramList.add(CONTAINS.getOperatorMap());
        paramList.add(NOT_CONTAINS.getOperatorMap());
        paramList.add(STARTS_WITH.getOperatorMap());
        paramList.add(ENDS_WITH.getOperatorMap());
        return paramList;
    }

    /**
     * The base single-object set is equality, membership and null checks. It returns a mutable
     * list, which getAdminOrgComparisonOperators relies on to append.
     */
    public static List<Map<String, String>> getObjectComparisonOperators() {
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(EQUAL.getOperatorMap());
        paramList.add(NOT_EQUAL.getOperatorMap());
        paramList.add(IN.getOperatorMap());
        paramList.add(NOT_IN.getOperatorMap());
        paramList.add(IS_NULL.getOperatorMap());
        paramList.add(IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * Multi-valued objects use MUL_EQUAL and MUL_NOT_EQUAL in place of EQUAL and NOT_EQUAL; the
     * other four operators match the single-object set.
     */
    public static List<Map<String, String>> getMulObjectComparisonOperators() {
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(MUL_EQUAL.getOperatorMap());
        paramList.add(MUL_NOT_EQUAL.getOperatorMap());
        paramList.add(IN.getOperatorMap());
        paramList.add(NOT_IN.getOperatorMap());
        paramList.add(IS_NULL.getOperatorMap());
        paramList.add(IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * Numbers get equality and the four ordering comparisons, but no membership or null checks.
     */
    public static List<Map<String, String>> getNumberComparisonOperators() {
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(EQUAL.getOperatorMap());
        paramList.add(NOT_EQUAL.getOperatorMap());
        paramList.add(LESS_THAN.getOperatorMap());
        paramList.add(GREATER_THAN.getOperatorMap());
        paramList.add(LESS_OR_EQUAL.getOperatorMap());
        paramList.add(GREATER_OR_EQUAL.getOperatorMap());
        return paramList;
    }

    /**
     * Holds the same six operators as the object set, but as its own list, so it shares no
     * instance with the object entries.
     */
    public static List<Map<String, String>> getEnumComparisonOperators() {
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(EQUAL.getOperatorMap());
        paramList.add(NOT_EQUAL.getOperatorMap());
        paramList.add(IN.getOperatorMap());
        paramList.add(NOT_IN.getOperatorMap());
        paramList.add(IS_NULL.getOperatorMap());
        paramList.add(IS_NOT_NULL.getOperatorMap());
        return paramList;
    }

    /**
     * Holds the same six operators as the multi-object set, built as a separate list.
     */
    public static List<Map<String, String>> getMulEnumComparisonOperators() {
        List<Map<String, String>> paramList = Lists.newArrayListWithCapacity(16);
        paramList.add(MUL_EQUAL.getOperatorMap());
        paramList.add(MUL_NOT_EQUAL.getOperatorMap());
        paramList.add(IN.getOperatorMap());
        paramList.add(NOT_IN.getOperatorMap());
        paramList.add(IS_NULL.getOperatorMap());
        paramList.add(IS_NOT_NULL.getOperatorMap());
        return paramList;
    }


    /**
     * Starts from a newly built six-entry object list and appends IS_OR_IS_SUB, giving seven.
     * Because the list is new, the append does not reach the list shared by the DYNAMICOBJECT and
     * BASEDATA entries.
     */
    public static List<Map<String, String>> getAdminOrgComparisonOperators() {
        List<Map<String, String>> paramList = getObjectComparisonOperators();
        paramList.add(IS_OR_IS_SUB.getOperatorMap());
        return paramList;
    }
    /**
     * Multi-valued admin orgs get no extra operator. They receive the multi-object set, newly
     * built on each call.
     */
    public static List<Map<String, String>> getMulAdminOrgComparisonOperators() {
        return getMulObjectComparisonOperators();
    }
}
