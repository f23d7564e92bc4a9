package kd.wtc.wtbs.business.model.attendperson;

/**
 * 人员相关实体属性常量
 */
public interface HRPIEntityPropertyConst{

    /**
     * 人员岗位任职实体所需字段
     */
    String[] EMPPOSORGREL_FIELDS = {"id",
            "boid",
            "datastatus",
            "person",
            "employee",
            "bsed",
            "bsled",
            "cmpemp",
            "isprimary",
            "company",
            "adminorg",
            "position",
            "job",
            "startdate",
            "enddate",
            "sysenddate",
            "posstatus",
            "postype",
            "depemp",
            "workplace",
            "number"};
    /**
     * 管理于关系实体所需字段
     */
    String[] CPMEPM_FIELDS = {"id",
            "boid",
            "datastatus",
            "person",
            "bsed",
            "bsled",
            "employee",
            "managingscope",
            "lastworkdate",
            "isprimaryscope",
            "startdate",
            "enddate",
            "sysenddate"};
    /**
     * 部门用工所需相关字段
     */
    String[] DEPEMP_FIELDS = {"id",
            "boid",
            "person",
            "bsed",
            "bsled",
            "startdate",
            "enddate",
            "serialno",
            "assignno",
            "number"};

    /**
     * 人员所需字段
     */
    String[] PERSON_SELECT_FIELDS = {"id", "boid", "personindexid", "creator", "createtime", "modifier", "modifytime","number",
            "name", "headsculpture","ishrcreate"};
    /**
     * 人员婚姻状态时间序列实体所需字段
     */
    String[] PERTSPROP_FIELDS = {"id", "boid", "person", "bsed", "bsled", "marriagestatus"};
    /**
     * 人销售区域（异地工作）实体所需字段
     */
    String[] CONTRWORKLOC_FIELDS = {"id", "boid", "person", "bsed", "bsled", "agreedlocation", "startdate", "enddate","employee"};
    /**
     * 试用期实体所需字段
     */
    String[] TRIALPERIOD_FIELDS = {"id", "boid", "person", "entrydate", "bsed", "bsled", "preregulardate", "realregulardate","employee"};
    /**
     * 员工任职经历实体所需字段
     */
    String[] EMPJOBREL_FIELDS = {"id", "boid", "person", "businessstatus", "company", "position",
            "jobLength", "bsed", "bsled", "job","hrbu","jobClass","jobFamily","jobSeq","adminorg","joblevel","jobgrade",
            "startdate","enddate", "sysenddate", "employee"};

    /**
     * 员工信息实体所需字段
     */
    String[] EMPLOYEE_FIELDS = {"id", "boid", "person", "enterprise", "bsed", "bsled", "startdate", "enddate",
            "sysenddate", "lastworkdate", "laborreltype", "laborrelstatus", "empnumber", "mid"};

    /**
     * 员工异动实体所需字段
     */
    String[] EMPENTREL_FIELDS = {"id","boid","person","bsed","bsled","startdate,firststartdate","laborrelstatus","number","oldempnumber","employee"};


}
