/*
 * Opens the detail page for one attendance or leave file after two permission checks, and copies a
 * file record into an AttFileVersion. showAttFileDetailForm loads the record and checks the user's
 * query right on the app and page for its type. It then calls checkAttFilePerm, which re-queries
 * the file's versions with authorization filtering. If both checks pass, getAttFileDetailParamMap,
 * getFileDetailForm and getCaption build the show parameter. checkAttFileAuth reuses the same
 * scope check without any UI.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sdk.wtc.wtp.business.attfile.AttFileVersion;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class AttFileBusiness {

    /**
     * Does nothing when the id matches no record with usable status "0" or "-1". Otherwise VCFILE
     * selects the leave-file message, wtabm and wtp_vafilebase, and every other type falls to the
     * attendance branch with wtam and wtp_attfilebase. Both failed checks show the same message
     * and return before any form is built.
     */
    public static void showAttFileDetailForm(IFormView view, IFormPlugin plugin, String actionId, Object attFileId) {
        // 查询考勤档案信息
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setqFilter(new QFilter("id", "=", attFileId));
        queryParam.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));
        // name, empposorgrel.id, the attperson fields and type are read later by
        // getAttFileDetailParamMap and getFileDetailForm, while boid, sourcevid and
        // iscurrentversion feed checkAttFilePerm, so dropping any of them breaks a later step.
        queryParam.setProperties("id,name,boid,sourcevid,empposorgrel,iscurrentversion,empposorgrel.id,attperson,attperson.id,attperson.name,type");
        DynamicObject attFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(queryParam);

        if (attFileDy != null) {
            String fileType = attFileDy.getString("type");
            long attFileBoId = attFileDy.getLong("boid");
            boolean isCurrVersion = attFileDy.getBoolean("iscurrentversion");
            String errMsg;
            String appNumber;
            String pageId;
            if (FileTypeEnum.VCFILE.getFileType().equals(fileType)) {
                // 没有【假期档案】的查询权限，请联系管理员。
                errMsg = ResManager.loadKDString("没有“假期档案”的“查询”权限，请联系管理员。","AttFileBusiness_0","wtc-wtbs-business",new Object[0]);
                appNumber="wtabm";
                pageId="wtp_vafilebase";
            }else{
                // 没有【考勤档案】的查询权限，请联系管理员。
                errMsg = ResManager.loadKDString("没有“考勤档案”的“查询”权限，请联系管理员。","AttFileBusiness_1","wtc-wtbs-business",new Object[0]);
                appNumber="wtam";
                pageId="wtp_attfilebase";
            }
            // 判断当前用户有没有考勤档案的查询权限，没有查询权限，则点不出去。
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),appNumber,pageId, "47150e89000000ac");
            if(!hasPerm){
                view.showErrorNotification(errMsg);
                return;
            }
            // 2、 判断档案范围权限 判断当前用户有没有当前考勤档案的查询权限，只有当前用户拥有档案范围权限才可以查询
            if(!checkAttFilePerm(attFileBoId, isCurrVersion, attFileDy, attFileId)){
                view.showErrorNotification(errMsg);
                return;
            }

            // The caller's own show type decides how the page opens: a modal caller gets
            // view.showForm, anything else goes through WtbsBusinessUtils.openTargetFormView under
            // the chosen app number, even though the parameter carries MainNewTabPage either way.
            ShowType showType = view.getFormShowParameter().getOpenStyle().getShowType();
            Map<String, Object> attFileDetailParamMap = getAttFileDetailParamMap(attFileDy, attFileId);
            FormShowParameter formShowParameter = getFileDetailForm(view, attFileDetailParamMap, plugin, actionId,fileType);
            if (ShowType.Modal == showType) {
                view.showForm(formShowParameter);
            } else {
                WtbsBusinessUtils.openTargetFormView(view, formShowParameter, appNumber);
            }
        }
    }

    /**
     * 判断用户是否具备考勤档案权限
     * @param attFileId 考勤档案id
     * @return 是否有权限
     */
    public static boolean checkAttFileAuth(Object attFileId) {
        // 查询档案考勤信息，校验档案是否有查询权限
        DynamicObject attFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("id,boid,sourcevid,empposorgrel,iscurrentversion,empposorgrel.id,attperson,attperson.id,attperson.name,type", attFileId);
        // 判断档案范围权限 判断当前用户有没有当前考勤档案的查询权限，只有当前用户拥有档案范围权限才可以查询
        if(attFileDy != null){
            // An id that finds no record returns false; otherwise the same version-scope check
            // decides, without the app-level permission check done in showAttFileDetailForm.
            long attFileBoId = attFileDy.getLong("boid");
            boolean isCurrVersion = attFileDy.getBoolean("iscurrentversion");
            return checkAttFilePerm(attFileBoId,isCurrVersion,attFileDy,attFileId);
        }
        return false;
    }

    /**
     * Queries only the id of every version sharing the business object id, with authorization
     * filtering on, usable status "0" or "-1", the listed history statuses and attendance status
     * cleared, so the result holds just the versions the user may see. An empty result denies
     * access. A current version is matched through its sourcevid, any other through its own id.
     * Example: current record 100 with sourcevid 90 and visible ids {90, 95} returns true; a
     * non-current id 80 against the same set returns false.
     */
    private static boolean checkAttFilePerm(long attFileBoId,boolean isCurrVersion,DynamicObject attFileDy,Object attFileId) {
        // 判断档案范围权限 判断当前用户有没有当前考勤档案的查询权限，只有当前用户拥有档案范围权限才可以查询
        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setProperties("id");
        queryParam.setBoId(attFileBoId);
        //仅查询有效档案
        queryParam.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));
        //仅查询日常档案
        queryParam.setHisStatus(Sets.newHashSet(new String[]{"0", "1", "2", "-2", "-1"}));
        //必须要进行权限过滤
        queryParam.setAuthCheck(Boolean.TRUE);
        queryParam.setAttStatus(null);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        if(CollectionUtils.isEmpty(attFiles)){
            return false;
        }
        Set<Long> vidSet = attFiles.stream().map(info -> info.getLong("id")).collect(Collectors.toSet());

        if (isCurrVersion) {
            Long sourceVid=attFileDy.getLong("sourcevid");
            return vidSet.contains(sourceVid);
        } else {
            // The id is parsed from its string form, so an id whose text is not a number throws
            // NumberFormatException here.
            long fid = Long.parseLong(attFileId.toString());
            return vidSet.contains(fid);
        }

    }

    /**
     * 构建档案详情页的自定义参数
     * @param dynamicObject 考勤档案数据
     * @param pkId 考勤档案id
     * @return 自定义参数
     */
    private static Map<String, Object> getAttFileDetailParamMap(DynamicObject dynamicObject,Object pkId) {
        // getFileDetailForm uses "attfileid" for the page id and custom params and "name" for the
        // caption, and passes the whole map on as customvariables.
        Map<String,Object> customVariablesMap = Maps.newHashMapWithExpectedSize(16);
        customVariablesMap.put("empposorgrel",dynamicObject.getLong("empposorgrel.id"));
        customVariablesMap.put("attfileid",pkId);
        customVariablesMap.put("attperson.id",dynamicObject.getLong("attperson.id"));
        customVariablesMap.put("attperson.name",dynamicObject.getString("attperson.name"));
        customVariablesMap.put("name",dynamicObject.getString("name"));
        customVariablesMap.put("boid",dynamicObject.getLong("boid"));
        return customVariablesMap;
    }

    private static FormShowParameter getFileDetailForm(IFormView view,Map<String,Object> customVariablesMap,IFormPlugin plugin, String actionId,String fileType) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // 设置pageId
        Object attFileIdObj = customVariablesMap.get("attfileid");
        if (attFileIdObj != null) {
            // The page id joins the global session id, the file id and the parent view's page id
            // if there is one. Example: session "S", file 100 and parent "P" give "S100P", so the
            // same file opened from the same session and parent reuses one page id, while other
            // files or parents get distinct ids.
            StringBuilder pageId = new StringBuilder(RequestContext.getOrCreate().getGlobalSessionId());
            pageId.append(attFileIdObj);
            IFormView parentView = view.getParentView();
            if (parentView != null) {
                pageId.append(parentView.getPageId());
            }
            formShowParameter.setPageId(pageId.toString());
        }
        // 以主页新标签页方式打开
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("wtp_attfiledetail");
        formShowParameter.setCustomParam("attfileid", customVariablesMap.get("attfileid"));
        formShowParameter.setCustomParam("currentObjectPKId", String.valueOf(customVariablesMap.get("attfileid")));
        // The entity type ids are fixed strings passed as is. Leave files send VCFILE with wtabm,
        // and every other type is sent as ALLFILE with wtam rather than its own type value.
        if (FileTypeEnum.VCFILE.getFileType().equals(fileType)) {
            // 假期档案实体
            formShowParameter.setCustomParam("wtbs_entitytype_id", "1570286861933346816");
            formShowParameter.setCustomParam("filetype", FileTypeEnum.VCFILE.getFileType());
            formShowParameter.setCustomParam("appName", "wtabm");
        }else{
            // 考勤档案实体
            formShowParameter.setCustomParam("wtbs_entitytype_id", "1381998876562612224");
            formShowParameter.setCustomParam("filetype", FileTypeEnum.ALLFILE.getFileType());
            formShowParameter.setCustomParam("appName", "wtam");
        }
        // getAttFileDetailParamMap puts no dateScope key, so this sets null unless the map gains
        // one.
        formShowParameter.setCustomParam("dateScope",customVariablesMap.get("dateScope"));
        formShowParameter.setCustomParam("customvariables",customVariablesMap);
        // Closing the detail page calls back into the given plugin under actionId, which lets the
        // caller tell this close event apart from its other callbacks.
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        String attFileName = (String) customVariablesMap.get("name");
        String caption = getCaption(attFileName,fileType);
        formShowParameter.setCaption(caption);
        formShowParameter.setHasRight(true);
        return formShowParameter;
    }

    /**
     * 填充标题
     *
     * @param attPersonName 档案名称
     * @param fileType 档案类型
     * @return 生成后的标题
     */
    private static String getCaption(String attPersonName,String fileType) {
        if (FileTypeEnum.VCFILE.getFileType().equals(fileType)) {
            return WtbsBusinessUtils.getFormCaption("wtp_vafilebase", () ->
                    attPersonName);
        } else {
            return WtbsBusinessUtils.getFormCaption("wtp_attfilebase", () ->
                    attPersonName);
        }
    }

    /**
     * Null input returns null. Reference fields are read through their ".id" path as longs, while
     * bsed, bsled, startdate and enddate are read as dates, so the caller's query must load all
     * these properties for the record.
     */
    public static AttFileVersion genAttFileVersion(DynamicObject attFileDy){
        if(attFileDy==null){
            return null;
        }
        AttFileVersion attFileVersion = new AttFileVersion();
        attFileVersion.setId(attFileDy.getLong("id"));
        attFileVersion.setAdminOrg(attFileDy.getLong("adminorg.id"));
        attFileVersion.setAffiliateAdminOrg(attFileDy.getLong("affiliateadminorg.id"));
        attFileVersion.setAgreedLocation(attFileDy.getLong("agreedlocation.id"));
        attFileVersion.setAttPerson(attFileDy.getLong("attperson.id"));
        attFileVersion.setAttTag(attFileDy.getLong("atttag.id"));
        attFileVersion.setBoId(attFileDy.getLong("boid"));
        attFileVersion.setBsed(attFileDy.getDate("bsed"));
        attFileVersion.setBsled(attFileDy.getDate("bsled"));
        attFileVersion.setAttTag(attFileDy.getLong("atttag.id"));
        attFileVersion.setCmpEmp(attFileDy.getLong("cmpemp.id"));
        attFileVersion.setDepEmp(attFileDy.getLong("depemp.id"));
        attFileVersion.setName(attFileDy.getString("name"));
        attFileVersion.setNumber(attFileDy.getString("number"));
        attFileVersion.setCompany(attFileDy.getLong("company.id"));
        attFileVersion.setDataStatus(attFileDy.getString("datastatus"));
        attFileVersion.setWorkplace(attFileDy.getLong("workplace.id"));
        attFileVersion.setJob(attFileDy.getLong("job.id"));
        attFileVersion.setPosition(attFileDy.getLong("position.id"));
        attFileVersion.setDependency(attFileDy.getLong("dependency.id"));
        attFileVersion.setDependencyType(attFileDy.getLong("dependencytype.id"));
        attFileVersion.setEmployee(attFileDy.getLong("employee.id"));
        attFileVersion.setEmpPosOrgRel(attFileDy.getLong("empposorgrel.id"));
        attFileVersion.setManagingScope(attFileDy.getLong("managingscope.id"));
        attFileVersion.setType(attFileDy.getString("type"));
        attFileVersion.setEmpGroup(attFileDy.getLong("empgroup.id"));
        attFileVersion.setStartDate(attFileDy.getDate("startdate"));
        attFileVersion.setEndDate(attFileDy.getDate("enddate"));
        attFileVersion.setOrg(attFileDy.getLong("org.id"));
        attFileVersion.setPersonId(attFileDy.getLong("person.id"));
        return attFileVersion;
    }

}
