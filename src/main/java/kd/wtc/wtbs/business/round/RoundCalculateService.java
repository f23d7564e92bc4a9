/*
 * Deprecated static front end over the singleton RoundCalCulateServiceImpl that wraps the rounded
 * value in a map under resultStatus, resultMsg and resultValue. The status is always TRUE and the
 * message always empty, because only the value crosses over from the service, so a result with no
 * matching rule cannot be told apart here.
 */
package kd.wtc.wtbs.business.round;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

/**
 * 舍入计算服务
 */
@Deprecated
public class RoundCalculateService {

    private static final String ROUND_RESULTSTATUS = "resultStatus";
    private static final String ROUND_RESULTMSG = "resultMsg";
    private static final String ROUND_RESULTVALUE = "resultValue";

    /**
     * 舍入计算
     *
     * @param roundId 舍入id 将通过该id获取舍入属性
     * @param num     判断数
     * @return 计算结果
     */
    @Deprecated
    public static Map<String, Object> roundCalculate(Long roundId, BigDecimal num) {
        IRoundCalculateService calculateService = RoundCalCulateServiceImpl.getInstance();
        // Rule looked up by id; any exception from loading or rounding propagates unchanged to the
        // caller.
        BigDecimal roundResultValue = calculateService.roundCalculate(roundId, num);
        Map<String, Object> map = new HashMap<>(3);
        map.put(ROUND_RESULTSTATUS, Boolean.TRUE);
        map.put(ROUND_RESULTMSG, "");
        map.put(ROUND_RESULTVALUE, roundResultValue);
        return map;
    }

    /**
     * 舍入计算
     *
     * @param roundWrapper 规则原子
     * @param num          判断数
     * @return 计算结果
     */
    @Deprecated
    public static Map<String, Object> roundCalculate(RoundWrapper roundWrapper, BigDecimal num) {
        IRoundCalculateService calculateService = RoundCalCulateServiceImpl.getInstance();
        // Works on the caller's wrapper without touching the order of its rule list, since the
        // service sorts a copy.
        BigDecimal roundResultValue = calculateService.roundCalculate(roundWrapper, num);
        Map<String, Object> map = new HashMap<>();
        map.put(ROUND_RESULTSTATUS, Boolean.TRUE);
        map.put(ROUND_RESULTMSG, "");
        map.put(ROUND_RESULTVALUE, roundResultValue);
        return map;
    }


}
