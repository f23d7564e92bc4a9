package kd.wtc.wtbs.business.personfilter.constants;

/**
 * @description: 规则计算常量池
 */
public interface RuleConstants {

    /**
     * 编号
     */
    String ID = "id";

    /**
     * 名称
     */
    String NAME = "name";

    /**
     * 是否启用
     */
    String ENABLE = "enable";

    /**
     * 是
     */
    String ENABLED = "1";

    /**
     * 序号
     */
    String INDEX = "index";

    /**
     * 类型 - 日期
     */
    String DATE = "date";

    /**
     * 表达式 - 与
     */
    String EXP_AND = "and";

    /**
     * 值类型 - 参数
     */
    String VALUETYPE_PARAM = "1";

    /**
     * 条件
     */
    String CONDITIONS = "conditions";

    /**
     * 主键
     */
    String BASEDATAID = "basedataid";

    /**
     * 实体编号
     */
    String METANUMBER = "metanumber";

    /**
     * 错误码
     */
    String ERROR_CODE = "999";

    /**
     * 查询条件相关的key，逗号分隔
     */
    String QUERYCONTION = "conditions,basedataid";

}
