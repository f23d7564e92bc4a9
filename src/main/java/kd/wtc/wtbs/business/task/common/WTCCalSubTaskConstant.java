package kd.wtc.wtbs.business.task.common;

/**
 * <p>
 * 计算任务子任务实体常量
 * </p >
 */
public interface WTCCalSubTaskConstant extends WTCSubTaskConstant {
    /**
     * 参与计算考勤档案总数
     */
    String TOTAL_ATT_FILE = "totalattfile";
    /**
     * 实际参与计算考勤档案数目
     */
    String RUN_ATT_FILE = "runattfile";
    /**
     * 计算成功的考勤档案数目
     */
    String SUCCEED_ATT_FILE = "succeedattfile";
    /**
     * 计算失败的考勤档案数目
     */
    String FAILED_ATT_FILE = "failedattfile";
    /**
     * 未参与计算的考勤档案数目
     */
    String NOT_RUN_ATT_FILE = "notrunattfile";
    /**
     * 参与计算的考勤人员总数
     */
    String TOTAL_ATT_PERSON = "totalattperson";
    /**
     * 实际参与计算的考勤人员总数
     */
    String RUN_ATT_PERSON = "runattperson";
    /**
     * 计算成功的人员数目
     */
    String SUCCEED_ATT_PERSON = "succeedattperson";
    /**
     * 计算失败的人员数目
     */
    String FAILED_ATT_PERSON = "failedattperson";
    /**
     * 未参与计算的人员数目
     */
    String NOT_RUN_ATT_PERSON = "notrunattperson";
}
