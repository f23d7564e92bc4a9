/*
 * Checks and updates license usage for attendance persons. certControl first asks the shared
 * license helper whether the form's license count is already forbidden. If it is not, it finds
 * which persons already hold a license and, depending on CertControlType, reports on, applies for
 * or releases licenses for the rest. On most paths the package methods fill a result map with
 * result, datas, msg and isforbidden and write showMessageType into the helper's message map.
 * Other methods read attendance files to split persons into effective and disabled id lists, which
 * checkCertByPersonIds and the sync task use, and the show methods turn a result map into form
 * notifications.
 */
package kd.wtc.wtbs.business.license;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ListUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 处理许可相关需求
 */
public class CertService {
    /**
     * MAX_ERRORMSGNUM caps how many per-person lines getFailureMsg builds; MAX_ERRORMSGLENGTH caps
     * the length of the joined text.
     */
    private static int MAX_ERRORMSGNUM = 5;
    private static int MAX_ERRORMSGLENGTH = 300;
    private static final Log LOG = LogFactory.getLog(CertService.class);

    /**
     * @description 对人员进行许可校验控制，普通检查有效性，新增许可处理
     * @param appNumber 应用编码
     * @param formNumber 单据编码
     * @param attPersonIds 检查人员id
     * @param type 检查类型
     */
    public static Map<String, Object> certControlOfAttPerson(String appNumber, String formNumber, Set<Long> attPersonIds, CertControlType type) {
        LOG.info("CertService.certControlOfAttPerson.param:{},{},{},{}",
                appNumber, formNumber, attPersonIds.size(), type);
        // Attendance person ids are mapped to unique ids and only the map's values are passed on,
        // so certControl works purely on unique ids.
        Map<Long, Long> attId2uniqueId = WTCCertCommonHelper.convertPersonId(
                Lists.newArrayList(attPersonIds));
        return certControl(appNumber, formNumber, Lists.newArrayList(
                attId2uniqueId.values()), type);
    }


    public static Map<String, Object> certControl(String appNumber, String formNumber, List<Long> uniqueIds, CertControlType type) {
        // The app number is resolved to its app id, which keys both the count check and the group
        // lookup below.
        String appId = AppMetadataCache.getAppInfo(appNumber).getId();
        LOG.info("CertService.certControlOfAttPerson.param:{},{},{},{}", appId, formNumber, uniqueIds.size(), type);
        // The map from verifyCertCount carries infoType, and on most paths it is reused as the msg
        // entry, so showMessageType written later ends up in it.
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(appId, formNumber);
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        //1.验证是否达到被阻止的限制(若达到，说明已没有可用的）
        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            // When the form is already forbidden, every requested id is returned in datas as
            // failing and the forged check is skipped.
            resultMap = packageCertCountErrorInfo(uniqueIds, map, resultMap);
        } else {
            //2.验证人员数据真伪性(要适用已离职的真伪性检查)
            String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formNumber);
            // checkForged gives the ids among uniqueIds that already hold a license in this group;
            // the branches below compare its size with the request size.
            Set<Long> hasCertPid = WTCCertCommonHelper.checkForged(appId, formNumber, uniqueIds, groupId);
            //3.按检查类型处理许可
            switch (type) {
                case VALIDATORANDAPPLYCHECK:
                    // Equal sizes mean everyone already holds a license; e.g. 3 ids with 3
                    // licensed gives result true and empty datas, and nothing is applied.
                    if (hasCertPid.size() == uniqueIds.size()) {
                        //表示都是真伪人员，没人占用许可
                        packageCertInfo(map, resultMap);
                    } else {
                        // Otherwise only the unlicensed remainder is tested against the remaining
                        // count, without consuming licenses.
                        packageCertApplyInfo(uniqueIds, resultMap, groupId, hasCertPid);
                    }
                    break;
                case VALIDATORANDAPPLIED:
                    // This type actually consumes licenses for the unlicensed remainder and
                    // records detail rows.
                    packageCertAppliedInfo(appId, formNumber, resultMap, uniqueIds, groupId, hasCertPid);
                    break;
                case VALIDATORANDRELEASE:
                    //4. 删除明细
                    WTCCertCommonHelper.deleteCertDetail(groupId, Lists.newArrayList(hasCertPid));
                    break;
                default:
                    if (hasCertPid.size() == uniqueIds.size()) {
                        //表示都是真伪人员，没人占用许可
                        packageCertInfo(map, resultMap);
                    } else {
                        // Any unlicensed person fails validation here, and no license is applied.
                        packageCertValFailInfo(uniqueIds, map, resultMap, hasCertPid);
                    }
                    break;
            }
        }
        LOG.info("CertService.certControlCheck.resultMap:{}", JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     * 根据人力云考勤人员id清单生成对应：有效的，过期失效的人员id清单字典
     *
     * @param attPersonIds 人力云考勤人员id
     */
    public static Map<String, Set<Long>> genCertAttpersonMap(Set<Long> attPersonIds, Set<Long> attFileBoIds) {
        // Files are limited to those valid from the start of today. A person goes to effectIds if
        // any of their files has attendstatus "1", otherwise to disabledIds. Because removeAll
        // strips effective persons, someone with one status-1 file and one other file appears only
        // as effective.
        Map<String, Set<Long>> res = Maps.newHashMapWithExpectedSize(2);
        //获取人员的考勤档案
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setProperties("attperson.id,atttag.attendstatus,startdate,enddate,bsed,bsled");
        queryParam.setAttPersonSetIds(attPersonIds);
        queryParam.setSetBoIds(attFileBoIds);
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        files = AttFileQueryServiceImpl.getInstance().filterAttFileByDateRange(files, WTCDateUtils.getDayBegin(), null);
        //所有的考勤档案人员id
        Set<Long> allAttPersonIds = files.stream().map((dyn) -> dyn.getLong("attperson.id")).collect(Collectors.toSet());

        //判断属性值为1的有效的档案
        Set<Long> efftiveAttPersonIds = files.stream().filter((file) ->
                HRStringUtils.equals("1", file.getString("atttag.attendstatus"))
        ).map((dyn) -> dyn.getLong("attperson.id")).collect(Collectors.toSet());
        //拼装有效档案id
        res.put("effectIds", efftiveAttPersonIds);
        //移除集合的交集，剩下的就是失效的档案id
        allAttPersonIds.removeAll(efftiveAttPersonIds);
        res.put("disabledIds", allAttPersonIds);
        return res;
    }

    public static Map<String, Object> packageCertAppliedInfo(String appId, String formId, Map<String, Object> resultMap, List<Long> uniqueIds, String groupId, Set<Long> hasCertPid) {
        // The remainder is uniqueIds minus the licensed ones; e.g. [1,2,3] minus {2} gives [1,3],
        // so the used count rises by 2 and detail rows are generated for 1 and 3.
        List collection = ListUtils.removeAll(uniqueIds, hasCertPid);
        List<Long> leftPidForApply = Lists.newArrayList(collection);
        // The map returned by the count update becomes msg; datas is empty because these persons
        // now hold licenses.
        Map<String, String> map = HRCertCommonHelper.updateUsedCertCount(appId, formId, collection.size());
        WTCCertCommonHelper.generateCertDetail(groupId, leftPidForApply, true);
        resultMap.put("result", Boolean.TRUE);
        //datas返回的就是最终需要使用许可的人员
        resultMap.put("datas", Collections.emptyList());
        resultMap.put("msg", map);
        map.put("showMessageType", WTCCertCommonHelper.calcShowMessageTypeWithInfoType(map.get("infoType")));
        resultMap.put("isforbidden", Boolean.FALSE);
        return resultMap;
    }

    public static Map<String, Object> packageCertApplyInfo(List<Long> uniqueIds, Map<String, Object> resultMap, String groupId, Set<Long> hasCertPid) {
        List collection = ListUtils.removeAll(uniqueIds, hasCertPid);
        // The count is checked against the group for just the number still needed, so forbidden
        // means the remaining licenses cannot cover them; datas lists those persons whether or not
        // the check passes.
        Map<String, String> checkCountMap = HRCertCommonHelper.verifyCertCount(groupId, collection.size());
        boolean forbidden = StringUtils.equals(checkCountMap.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        //result表示是否校验通过
        resultMap.put("result", !forbidden);
        //datas返回的就是最终需要使用许可的人员ids
        resultMap.put("datas", collection);
        resultMap.put("msg", checkCountMap);
        checkCountMap.put("showMessageType", WTCCertCommonHelper.calcShowMessageTypeWithInfoType(checkCountMap.get("infoType")));
        resultMap.put("isforbidden", forbidden);
        return resultMap;
    }

    /**
     * messageOfCertList holds a %1$s placeholder that getFailureMsg fills with each person's
     * number; showMessage is forced to "true" and showMessageType to "1" so the error is
     * displayed.
     */
    public static Map<String, Object> packageCertValFailInfo(List<Long> uniqueIds, Map<String, String> map, Map<String, Object> resultMap, Set<Long> hasCertPid) {
        //表示有人员占用许可
        List collection = ListUtils.removeAll(uniqueIds, hasCertPid);
        resultMap.put("result", Boolean.FALSE);
        resultMap.put("datas", collection);
        map.put("showMessageType", "1");
        resultMap.put("messageOfCertList",
                ResManager.loadKDString("员工（%1$s）无有效许可，无法计算，请联系系统管理员确认许可信息。", "WTCCertCommonHelper_3", "wtc-wtbs-business"));
        map.put("showMessage", "true");
        resultMap.put("msg", map);
        resultMap.put("isforbidden", Boolean.TRUE);
        return resultMap;
    }

    /**
     * Used when no one needs a license; the message type still follows infoType, so count warnings
     * can surface.
     */
    public static Map<String, Object> packageCertInfo(Map<String, String> map, Map<String, Object> resultMap) {
        resultMap.put("result", Boolean.TRUE);
        //datas返回的就是最终需要使用许可的人员（没有就是都是真伪的）
        resultMap.put("datas", Collections.emptyList());
        map.put("showMessageType", WTCCertCommonHelper.calcShowMessageTypeWithInfoType(map.get("infoType")));
        resultMap.put("msg", map);
        resultMap.put("isforbidden", Boolean.FALSE);
        return resultMap;
    }


    /**
     * Marks the whole request as failed, with every id in datas and isforbidden true.
     */
    public static Map<String, Object> packageCertCountErrorInfo(List<Long> attPersonIds, Map<String, String> map, Map<String, Object> resultMap) {
        resultMap.put("result", Boolean.FALSE);
        resultMap.put("datas", attPersonIds);
        resultMap.put("msg", map);
        map.put("showMessageType", "1");
        resultMap.put("isforbidden", Boolean.TRUE);
        return resultMap;
    }


    /**
     * setBeCurrent false includes files of any period, and the date filter then keeps those still
     * valid from today on; properties are overridden only when non-empty.
     */
    public static List<DynamicObject> getAttFileQueryRes(Set<Long> personIds, String properties) {
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setBeCurrent(Boolean.FALSE);
        if (HRStringUtils.isNotEmpty(properties)) {
            queryParam.setProperties(properties);
        }
        queryParam.setAttPersonSetIds(personIds);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        return AttFileQueryServiceImpl.getInstance().filterAttFileByDateRange(attFiles, WTCDateUtils.getDayBegin(), null);
    }


    /**
     * Returns false without a message when the new value yields no person id (0). Otherwise it
     * checks that single person with VALIDATORANDAPPLYCHECK, which does not consume a license; on
     * failure it shows the msg message and clears selectperson.
     */
    public static boolean checkEfftive(ChangeData changeData, IFormView formView, IDataModel dataModel) {
        boolean check = true;
        Object newValue = changeData.getNewValue();
        long personId = 0L;
        if (newValue instanceof DynamicObject) {
            personId = ((DynamicObject) newValue).getLong("person.id");
        }
        if (personId == 0L) {
            return false;
        }
        Map checkMap = CertService.certControlOfAttPerson("wtp",
                "wtp_attfilebase", Collections.singleton(personId), CertControlType.VALIDATORANDAPPLYCHECK);
        // result is compared through its string form, so a Boolean false and the string "false"
        // both count as failure.
        if (checkMap.get("isforbidden") == Boolean.TRUE || HRStringUtils.equals(String.valueOf(checkMap.get("result")), "false")) {
            Map msgMap = (Map) checkMap.get("msg");
            formView.showErrorNotification(String.valueOf(msgMap.get("message")));
            dataModel.setValue("selectperson", null);
            check = false;
        }
        return check;
    }

    /**
     * @Description 通过考勤档案划分无效人员id和有效人员id
     * 划分逻辑是:过滤出当前日期有效、考勤状态为1且可用状态为0的档案,有这种档案的人员为有效人员,其余为无效人员
     */
    public static Map<String, List<Long>> getCertIdMap(List<DynamicObject> attfiles) {
        // Ids are collected before the date filter, so persons whose files all ended before today
        // are still known here and end up in disabledIds.
        Set<Long> attpersonIds = attfiles.stream().map((dyn) -> dyn.getLong("attperson.id")).collect(Collectors.toSet());
        attfiles = AttFileQueryServiceImpl.getInstance().filterAttFileByDateRange(attfiles, WTCDateUtils.getDayBegin(), null);
        Map<String, List<Long>> certCheckIdMap = getCertCheckIdMap(attfiles);
        List<Long> effectIds = certCheckIdMap.get("effectIds");
        attpersonIds.removeAll(effectIds);
        List<Long> disableIds = certCheckIdMap.get("disabledIds");
        // The disabled list in certCheckIdMap is extended in place after effective ids were
        // removed, so no person is in both lists; e.g. persons 1 and 2 with only 1 having a
        // current active file give effect [1] and disabled [2].
        disableIds.addAll(attpersonIds);
        return certCheckIdMap;
    }

    /**
     * 根据人员id获得对应的有效和无效的id
     */
    public static Map<String, List<Long>> getIdsMapByPersonIds(Set<Long> personIds, boolean checkAuth) {
        //获取考勤档案一些属性
        AttFileQueryParam queryParamOfPerson = new AttFileQueryParam(false);
        // usablestatus is needed by getCertCheckIdMap; historical files are included because
        // getCertIdMap does the date filtering itself, and checkAuth decides whether permission
        // filtering applies.
        queryParamOfPerson.setProperties(AttFileQueryParam.baseProperties + "," +
                "attperson.id,attperson.number,attperson.name,attperson.laborrelstatus.id,attperson.laborrelstatus.number,attperson.laborrelstatus.name,attperson.gender.id,attperson.gender.number,attperson.gender.name,attperson.laborreltype.id,attperson.laborreltype.number,attperson.laborreltype.name,attperson.agreedlocation.id,attperson.agreedlocation.number,attperson.agreedlocation.name" +
                ",usablestatus");
        queryParamOfPerson.setAttPersonSetIds(personIds);
        queryParamOfPerson.setBeCurrent(Boolean.FALSE);
        queryParamOfPerson.setAuthCheck(checkAuth);
        List<DynamicObject> allAttFiles =
                AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParamOfPerson);
        return getCertIdMap(allAttFiles);
    }

    public static Map<String, List<Long>> getCertCheckIdMap(List<DynamicObject> allAttFiles) {
        //一个人可能存在多条数据，只要保证有效就可以不去占用许可
        Map<Long, List<DynamicObject>> id2Attfiles = allAttFiles.stream().collect(Collectors
                .groupingBy(dyn -> dyn.getLong("attperson.id")));
        List<Long> disabledIds = Lists.newArrayList();
        List<Long> effectIds = Lists.newArrayList();
        id2Attfiles.forEach((id, values) -> {
            List<DynamicObject> ids = values.stream()
                    .filter(dyn -> HRStringUtils.equals(dyn.getString("atttag.attendstatus"), "1")
                            && HRStringUtils.equals("0", dyn.getString("usablestatus")))
                    .collect(Collectors.toList());
            if (ids.size() > 0) {
                //说明这些人员是有效的
                effectIds.add(id);
            } else {
                //说明无效的
                disabledIds.add(id);
            }
        });

        //拼装有效无效两个id
        Map<String, List<Long>> idMap = new HashMap<>(2);
        idMap.put("effectIds", effectIds);
        idMap.put("disabledIds", disabledIds);
        return idMap;
    }


    /**
     * @param checkAuth   是否过滤权限的人员
     * @param personIds   校验的人员id
     * @param onlyHasCert 为true时只返回有效档案的人员,无效档案的人员不合入successIds
     * @return 检查结果。result为true则检查通过,false则检查不通过。
     * successIds表示校验通过的人员id,failureIds表示校验不通过的人员id,msg表示校验的提示信息
     */
    public static Map<String, Object> checkCertByPersonIds(Set<Long> personIds, boolean checkAuth, boolean onlyHasCert) {
        // The count is checked first, then persons are split into effective and disabled.
        // Effective persons are checked without adding licenses and disabled ones only get the
        // forged check.
        Map<String, Object> res = new HashMap<>(4);
        //1.先校验许可数量
        Map<String, String> map = HRCertCommonHelper.verifyCertCount("1C8H4/N38LCY", "wtte_evaluationlog");
        // When forbidden, the method returns early with every id as failureIds and sets no
        // successIds.
        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            // 如果失败则停止校验。
            res.put("result", Boolean.FALSE);
            res.put("failureIds", personIds);
            res.put("msg", map);
            return res;
        }

        Map<String, List<Long>> idsMapByPersonIds = getIdsMapByPersonIds(personIds, checkAuth);
        List<Long> effectIds = idsMapByPersonIds.get("effectIds");
        List<Long> disabledIds = idsMapByPersonIds.get("disabledIds");
        // 返回的datas字段表示校验不通过的人员。msg表示不通过信息
        Map<String, Object> checkMap = WTCCertCommonHelper.certCheckNoAddByAttPerson("1C8H4/N38LCY", "wtte_evaluationlog", effectIds);
        Map<String, String> msg = (Map<String, String>) checkMap.get("msg");
        res.put("msg", msg);
        // 操作成功
        res.put("result", Boolean.TRUE);
        // 存在校验不通过的人员时，从有效人员中移除
        if (Boolean.TRUE.equals(checkMap.get("isforbidden"))) {
            res.put("result", Boolean.FALSE);
            List<Long> ids = (List<Long>) checkMap.get("datas");
            // Failing persons are removed from effectIds; result becomes false, but the rest still
            // count as successful.
            effectIds.removeAll(ids);
        }
        // 对无效人员进行真伪性检查
        WTCCertCommonHelper.certFakeCheckByAttPerson("1C8H4/N38LCY", "wtte_evaluationlog", disabledIds);
        //如果需要返回无许可人员的结果，则把该集合合入有效的id清单中，否则不返回该数据
        if (!onlyHasCert) {
            // E.g. effect [1,2] and disabled [3] with onlyHasCert false give successIds [1,2,3];
            // with true, only [1,2].
            effectIds.addAll(disabledIds);
        }
        res.put("successIds", effectIds);
        // failureIds comes straight from the no-add check's datas.
        res.put("failureIds", checkMap.get("datas"));
        return res;
    }

    /**
     * @Description 根据校验不通过的人员拼装错误信息
     */
    public static String getFailureMsg(Map<String, Object> checkMap) {
        // Persons are read from wtp_attendperson, and at most MAX_ERRORMSGNUM lines are built,
        // each formatting messageOfCertList with one person's number.
        List<Long> ids = (List<Long>) checkMap.get("datas");
        HRBaseServiceHelper help = new HRBaseServiceHelper("wtp_attendperson");
        DynamicObject[] query = help.query("name,number", new QFilter[]{new QFilter("id", "in", ids)});
        List<String> msgs = Lists.newArrayListWithCapacity(MAX_ERRORMSGNUM);
        for (int i = 0; i < query.length && i < MAX_ERRORMSGNUM; i++) {
            msgs.add(String.format(String.valueOf(checkMap.get("messageOfCertList")), query[i].getString("number")));
        }
        StringBuilder message = new StringBuilder(String.join("\r\n", msgs));
        // With more than five persons found, a trailing "..." line is added, or text longer than
        // 295 characters is cut to 295 and "....." appended; e.g. 7 persons and 200 characters
        // gives the text, a line break and "...".
        if (query.length > 5) {
            if (message.length() > MAX_ERRORMSGLENGTH - 5) {
                return String.valueOf(message).substring(0, MAX_ERRORMSGLENGTH - 5) + ".....";
            } else {
                return message + "\r\n" + "...";
            }
        } else {
            // With five or fewer persons, text is cut only past 300 characters, to 295 plus five
            // dots, giving exactly 300.
            if (message.length() > MAX_ERRORMSGLENGTH) {
                return String.valueOf(message).substring(0, MAX_ERRORMSGLENGTH - 5) + ".....";
            }
        }
        return String.valueOf(message);
    }

    /**
     * @Description 根据返回message的错误信息
     */
    public static void showErrorInfoByCertMsg(Map<String, Object> checkInfo, IFormView view) {
        //如果校验返回结果不通过,则展示错误信息
        Map<String, String> msg = (Map<String, String>) checkInfo.get("msg");
        // Only forbidden results are shown; empty datas means the error applies globally and the
        // msg message is shown, otherwise the per-person text built by getFailureMsg.
        if (Boolean.TRUE.equals(checkInfo.get("isforbidden"))) {
            List<Long> datas = (List<Long>) checkInfo.get("datas");
            // 没有datas表示错误信息是全局性的错误
            if (CollectionUtils.isEmpty(datas)) {
                String message = msg.get("message");
                view.showErrorNotification(message);
            } else {
                view.showMessage(getFailureMsg(checkInfo));
            }
        }
    }

    /**
     * @Description 展示提示消息
     */
    public static void showWarnInfoByCertMsg(Map<String, Object> checkInfo, IFormView view) {
        Map<String, String> msg = ((Map<String, String>) checkInfo.get("msg"));
        // String.valueOf turns a missing key into "null", so absent showMessage or showMessageType
        // never matches and nothing is shown.
        boolean show = HRStringUtils.equals(String.valueOf(msg.get("showMessage")), "true");
        //showMessage为true并且展示类型为2才需要展示
        if (show && HRStringUtils.equals(String.valueOf(msg.get("showMessageType")), "2")) {
            view.showTipNotification(msg.get("message"));
        }
    }
}
