/*
 * Rounds a BigDecimal by a rounding rule, either loaded by id from the wtbd_roundrule entity or
 * passed in as a RoundWrapper. A setting mode of "1" rounds with BigDecimal.setScale, using the
 * rule's accuracy and its stored rounding-mode number. Any other mode sorts the rule's entry rows
 * by lower limit and hands them to calculate. That method walks the rows from the highest lower
 * limit down and returns the first interval the absolute value falls in. Whether an interval's
 * ends are inclusive decides which COMPAIROP is taken from MAP through RoundCalEnum, and one
 * shared instance is exposed through getInstance.
 */
package kd.wtc.wtbs.business.round;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.RoundResultVo;
import kd.wtc.wtbs.common.model.evaluation.Round;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 舍入计算服务
 */
public class RoundCalCulateServiceImpl implements IRoundCalculateService {
    // 下限值
    private static final String ROUND_LOWERLIMITVALUE = "lowerlimitvalue";
    // 上限值
    private static final String ROUND_UPPERLIMITVALUE = "upperlimitvalue";
    // 包含下限
    private static final String ROUND_CONTAINLOWER = "containlower";
    // 包含上限
    private static final String ROUND_CONTAINUPPER = "containupper";
    // 是否循环
    private static final String ROUND_CIRCULATE = "circulate";
    // 目标值
    private static final String ROUND_TARGETVALUE = "targetvalue";
    // 是否输出原值
    private static final String FIELD_ISORIGINVALUE = "isoriginvalue";

    /**
     * 静态内部类
     */
    private static class SingletonInstance {
        /**
         * Holder-class idiom: the JVM creates SINGLETON only when getInstance first touches this
         * nested class, and class initialization makes that creation happen exactly once even
         * under concurrent calls.
         */
        private static final RoundCalCulateServiceImpl SINGLETON = new RoundCalCulateServiceImpl();
    }

    public static RoundCalCulateServiceImpl getInstance() {
        return RoundCalCulateServiceImpl.SingletonInstance.SINGLETON;
    }

    @Override
    public BigDecimal roundCalculate(Long roundId, BigDecimal num) {
        // Only the value is kept, so the status and message are dropped; when no entry row
        // matches, the caller gets back the unrounded input with its original sign.
        RoundResultVo resultVo = roundCalculateWithStatus(roundId, num);
        return resultVo.getResultValue();
    }

    /**
     * query round data
     *
     * @return round DynamicObject
     */
    private DynamicObject queryRoundDate(Long id) {
        // 查询舍入规则
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_roundrule");
        // Loads the single rule header by primary key, together with its entryentity rows, which
        // the complex mode reads afterwards.
        QFilter publicInfoQFilter = new QFilter("id", "=", id);
        return serviceHelper.loadDynamicObject(new QFilter[]{publicInfoQFilter});
    }

    @Override
    public RoundResultVo roundCalculateWithStatus(Long roundId, BigDecimal num) {
        // 查询舍入动态对象
        DynamicObject roundDyn = queryRoundDate(roundId);
        // 判断配置方式
        String settingmode = roundDyn.getString("settingmode");
        // 配置方式：1 简单配置，否则复杂配置
        if (HRStringUtils.equals(settingmode, "1")) {
            // The function field is parsed as an int rounding mode, e.g. accuracy 2 with function
            // "4" (BigDecimal.ROUND_HALF_UP) turns 1.235 into 1.24; a simple-mode result is always
            // reported as successful.
            BigDecimal res = calculateByFunc(num, roundDyn.getString("function"), roundDyn.getInt("accuracy"));
            return new RoundResultVo(true, "", res);
        } else {
            // 获取规则明细
            DynamicObjectCollection dys = roundDyn.getDynamicObjectCollection("entryentity");
            // 对数组按ROUND_LOWERLIMITVALUE进行升序排列
            sortRound(dys);
            // The collection was sorted in place just above, so the converted list keeps ascending
            // lower-limit order, which calculate relies on.
            return calculate(transDyToRoundWrapper(dys), num);
        }
    }

    @Override
    public BigDecimal roundCalculate(RoundWrapper roundWrapper, BigDecimal num) {
        // 采用简单配置的方式
        if (HRStringUtils.equals(roundWrapper.getSettingMode(), "1")) {
            return calculateByFunc(num, roundWrapper.getFunctionMode(), roundWrapper.getAccuracy());
        } else {
            // 获取规则明细
            List<Round> roundList = new ArrayList<>(roundWrapper.getRoundList());
            // 对数组按ROUND_LOWERLIMITVALUE进行升序排列
            sortRound(roundList);
            RoundResultVo resultVo = calculate(roundList, num);
            return resultVo.getResultValue();
        }
    }

    /**
     * 取舍模式计算 和 JAVA 取舍模式进行对应
     *
     * @param roundMode java 舍入方式
     */
    private BigDecimal calculateByFunc(BigDecimal num, String roundMode, Integer accuary) {
        // Uses the legacy int rounding-mode overload; a non-numeric mode fails in parseInt, a null
        // accuracy fails on unboxing, and mode 7 (ROUND_UNNECESSARY) throws ArithmeticException
        // whenever digits would be lost.
        return num.setScale(accuary, Integer.parseInt(roundMode));
    }

    /**
     * 进行舍入计算
     *
     * @param roundList 舍入规则明细集合
     * @return res 舍入后的数据
     */
    private RoundResultVo calculate(List<Round> roundList, BigDecimal num) {
        //判断正负
        boolean flag = true;
        // Rules are applied to the absolute value and the sign is put back on every return, so -75
        // is rounded exactly like 75 and then negated.
        if (num.compareTo(BigDecimal.ZERO) < 0) {
            flag = false;
            num = num.negate();
        }

        String msg = ResManager.loadKDString("舍入计算出错。未找到匹配的舍入规则项",
                "RoundCalculateService_0", "wtc-wtbs-business");
        // 从舍入规则最后一项开始计算
        for (int i = roundList.size() - 1; i >= 0; i--) {
            // 临时拷贝值，用于计算
            BigDecimal roundValue = num;
            // Stays zero unless the row circulates, so a plain match yields targetValue + interval
            // × 0 = targetValue.
            BigDecimal cycleIndex = BigDecimal.ZERO;
            Round round = roundList.get(i);
            // 下限值
            BigDecimal lowerValue = round.getLowerLimitValue();
            // 上限值
            BigDecimal upperValue = round.getUpperLimitValue();
            // 包含下限
            boolean containlower = round.isContainLower();
            // 包含上限
            boolean containupper = round.isContainUpper();
            // 是否循环
            boolean circulate = round.isCirculate();
            // 目标值
            BigDecimal targetValue = round.getTargetValue();
            // 循环区间
            BigDecimal interValue = upperValue.subtract(lowerValue);
            // 是否输出原值
            boolean isOriginalValue = round.isOriginValue();
            // num>下限值 || (num=下限值 && 包含下限==true)
            if (roundValue.compareTo(lowerValue) >= 0 && (roundValue.compareTo(lowerValue) != 0 || containlower)) {
                // num>上限值 || (num=上限值 && 包含上限==false)
                if (roundValue.compareTo(upperValue) > 0 || (roundValue.compareTo(upperValue) == 0 && !containupper)) {
                    // Value lies beyond this row's upper end and the row does not repeat, so the
                    // next row down (smaller lower limit) is tried.
                    if (!circulate) continue;
                    // 循环舍入 如果num大于上限，同时循环舍入==true
                    cycleIndex = roundValue.subtract(lowerValue).divide(interValue, 0, BigDecimal.ROUND_DOWN);
                    roundValue = roundValue.subtract(cycleIndex.multiply(interValue));
                }
                // 取mapKey
                BigDecimal apply = MAP.get(RoundCalEnum.getEnum(containupper, containlower))
                        .apply(lowerValue, upperValue, roundValue);

                // A null means the folded value fell outside this row, and the loop moves on; a
                // non-null value is always zero.
                if (apply != null) {
                    // 属性输出原值==true 此项输出原值
                    if (isOriginalValue) return new RoundResultVo(true, "", flag ? num : num.negate());
                    BigDecimal resultValue = targetValue.add(interValue.multiply(cycleIndex.add(apply)));
                    return new RoundResultVo(true, "", flag ? resultValue : resultValue.negate());
                }
            } else if (i == 0) {
                // Only the lowest row ends the search early: its lower limit is not reached, so no
                // row can match and the input comes back flagged as failed with the localized
                // message.
                return new RoundResultVo(false, msg, flag ? num : num.negate());
            }
        }
        // Reached when no row matched, including an empty list, with the same failure result as
        // above.
        return new RoundResultVo(false, msg, flag ? num : num.negate());
    }


    /**
     * 对舍入规则明细升序排列
     */
    private void sortRound(List<Round> roundList) {
        // Natural BigDecimal order; a row without a lower limit makes the comparator throw.
        roundList.sort(Comparator.comparing(Round::getLowerLimitValue));
    }

    /**
     * 将规则明细动态对象转换为舍入规则明细
     *
     * @return 舍入规则明细集合
     */
    private List<Round> transDyToRoundWrapper(DynamicObjectCollection dys) {
        // Copies the seven rule fields of each row into a Round, keeping the row order.
        List<Round> list = new ArrayList<>(dys.size());
        for (DynamicObject dy : dys) {
            Round round = new Round();
            round.setLowerLimitValue(dy.getBigDecimal(ROUND_LOWERLIMITVALUE));
            round.setUpperLimitValue(dy.getBigDecimal(ROUND_UPPERLIMITVALUE));
            round.setContainLower(dy.getBoolean(ROUND_CONTAINLOWER));
            round.setContainUpper(dy.getBoolean(ROUND_CONTAINUPPER));
            round.setCirculate(dy.getBoolean(ROUND_CIRCULATE));
            round.setTargetValue(dy.getBigDecimal(ROUND_TARGETVALUE));
            round.setOriginValue(dy.getBoolean(FIELD_ISORIGINVALUE));
            list.add(round);
        }
        return list;
    }


    /**
     * 对动态对象集合升序排列
     */
    private void sortRound(DynamicObjectCollection entryDys) {
        // Sorts the loaded collection itself, so the reordering is visible to anything still
        // holding roundDyn.
        entryDys.sort(Comparator.comparing(o -> o.getBigDecimal(ROUND_LOWERLIMITVALUE)));
    }

    /**
     * 舍入计算枚举
     */
    private enum RoundCalEnum {
        /**
         * Constructor order is (upper, lower): UPPER includes only the upper end and LOWER
         * includes only the lower end.
         */
        UPPERANDLOWER(true, true),
        UPPER(true, false),
        LOWER(false, true),
        NON(false, false);

        private final boolean upper;

        private final boolean lower;

        RoundCalEnum(boolean upper, boolean lower) {
            this.upper = upper;
            this.lower = lower;
        }

        /**
         * 获取枚举值
         *
         * @param upper 是否包含上限
         * @param lower 是否包含下限
         * @return 枚举
         */
        public static RoundCalEnum getEnum(boolean upper, boolean lower) {
            // The four constants cover every pair of booleans, so the filter always finds one and
            // the NON fallback is never used.
            RoundCalEnum[] values = values();
            return Arrays.stream(values)
                    .filter(value -> value.isUpper() == upper && value.isLower() == lower)
                    .findFirst()
                    .orElse(NON);
        }

        public boolean isUpper() {
            return upper;
        }

        public boolean isLower() {
            return lower;
        }
    }

    private static final BigDecimal ROUNDADD = new BigDecimal(1);

    private static final BigDecimal ROUNDSUBTRACT = new BigDecimal(-1);

    /**
     * Filled once in the static block below; calculate only reads it afterwards.
     */
    private static final EnumMap<RoundCalEnum, COMPAIROP> MAP = Maps.newEnumMap(RoundCalEnum.class);

    static {
        // Closed interval: lower ≤ num ≤ upper.
        MAP.put(RoundCalEnum.UPPERANDLOWER, (lower, upper, num) -> {
            if (lower.compareTo(num) <= 0 && upper.compareTo(num) >= 0) return BigDecimal.ZERO;
            return null;
        });
        // Half-open interval: lower < num ≤ upper.
        MAP.put(RoundCalEnum.UPPER, (lower, upper, num) -> {
            if (lower.compareTo(num) < 0 && upper.compareTo(num) >= 0) return BigDecimal.ZERO;
            return null;
        });

        // Half-open interval: lower ≤ num < upper.
        MAP.put(RoundCalEnum.LOWER, (lower, upper, num) -> {
            if (lower.compareTo(num) <= 0 && upper.compareTo(num) > 0) return BigDecimal.ZERO;
            return null;
        });
        // Open interval: lower < num < upper.
        MAP.put(RoundCalEnum.NON, (lower, upper, num) -> {
            if (lower.compareTo(num) < 0 && upper.compareTo(num) > 0) return BigDecimal.ZERO;
            return null;
        });
    }

    private interface COMPAIROP {
        /**
         * 判断值是否落在区间内，落在区间内返回0，否则返回null
         */
        BigDecimal apply(BigDecimal lower, BigDecimal upper, BigDecimal num);
    }

}
