/*
 * Holds string keys for calculation tasks on top of those it inherits from WTCTaskConstant, so
 * code that sees this interface sees both sets. The all-lowercase values such as "calstartdate",
 * "totalattfile" and "calstatus" are entity field keys. The archive counts and the person counts
 * each come as total, run, succeeded, failed and not-run. The camelCase values such as
 * "attFileId", "saveStep" and "planId" are separate identifiers. Each constant is an implicit
 * public static final String.
 */
package kd.wtc.wtbs.business.task.common;

/**
 * <p>
 * 计算任务实体常量
 * </p >
 */
public interface WTCCalTaskConstant extends WTCTaskConstant {
    /**
     * 计算开始日期
     */
    String CAL_STAR_TDATE = "calstartdate";
    /**
     * 计算结束日期
     */
    String CAL_END_DATE = "calenddate";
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

    /**
     * 考勤档案 id 标识
     */
    String ATT_FILE_ID = "attFileId";

    /**
     * 考勤档案 boid 标识
     */
    String ATT_FILE_BO_ID = "attFileBoId";

    /**
     * 考勤人员 id 标识
     */
    String ATT_PERSON_ID = "attPersonId";

    /**
     * 任职经历 id 标识
     */
    String DEP_EMP_JOB_ID = "depEmpJobId";

    /**
     * 考勤标签 id 标识
     */
    String ATT_TAG_ID = "attTagId";

    /**
     * 保存步骤标识
     */
    String SAVE_STEP = "saveStep";

    /**
     * 校验权限（人员+考勤组织） 标识
     */
    String CHECK_AUTH = "checkAuth";

    /**
     * 方案标识
     */
    String PLAN_ID = "planId";

    /**
     * 计算任务状态字段
     */
    String CAL_TASK_STATUS = "calstatus";

    /**
     * 匹配任务状态字段
     */
    String MATCH_TASK_STATUS = "matchstatus";


    /**
     * Values in this group are exact, case-sensitive strings that follow no single pattern:
     * ADMIN_ORG is "adminorg" while AFFILIATE_ADMIN_ORG is "affiliateAdminOrg", and
     * MANAGING_SCOPE's value ends in "Id" although its name does not, so compare against the
     * constant rather than a retyped literal.
     */
    String POSITION = "position";

    String JOB = "job";

    String CMP_EMP = "cmpEmp";

    String MANAGING_SCOPE = "managingScopeId";

    String COMPANY = "company";

    String ADMIN_ORG = "adminorg";

    String AGREED_WORKPLACE = "agreedWorkplace";

    String ORG = "org";

    String AFFILIATE_ADMIN_ORG = "affiliateAdminOrg";

    String EMP_GROUP = "empGroup";

    String DEPENDENCY = "dependency";

    String DEPENDENCY_TYPE = "dependencyType";

    String WORKPLACE = "workplace";

    String TIE_PLAN_ID = "tiePlanId";

}
