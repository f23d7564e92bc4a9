package kd.wtc.wtbs.business.task.common;

/**
 * <p>
 * 计算任务业务类别常量
 * </p>
 */
public interface WTCTaskCategoryConst {

    /**
     * 补签计算
     */
    String WTPM_SUPSIGN = "wtpm_supsign";
    /**
     * 申请计算
     */
    String WTPM_SIGNCARD = "wtpm_signcard";

    /**
     * 排班计算
     */
    String WTS_ROSTER = "wts_roster";

    /**
     * 考勤计薪
     */
    String WTIS_ATTPAY = "wtis_payatt";

    /**
     * 匹配计算
     */
    String CARD_MATCH = "wtpm_match";

    /**
     * 绑定计算
     */
    String TIE = "wtte_tie";

    /**
     * 班次计算
     */
    String SCHEDULE = "wts_schedule";

    /**
     * 打卡异常归集计算
     */
    String WTTE_SETTLE = "wtte_settle";

    /**
     * 不定时绑定与计算
     */
    String QT_TIE = "wtte_qttie";

    /**
     * 账单入库
     */
    String BILL_ACCOUNTING = "bill_cal";
    /**
     * 考勤期间
     */
    String WTP_PERIOD = "wtp_period";
    
    /**
     * 考勤账单任务
     */
    String WTPM_BILLTASK = "wtpm_billtask";
}
