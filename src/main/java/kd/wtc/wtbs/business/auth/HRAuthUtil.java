/*
 * Builds permission-field maps for attendance files, either from a loaded DynamicObject or from an
 * AttFileAuth model. Both single-record methods fill the same six keys: attFileId, attFileBoId,
 * attPersonId, attTagId, depEmpJobId and org. The batch methods run each list element through the
 * matching single-record method, returning one map per element in list order. The constants are
 * property paths read from the DynamicObject, and ATT_FILE_SHARD_TASK_PROPERTY joins them into one
 * comma-separated field list. Only constants are shared, so calls can be made in any order.
 */
package kd.wtc.wtbs.business.auth;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * All members are static, so no instance is needed.
 */
public class HRAuthUtil {

    /**
     * Capacity hint only; each map actually receives six entries.
     */
    private  static final  Integer  MAP_SIZE = 18;

    //考勤档案ID
    public static final String ATT_FILE_ID = "id";
    //考勤档案BOID
    public static final String ATT_FILE_BO_ID = "boid";
    //考勤人员ID
    public static final String ATT_PERSON_ID = "attperson.id";
    //考勤标签ID
    public static final String ATT_TAG_ID = "atttag.id";
    //任职经历ID
    public static final String DEP_EMP_JOB_ID = "empposorgrel.id";
    //任职岗位
    public static final String POSITION = "empposorgrel.position.id";
    //任职职务
    public static final String JOB = "empposorgrel.job.id";
    //归属核算组织
    public static final String MANAGING_SCOPE = "cmpemp.managingscope.id";
    //任职公司
    public static final String COMPANY = "empposorgrel.company.id";
    //行政组织
    public static final String ADMIN_ORG = "empposorgrel.adminorg.id";
    //约定工作地
    public static final String AGREED_WORKPLACE = "attperson.agreedlocation.id";
    //主岗所属组织
    public static final String ORG = "org.id";
    //兼岗所属行政组织
    public static final String AFFILIATE_ADMIN_ORG = "affiliateadminorg.id";
    //用工关系组
    public static final String EMP_GROUP = "empgroup.id";
    // 选岗Id
    public static final String DEPENDENCY = "dependency.id";
    // 任职类别Id
    public static final String DEPENDENCY_TYPE = "dependencytype.id";
    // 任职工作地点Id
    public static final String WORKPLACE = "workplace.id";
    // 生效开始日期
    public static final String EFF_START_DATE = "bsed";
    // 档案分片任务分组属性
    public static final String ATT_FILE_SHARD_TASK_PROPERTY = String.join(",",
            ATT_FILE_ID,ATT_FILE_BO_ID,ATT_PERSON_ID,ATT_TAG_ID,DEP_EMP_JOB_ID,POSITION,JOB,MANAGING_SCOPE,COMPANY,
            ADMIN_ORG,AGREED_WORKPLACE,ORG,AFFILIATE_ADMIN_ORG,EMP_GROUP,DEPENDENCY,DEPENDENCY_TYPE,WORKPLACE,EFF_START_DATE,"attperson.number","number");

    /**
     * 批量获取考勤档案权限字段
     *
     * @param attFileDynList 考勤档案实体对象
     * @return 考勤档案权限字段
     */
    public static List<Map<String,Object>> getAuthFieldByAttFileDynBatch( List<DynamicObject> attFileDynList ){
        // Each element goes through getAuthFieldByAttFileDyn. A null list or element throws
        // NullPointerException.
        return attFileDynList.stream().map(HRAuthUtil::getAuthFieldByAttFileDyn).collect(Collectors.toList());
    }

    /**
     * 获取考勤档案权限字段
     *
     * @param attFileDyn 考勤档案实体对象
     * @return 考勤档案权限字段
     */
    public static Map<String ,Object> getAuthFieldByAttFileDyn(DynamicObject attFileDyn){

        // The keys match getAuthFieldByAttFile, so callers can use maps from either source the
        // same way. Here attFileId is read from the "id" property, while the model-based version
        // takes it from getVid().
        Map<String, Object> param = Maps.newHashMapWithExpectedSize( HRAuthUtil.MAP_SIZE );

        //考勤档案ID
        param.put( "attFileId", attFileDyn.getLong( HRAuthUtil.ATT_FILE_ID ) );
        //考勤档案BOID
        param.put( "attFileBoId", attFileDyn.getLong( HRAuthUtil.ATT_FILE_BO_ID ) );
        //考勤人员BOID
        param.put( "attPersonId",attFileDyn.getLong( HRAuthUtil.ATT_PERSON_ID) );
        //考勤标签BOID
        param.put( "attTagId",attFileDyn.getLong( HRAuthUtil.ATT_TAG_ID ) );
        //任职经历BOID
        param.put( "depEmpJobId",attFileDyn.getLong( HRAuthUtil.DEP_EMP_JOB_ID ) );
        //主岗所属组织
        param.put( "org",attFileDyn.getLong( HRAuthUtil.ORG ) );

        // Dotted paths such as "attperson.id" make getLong read the id of the referenced object
        // rather than a field on the file itself.
        return  param;
    }

    /**
     * 获取考勤档案权限字段
     *
     * @param attFile 考勤档案实体对象
     * @return 考勤档案权限字段
     */
    public static Map<String, Object> getAuthFieldByAttFile(AttFileAuth attFile) {

        // Every getter in these chains must return a non-null object, otherwise a
        // NullPointerException is thrown. This applies to getAttFile, getAttPerson, getAssign,
        // getAttTag and getOrg.
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(HRAuthUtil.MAP_SIZE);

        //考勤档案ID
        param.put("attFileId",attFile.getAttFile().getVid());
        //考勤档案BOID
        param.put("attFileBoId",attFile.getAttFile().getBoid());
        //考勤人员BOID
        param.put("attPersonId",attFile.getAttPerson().getBoid());
        //考勤标签BOID
        param.put("attTagId",attFile.getAttFile().getAttTag().getBoid());
        //任职经历BOID
        param.put("depEmpJobId",attFile.getAssign().getBoid());
        //主岗所属组织
        param.put("org",attFile.getAttFile().getOrg().getBoid());

        // Values are put as returned by the getters, with no type conversion.
        return param;
    }

    /**
     * 批量获取考勤档案权限字段
     *
     * @param attFileAuthList 考勤档案实体对象
     * @return 考勤档案权限字段
     */
    @Deprecated
    public static List<Map<String,Object>> getAuthFieldByAttFileBatch( List< AttFileAuth > attFileAuthList ){

        // Maps each AttFileAuth to its field map in the same order as the input list.
        return attFileAuthList.stream().map(HRAuthUtil::getAuthFieldByAttFile).collect(Collectors.toList());
    }


}
