package kd.wtc.wtbs.business.task.common;

/**
 * <p>
 * 任务详情实体常量
 * </p>
 */
public interface WTCTaskDetailConstant {
    /**
     * id
     */
    String ID = "id";

    /**
     * 父任务id
     */
    String TASK_ID = "taskid";

    /**
     * 子任务id
     */
    String SUB_TASK_ID = "subtaskid";

    /**
     * 考勤人员(点表头用此字段)
     */
    String ATT_PERSON = "attperson";

    /**
     * 考勤人员(关联字段要点到id)
     */
    String ATT_PERSON_DOT_ID = "attperson.id";

    /**
     * 考勤档案(这里是基础数据，点表头必须，不要点到id)
     */
    String ATT_FILE = "attfile";

    /**
     * 考勤档案(关联字段要点到id)
     */
    String ATT_FILE_DOT_ID = "attfile.id";

    /**
     * 考勤档案(这里是动态bo实体，点表头必须，不要点到id)
     */
    String ATT_FILE_BO = "attfileboid";

    /**
     * 考勤档案(关联字段要点到id)
     */
    String ATT_FILE_BO_ID = "attfileboid.id";

    /**
     * 任职经历(这里是基础数据，点表头必须，不要点到id)
     */
    String ATT_PERSON_JOB = "attpersonjob";

    /**
     * 任职经历(关联字段要点到id)
     */
    String ATT_PERSON_JOB_DOT_ID = "attpersonjob.id";

    /**
     * 考勤标签(这里是基础数据，点表头必须，不要点到id)
     */
    String ATT_TAG = "atttag";

    /**
     * 考勤标签(关联字段要点到id)
     */
    String ATT_TAG_DOT_ID = "atttag.id";

    /**
     * 实际计算开始日期
     */
    String REAL_CAL_START_DATE = "realcalstartdate";

    /**
     * 实际计算结束日期
     */
    String REAL_CAL_END_DATE = "realcalenddate";

    /**
     * 任务详情状态
     */
    String TASK_DETAIL_STATE = "taskdetailstate";

    /**
     * 异常代码
     */
    String EX_CODE = "excode";

    /**
     * 异常信息
     */
    String EX_INFO = "exinfo";

    /**
     * 错误原因字段
     */
    String EX_INFO_TAG = "exinfo_tag";

    /**
     * 约定工作地
     */
    String KEY_AGREEDLOCATION = "agreedlocation";

    /**
     * 任职岗位 position.id
     */
    String KEY_POSITION_ID = "position.id";
    /**
     * 职务 job.id
     */
    String KEY_JOB_ID = "job.id";
    /**
     * 管理范围 managingscope.id
     */
    String KEY_MANAGINGSCOPE_ID = "managingscope.id";
    /**
     * 公司 company.id
     */
    String KEY_COMPANY_ID = "company.id";
    /**
     * 入职组织 adminorg.id
     */
    String KEY_ADMINORG_ID = "adminorg.id";
    /**
     * 约定工作地 agreedlocation.id
     */
    String KEY_AGREEDWORKPLACE_ID = "agreedlocation.id";
    /**
     * 工作地 workplace.id
     */
    String KEY_STR_WORKPLACE_ID = "workplace.id";


}
