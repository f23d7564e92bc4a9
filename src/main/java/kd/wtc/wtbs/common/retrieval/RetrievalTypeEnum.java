/*
 * Binds each retrieval type constant to the fixed string code that getValue returns.
 */
package kd.wtc.wtbs.common.retrieval;

/**
 * 条件参数的取数方式：标准取数、配置取数。编码为本模块自定。
 */
public enum RetrievalTypeEnum {

    STANDARD("1"),
    CONFIG("2");

    private final String value;

    RetrievalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
