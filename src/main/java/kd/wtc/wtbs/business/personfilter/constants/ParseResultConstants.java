package kd.wtc.wtbs.business.personfilter.constants;

/**
 * 规则计算引擎 - 解析执行结果
 */
public interface ParseResultConstants {

    /**
     * 是否成功
     */
    String IS_SUCESS = "isSucess";

    /**
     * 错误信息
     */
    String ERROR_MSG = "errorMsg";

    /**
     * 主键id
     */
    String PKID = "pkid";

}
