/*
 * Gathers the string field keys used to read and write task records. The keys fall into groups:
 * common fields, main task, sharding task, run log, exception log and file statistics. Several
 * text keys have a companion key with a "_tag" suffix.
 */
package kd.wtc.wtbs.business.task.base;

public interface TaskConstants {


    /**
     * Common fields
     */
    String ID = "id";
    String CREATE_TIME = "createtime";
    String START_DATE = "startdate";
    String END_DATE = "enddate";
    String UPDATE_TIME = "updatetime";


    /**
     * Main task fields
     */
    String TASK_REQ_STR = "taskreqstr";
    /**
     * Each key ending in "_tag" sits next to the key with the same base name. The same pattern
     * holds for DISPATCH_REQ_STR, REPORT_DATA and EX_STR.
     */
    String TASK_REQ_STR_TAG = "taskreqstr_tag";

    String BIZ_TASK_ID = "biztaskid";
    String CATEGORY = "category";


    String HAS_SHARDING_TASK = "hasshardingtask";

    String TASK_STATUS = "taskstatus";
    String TIME_COST = "timecost";

    String TOTAL_SHARDING_TASK = "totalshardingtask";
    String FINISHED_SHARDING_TASK = "finishedshardingtask";

    String TIMEOUT_IN_SECOND = "timeoutinsecond";

    String CREATOR = "creator";

    /**
     * Derived by concatenation, so its value is "creator.id".
     */
    String CREATOR_DOT_ID = CREATOR + ".id";

    /**
     * Sharding task fields
     */

    String DISPATCH_REQ_STR = "dispatchreqstr";
    String DISPATCH_REQ_STR_TAG = "dispatchreqstr_tag";

    String MAIN_TASK_ID = "maintaskid";
    String BIZ_SUB_TASK_ID = "bizsubtaskid";

    String INDEX = "index";
    String SUB_TASK_STATUS = "subtaskstatus";


    /**
     * Run log fields
     */
    String PROGRESS = "progress";
    String EXECUTOR_ID = "executorid";
    String IS_CURRENT = "iscurrent";

    String TASK_INFO_ID = "taskinfoid";
    String SHARDING_TASK_ID = "shardingtaskid";
    String REPORT_DATA = "reportdata";
    String REPORT_DATA_TAG = "reportdata_tag";

    /**
     * Exception log fields
     */
    String ST_RUN_LOG_ID = "strunlogid";

    String EX_STR = "exstr";
    String EX_STR_TAG = "exstr_tag";


    /**
     * File statistics
     */
    String TOTAL_FILE_NUM = "totalfilenum";
    String RUN_FILE_NUM = "runfilenum";
    String SUCCESS_FILE_NUM = "successfilenum";
    String FAIL_FILE_NUM = "failfilenum";
    String NOT_RUN_FILE_NUM = "notrunfilenum";

    /**
     * This key uses camelCase ("taskId"), unlike the all-lowercase field keys above, so it must be
     * matched exactly as written.
     */
    String TASK_ID = "taskId";
    String VIEW_DETAIL_CLICK = "viewdetail";
}
