package kd.wtc.wtbs.business.round;

import java.math.BigDecimal;

import kd.wtc.wtbs.business.model.RoundResultVo;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

/**
 * 舍入服务接口
 */
public interface IRoundCalculateService {

    /**
     * 舍入计算
     *
     * @param roundId 舍入id 将通过该id获取舍入属性
     * @param num     判断数
     * @return 计算结果
     */
    BigDecimal roundCalculate(Long roundId, BigDecimal num);

    /**
     * 舍入计算
     *
     * @param roundWrapper 规则原子
     * @param num          判断数
     * @return 计算结果
     */
    BigDecimal roundCalculate(RoundWrapper roundWrapper, BigDecimal num);

    /***
     * 舍入计算
     * @param roundId 舍入id 将通过该id获取舍入属性
     * @param num 判断数
     * @return 计算结果
     */
    RoundResultVo roundCalculateWithStatus(Long roundId, BigDecimal num);
}
