/*
 * Builds the attendance-file picker query for the mobile employee selector and turns its results
 * into plain string maps. getAttFileF7ByName copies the caller's UserCustomParam into an
 * AttFileF7QueryParam, restricted to normal attendance status and permission-checked for the given
 * app, form and field. It then returns one page from AttFileQueryServiceImpl. getFileF7Result
 * flattens the rows of such a page into maps for the mobile client, reading only fields that
 * getF7DefaultProperties asks the query for.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.UserCustomParam;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 移动端员工选择器辅助类，用于查询和处理考勤档案信息。
 */
public class MobilePersonSelHelper {
    /**
     * Private so that the only instance is the one held by the nested Instance class.
     */
    private MobilePersonSelHelper() {
    }

    /**
 * 获取MobilePersonSelHelper实例
 * 
 * @return MobilePersonSelHelper单例实例
 */
public static MobilePersonSelHelper getInstance() {
        return Instance.INSTANCE;
    }

    /**
 * 私有的静态内部类，用于实现单例模式
 */
private static class Instance {
        /**
         * The JVM initializes this holder class on the first getInstance call, so the instance is
         * created lazily and exactly once without explicit locking.
         */
        private static final MobilePersonSelHelper INSTANCE = new MobilePersonSelHelper();
    }

    private static final Log LOGGER = LogFactory.getLog(MobilePersonSelHelper.class);

    /**
     * 根据自定义参数查询考勤档案信息。
     * 
     * @param userCustomParam 用户自定义参数对象，包含查询条件如用户ID、搜索类型等
     * @return 包含查询结果的分页对象
     */
    public Page<DynamicObject> getAttFileF7ByName(UserCustomParam userCustomParam) {
        // 创建考勤档案F7查询参数
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam(true);
        
        // 处理用户ID相关的查询条件
        String userId = userCustomParam.getUserId();
        // A user id of "0" counts as no user, so no person filter is set. A non-numeric id makes
        // Long.parseLong throw NumberFormatException.
        if (HRStringUtils.isNotEmpty(userId) && Long.parseLong(userCustomParam.getUserId()) != 0) {
            long attPersonId = Long.parseLong(userCustomParam.getUserId());
            attFileQueryParam.setAttPersonId(attPersonId);
            String searchType = userCustomParam.getSearchType();
            // The level-exclusion filter is added only for search type "0" and only when a
            // non-zero user id was given. Other search types keep the person filter alone.
            if ("0".equals(searchType)) {
                // 查询类型为"0"时，排除特定考勤档案层级
                QFilter excludeAttFileLevelFilter = BillCommonService.getInstance().getExcludeAttFileLevelFilter(null, attPersonId, "boid");
                attFileQueryParam.setqFilter(excludeAttFileLevelFilter);
            }
        }
        
        // 处理是否包含当前用户的逻辑
        beContainCurrentUser(userCustomParam.getView(), userCustomParam.isContainCurrentUser(), attFileQueryParam);
        // Applied to every call regardless of the other parameters, so non-normal files never
        // appear in the picker.
        attFileQueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        
        // 处理模糊查询条件
        if (!HRStringUtils.isEmpty(userCustomParam.getSearchContent())) {
            attFileQueryParam.setFuzzyQueryValue(userCustomParam.getSearchContent());
            // The typed text is matched against the person's name and number and against the file
            // number.
            attFileQueryParam.setFuzzyQueryProperties(new String[]{"attperson.name", "attperson.number", "number"});
        }
        
        // 设置默认查询属性
        attFileQueryParam.setProperties(getF7DefaultProperties());
        
        // 设置权限控制相关参数
        attFileQueryParam.setAppId(userCustomParam.getAppId());
        String authEntity = userCustomParam.getAuthEntity();
        // Requests from the "wtpm_supsignpc" form are checked against "wtpm_supsignpcqueryconf"
        // instead. Every other auth entity is passed through unchanged.
        if ("wtpm_supsignpc".equals(authEntity)) {
            authEntity = "wtpm_supsignpcqueryconf";
        }
        attFileQueryParam.setFormId(authEntity);
        attFileQueryParam.setPermField(userCustomParam.getAuthField());
        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        attFileQueryParam.setOrgAuthCheck(true);
        
        // 处理挂靠行政组织ID
        if (userCustomParam.getAffiliateAdminOrgId() != null && userCustomParam.getAffiliateAdminOrgId() != 0) {
            attFileQueryParam.setAffiliateAdminOrgId(userCustomParam.getAffiliateAdminOrgId());
        }
        
        // 处理时间范围
        if (userCustomParam.getStartDate() != null && userCustomParam.getEndDate() != null) {
            attFileQueryParam.setStartDate(userCustomParam.getStartDate());
            attFileQueryParam.setEndDate(userCustomParam.getEndDate());
        }
        
        // 执行查询并返回分页结果
        return AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileQueryParam, userCustomParam.getPageNum(), userCustomParam.getPageSize());
    }

    /**
     * 获取F7查询的默认属性字段
     * 
     * @return 查询的默认属性字段字符串
     */
    private String getF7DefaultProperties() {
        // getFileF7Result reads attperson.id, name, attperson.number, id, boid, org.name and
        // adminorg.name from the rows. Any field removed here would come back empty in those maps.
        return "name,org,org.name,id,boid,adminorg,adminorg.name,attperson,attperson.number,attperson.id";
    }

    /**
     * 配置考勤档案查询参数，决定是否排除当前用户
     * 
     * @param view 表单视图
     * @param containCurrentUser 是否包含当前用户
     * @param attFileQueryParam 考勤档案查询参数
     */
    private void beContainCurrentUser(IFormView view, boolean containCurrentUser, AttFileQueryParam attFileQueryParam) {
        // When the current user is to be hidden, their person id goes into the exclusion set. A
        // null or zero id from BillUnifyService leaves the query unchanged.
        if (!containCurrentUser) {
            Long personId = BillUnifyService.getUserId(view);
            if (personId != null && personId != 0L) {
                attFileQueryParam.setAttPersonDelSetIds(Collections.singleton(personId));
            }
        }

    }

    /**
     * 根据档案F7查询结果构造返回给移动端的键值对列表
     * 
     * @param fileDyList 档案F7查询结果动态对象列表
     * @return 键值对列表，每个键值对包含人员、档案及组织信息
     */
    public List<Map<String, String>> getFileF7Result(List<DynamicObject> fileDyList) {

        // Empty input returns an immutable empty list, so callers must not add to the result.
        if (CollectionUtils.isEmpty(fileDyList)) {
            return Collections.emptyList();
        }

        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(fileDyList.size());

        for (DynamicObject fileF7 : fileDyList) {
            Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(16);
            resultMap.put("attperson.id", fileF7.getString("attperson.id"));
            // The display name is taken from the file's own "name" field but stored under the key
            // "attperson.name" that the mobile side reads.
            resultMap.put("attperson.name", fileF7.getString("name"));
            resultMap.put("attperson.number", fileF7.getString("attperson.number"));
            // No avatar is loaded, so this key is always present with an empty value.
            resultMap.put("attperson.headsculpture", "");
            resultMap.put("id", fileF7.getString("id"));
            resultMap.put("boid", fileF7.getString("boid"));
            resultMap.put("org.name", fileF7.getString("org.name"));
            resultMap.put("adminorg.name", fileF7.getString("adminorg.name"));
            result.add(resultMap);
        }
        return result;

    }
}
