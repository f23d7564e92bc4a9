/*
 * Carries one rule parameter after conversion: the value, the function applied to it, and the
 * parameter key that links it back to the parameter maps of RuleConditionRetrieval. It is filled
 * and read only through its setters and getters.
 */
package kd.wtc.wtbs.business.rulecondition;

import java.util.function.Function;

/**
 *
 * 规则公式限定参数转换后的标准参数值
 *
 */
public class RuleConditionStandardRetrieval {

    /**
     * 规则公式限定参数转换后的标准参数值
     */
    private Object retrievalObj;
    /**
     * 规则公式限定参数转换后的标准参数值的判断函数
     */
    private Function<Object, Object> retrievalFunc;
    /**
     * 规则公式限定参数的key值
     */
    private String conditionParamKey;

    public Object getRetrievalObj() {
        return retrievalObj;
    }

    public void setRetrievalObj(Object retrievalObj) {
        this.retrievalObj = retrievalObj;
    }

    /**
     * The function's result is typed as Object, so the caller decides how to read it, for example
     * as a Boolean.
     */
    public Function<Object, Object> getRetrievalFunc() {
        return retrievalFunc;
    }

    public void setRetrievalFunc(Function<Object, Object> retrievalFunc) {
        this.retrievalFunc = retrievalFunc;
    }

    public String getConditionParamKey() {
        return conditionParamKey;
    }

    public void setConditionParamKey(String conditionParamKey) {
        this.conditionParamKey = conditionParamKey;
    }
}
