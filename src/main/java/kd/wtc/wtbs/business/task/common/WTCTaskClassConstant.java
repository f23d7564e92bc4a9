/*
 * Names the pieces the task framework wires together for each kind of calculation. These are
 * task-center status callbacks, sharding services, dispatch services and dispatchers, sharding
 * configuration, app, service and method keys, and finish callbacks. Most values are symbolic keys
 * that repeat the constant's own name. The *_FORM_DISPATCH_SERVICE entries,
 * SCHEDULE_FORM_SHARDING_SERVICE and MATCH_SERVICE_CLASSNAME instead hold fully qualified class
 * names as text, so renaming or moving one of those classes means updating its string here as
 * well.
 */
package kd.wtc.wtbs.business.task.common;

/**
 * 任务模块引用常量
 *
 */
public interface WTCTaskClassConstant {

    //  ***********************************  任务中心 常量  *******************************************
    String TIE_STATUS_CALL_BACK    = "TIE_STATUS_CALL_BACK";// 绑定计算在任务中心的任务状态接口回调类
    String CARD_MATCH_STATUS_CALL_BACK = "CARD_MATCH_STATUS_CALL_BACK";// 匹配计算在任务中心的任务状态接口回调类
    String SCHEDULE_STATUS_CALL_BACK = "SCHEDULE_STATUS_CALL_BACK";// 排班计算在任务中心的任务状态接口回调类
    String ATTPAY_STATUS_CALL_BACK = "ATTPAY_STATUS_CALL_BACK";// 考勤计薪在任务中心的任务状态接口回调类
    String SUP_SIGN_STATUS_CALL_BACK = "SUP_SIGN_STATUS_CALL_BACK";// 补签计算在任务中心的任务状态接口回调类
    String SIGN_CARD_STATUS_CALL_BACK = "SIGN_CARD_STATUS_CALL_BACK";// 申请计算在任务中心的任务状态接口回调类

    //  ***********************************  分库分表 常量  *******************************************
    String TIE_SHARDING_SERVICE    = "TIE_SHARDING_SERVICE";// 绑定计算分库分表服务类
    String CARD_MATCH_SHARDING_SERVICE = "CARD_MATCH_SHARDING_SERVICE";// 匹配计算分库分表服务类
    String SCHEDULE_SHARDING_SERVICE = "SCHEDULE_SHARDING_SERVICE";// 排班计算分库分表服务类
    /**
     * Unlike its neighbours, this value is a fully qualified class name rather than a key, even
     * though it carries the same description as SCHEDULE_SHARDING_SERVICE.
     */
    String SCHEDULE_FORM_SHARDING_SERVICE = "kd.wtc.wts.formplugin.web.roster.task.RosterTaskProcessService";// 排班计算分库分表服务类
    String ATTPAY_SHARDING_SERVICE = "ATTPAY_SHARDING_SERVICE";// 考勤计薪分库分表服务类
    String TIE_DISPATCH_SERVICE    = "TIE_DISPATCH_SERVICE";// 绑定下发服务类
    String CARD_MATCH_DISPATCH_SERVICE = "CARD_MATCH_DISPATCH_SERVICE";//匹配下发服务类
    String ATTPAY_DISPATCH_SERVICE = "ATTPAY_DISPATCH_SERVICE";// 考勤计薪下发服务类
    String TIE_FORM_DISPATCH_SERVICE = "kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService";// 绑定计算下发服务类
    String CARD_MATCH_FORM_DISPATCH_SERVICE = "kd.wtc.wtpm.business.cardmatch.MatchTaskDisPatchServiceImpl";// 匹配计算下发服务类
    String ATTPAY_FORM_DISPATCH_SERVICE = "kd.wtc.wtis.business.web.attdataintegrate.AttDataTaskProcessService";// 考勤计薪下发服务类
    /**
     * SUPSIGN_FORM_DISPATCH_SERVICE and SIGNCARD_FORM_DISPATCH_SERVICE hold the same class name,
     * so a change to that class affects both kinds of request.
     */
    String SUPSIGN_FORM_DISPATCH_SERVICE = "kd.wtc.wtpm.business.signcard.task.TaskFormProcessorServiceImpl";// 补签计算下发服务类
    String SIGNCARD_FORM_DISPATCH_SERVICE ="kd.wtc.wtpm.business.signcard.task.TaskFormProcessorServiceImpl";// 申请计算下发服务类
    String SETTLE_FORM_DISPATCH_SERVICE ="kd.wtc.wtte.business.settle.task.SettleTaskFormProcessorServiceImpl";// 打卡异常服务类
    String QTTIE_FORM_DISPATCH_SERVICE ="kd.wtc.wtte.business.qt.QTTaskFormProcessorService";// 不定时绑定与计算下发类
    String PERPERIOD_FORM_DISPATCH_SERVICE="kd.wtc.wtp.business.attperiod.task.PeriodTaskFormProcessorServiceImpl";//考勤期间下发类
    //  ***********************************  分库分表下发 常量  *******************************************
    String TIE_REPOSITORY          = "TIE_REPOSITORY";// 绑定计算分库分表仓储接口
    String TIE_TASK_DISPATCHER          = "TIE_TASK_DISPATCHER";// 绑定计算下发命令执行
    String CARD_MATCH_TASK_DISPATCHER = "CARD_MATCH_TASK_DISPATCHER";// 匹配计算下发命令执行
    String SCHEDULE_TASK_DISPATCHER = "SCHEDULE_TASK_DISPATCHER";// 排班计算下发命令执行
    String ATTPAY_TASK_DISPATCHER = "ATTPAY_TASK_DISPATCHER";// 考勤计薪下发命令执行
    String SUP_SIGN_TASK_DISPATCHER = "SUP_SIGN_TASK_DISPATCHER";// 补签计算下发命令执行
    String SIGN_CARD_TASK_DISPATCHER = "SIGN_CARD_TASK_DISPATCHER";// 申请计算下发命令执行

    //  ***********************************  任务类型适配常量  ******************************************
    String WTC_TASK_OBJECT_FACTORY = "WTCTaskObjectFactory";// 任务详情计算类形式注册
    /**
     * These category values are lowercase with an underscore, unlike the upper-case keys elsewhere
     * in this interface.
     */
    String WTTE_TIE                = "wtte_tie";// 绑定计算任务类别
    String WTPM_CARD_MATCH = "wtpm_card_match";// 匹配计算任务类别
    String WTS_SCHEDULE = "wts_schedule";// 排班计算任务类别

    //  ***********************************  通用服务常量  ******************************************
    String WTC_TASK_SERVICE        = "wtcTaskService";// 任务服务


    //  ***********************************  分库分表常量  ******************************************
    String TIE_SHARDING_CONFIG        = "TIE_SHARDING_CONFIG";// 绑定计算分库分表配置信息名称KEY
    String CARD_MATCH_CONFIG = "CARD_MATCH_CONFIG";//匹配计算分库分表名称KEY
    String SCHEDULE_SHARDING_CONFIG = "SCHEDULE_SHARDING_CONFIG";// 班次计算分库分表配置信息名称KEY

    /**
     * The three TIE_ keys here and the three MATCH_ keys below each form an app id, service name
     * and method name set, one set for the tie calculation and one for the match calculation.
     */
    String TIE_APP_ID                 = "TIE_APP_ID";// 绑定计算appId
    String TIE_SERVICE_NAME           = "TIE_SERVICE_NAME";// 绑定计算serviceName
    String TIE_METHOD_NAME            = "TIE_METHOD_NAME";// 绑定计算methodName

    //  ***********************************  分库分表回调接口常量  ******************************************
    String TIE_FINISHED_CALLBACK      = "TIE_FINISHED_CALLBACK";// 绑定计算完成后回调接口
    String SCHEDULE_FINISHED_CALLBACK      = "SCHEDULE_FINISHED_CALLBACK";// 班次计算完成后回调接口
    String CARD_MATCH_FINISHED_CALLBACK = "CARD_MATCH_FINISHED_CALLBACK";// 匹配计算完成后回调接口

    String MATCH_APP_ID                 = "MATCH_APP_ID";// 匹配计算appId

    String MATCH_SERVICE_NAME           = "MATCH_SERVICE_NAME";// 匹配计算serviceName

    String MATCH_METHOD_NAME            = "MATCH_METHOD_NAME";// 匹配计算methodName

    /**
     * Two families of status-callback keys exist: the *_STATUS_CALL_BACK set at the top and the
     * *_STATUS_CALLBACK set here and further down. Their values differ, so one cannot be used in
     * place of the other.
     */
    String TIE_TASK_STATUS_CALLBACK = "TIE_TASK_STATUS_CALLBACK";//绑定计算的任务中心状态回调类
    String SCHEDULE_TASK_STATUS_CALLBACK = "SCHEDULE_TASK_STATUS_CALLBACK";//排班计算的任务中心状态回调类
    String CARD_TASK_STATUS_CALLBACK = "CARD_TASK_STATUS_CALLBACK";//匹配计算的任务中心状态回调类
    //  ***********************************  任务各业务适配下发类型常量  ******************************************
    String SUP_SIGN_SHARDING_SERVICE = "SUP_SIGN_SHARDING_SERVICE";// 补签计算分库分表服务类
    String SIGN_CARD_SHARDING_SERVICE = "SIGN_CARD_SHARDING_SERVICE";// 申请计算分库分表服务类
    String SUP_SIGN_DISPATCH_SERVICE = "SUP_SIGN_DISPATCH_SERVICE";// 补签计算下发服务类
    String SIGN_CARD_DISPATCH_SERVICE = "SIGN_CARD_DISPATCH_SERVICE";// 申请计算下发服务类

    //  ***********************************  分库分表回调接口常量  ******************************************
    String SUP_SIGN_FINISHED_CALLBACK      = "SUP_SIGN_FINISHED_CALLBACK";// 补签计算完成后回调接口
    String SIGN_CARD_FINISHED_CALLBACK      = "SIGN_CARD_FINISHED_CALLBACK";// 申请计算完成后回调接口

    //  ***********************************  分库分表回调接口常量  ******************************************
    String SUP_SIGN_STATUS_CALLBACK = "SUP_SIGN_STATUS_CALLBACK";// 补签计算回调接口
    /**
     * Compare with SIGN_CARD_STATUS_CALL_BACK near the top, whose value differs from this one only
     * by the underscore in CALL_BACK.
     */
    String SIGN_CARD_STATUS_CALLBACK = "SIGN_CARD_STATUS_CALLBACK";// 申请计算回调接口

    /**
     * A fully qualified class name held as text, so moving or renaming that class requires
     * updating this string.
     */
    String MATCH_SERVICE_CLASSNAME = "kd.wtc.wtbs.business.match.MatchServiceImpl";//匹配计算类名

}
