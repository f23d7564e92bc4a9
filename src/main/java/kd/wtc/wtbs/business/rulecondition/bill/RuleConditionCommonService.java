/*
 * Static helpers for rule-condition checks on bills: they build string keys for bill entry rows
 * and condition parameters, strip the leading path from a parameter name, group retrieval results
 * by dimension key, and turn one condition row into a pass flag. configItemRetrieval writes its
 * outcome into a caller-owned map keyed by condition name, so several rows can share one map.
 */
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.rulecondition.RuleConditionResultMatchService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.ThreeFunction;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 规则条件通用服务
 */
public class RuleConditionCommonService {

    private static final Log LOG = LogFactory.getLog(RuleConditionCommonService.class);

    /**
     * 单据中的分录行唯一的标识
     *
     * @param billDy   单据
     * @param entryKey 分录key
     * @param seq      分录行顺序
     * @return 单据中的分录行唯一的标识
     */
    public static String getBillEntrySeqKey(DynamicObject billDy, String entryKey, int seq) {
        if (billDy == null) {
            return "";
        }
        long pkId = billDy.getLong("id");
        // A zero id marks a bill not yet saved; a fresh id is generated and written back into the
        // bill, so later calls on the same object reuse it and give the same key prefix.
        if (pkId == 0) {
            // 保存前这里会没有id
            pkId = ID.genLongId();
            billDy.set("id", pkId);
        }
        // For example id 1001, entry key "entry" and seq 2 give "1001_entry_2".
        return pkId + "_" + entryKey + "_" + seq;
    }

    /**
     * 获取条件参数Key
     *
     * @param conditionDto 条件Dto
     * @return 条件参数Key
     */
    public static String getConditionParamUniqueKey(ConditionDto conditionDto) {
        if (conditionDto != null) {
            return conditionDto.getName() + "_" + conditionDto.getParam();
        }
        return "";
    }

    public static String getParamNoPrefix(String param) {
        String noPrefixParam = "";
        if (HRStringUtils.isNotEmpty(param)) {
            // Drops everything up to the second dot: "a.b.c" has dots at 1 and 3 and returns "c",
            // and "a.b.c.d" returns "c.d"; with one dot as in "a.b", the second search gives -1
            // and substring(0) returns the whole string.
            int fi = param.indexOf(".");
            if (fi != -1) {
                noPrefixParam = param.substring(param.indexOf(".", fi + 1) + 1);
            } else {
                noPrefixParam = param;
            }
        }
        return noPrefixParam;
    }

    public static Map<String, List<RuleConditionRetrieval>> groupByRetrievalResult(List<RuleConditionRetrieval> retrievals) {
        if (WTCCollections.isNotEmpty(retrievals)) {
            return retrievals.stream()
                    .collect(Collectors.groupingBy(RuleConditionRetrieval::getDimensionKey));
        }
        // Collections.emptyMap is immutable, so callers must not add to the result for empty
        // input.
        return Collections.emptyMap();
    }

    public static void configItemRetrieval(ConditionDto dto, Map<String, Boolean> map, RuleConditionValues retrievalDimension) {
        if (retrievalDimension == null) {
            // 维度没有取值时，该条件行默认通过
            if (LOG.isWarnEnabled()) {
                // 参数名称：{}，参数标识：{}，itemUnicodeValues is empty
                LOG.warn("AttfileLimitScopeServiceImpl.configItemRetrieval,参数名称：{}，参数标识：{}，itemUnicodeValues is empty", dto.getDisplayParam(), dto.getParam());
            }
            map.put(dto.getName(), true);
            return;
        }
        String uniqueCode = dto.getUniqueCode();
        Object uniqueCodeValue = null;
        // When the code is absent the value stays null and is still handed to the match function,
        // which then decides the outcome for a missing value.
        if (!retrievalDimension.isValueExist(uniqueCode)) {
            if (LOG.isInfoEnabled()) {
                // 参数名称：{}，参数标识：{}，itemUnicodeValues not containsKey
                LOG.info("AttfileLimitScopeServiceImpl.configItemRetrieval,参数名称：{}，参数标识：{}，itemUnicodeValues not containsKey", dto.getDisplayParam(), dto.getParam());
            }
        } else {
            uniqueCodeValue = retrievalDimension.getValue(uniqueCode);
        }
        String paramType = dto.getParamType();
        // The function is chosen by parameter type and writes the result for the condition's name
        // into the map itself; a type with no function falls through to a pass.
        ThreeFunction<ConditionDto, Object, Map<String, Boolean>> paramMatchFunc = RuleConditionResultMatchService.getParamMatchFunc(paramType);
        if (paramMatchFunc != null) {
            paramMatchFunc.apply(dto, uniqueCodeValue, map);
            if (LOG.isInfoEnabled()) {
                // 参数名称：{}，参数标识：{}，参数值：{}
                LOG.info("AttfileLimitScopeServiceImpl.configItemRetrieval,参数名称：{}，参数标识：{}，参数值：{}", dto.getDisplayParam(), dto.getParam(), uniqueCodeValue);
            }
        } else {
            map.put(dto.getName(), true);
        }
    }

}
