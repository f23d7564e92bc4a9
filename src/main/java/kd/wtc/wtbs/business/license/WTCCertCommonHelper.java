/*
 * Checks, reserves and releases attendance license seats for people, and keeps a signed record per
 * person in the wtbs_certdetail entity. Each record stores a person id, a license group id and a
 * signature built from the id and a salt of id, group and current account; every check first
 * re-verifies these signatures through checkForged and throws if any stored one does not match.
 * People with a valid record count as already licensed; the rest are checked against the remaining
 * seat count or, in verifyCert, against whether they have a usable attendance file today. The
 * ByAttPerson entry points first map hrpi_person ids to personindexid values, which are the ids
 * the signed records hold.
 */
package kd.wtc.wtbs.business.license;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRBizCertSignHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ListUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 考勤许可校验公共service
 */
public final class WTCCertCommonHelper {
    private static final Log LOG = LogFactory.getLog(WTCCertCommonHelper.class);


    /**
     * Entity holding one signed row per person and license group (fields pid, shastr, groupid,
     * personid); all queries, saves and deletes here target it.
     */
    public static final String WORKHOUR_CERTENTITY = "wtbs_certdetail";

    /**
     * Salt layout "pid-groupId-accountId"; a record signed under one group or account fails
     * verification under another.
     */
    private static final String SALT_PATTEN = "{0}-{1}-{2}";


    /**
     * Returns a map with result, datas, msg and isforbidden; it is forbidden only when some
     * unlicensed person has a usable attendance file today, and datas then lists those
     * personindexid values. Throws KDBizException from checkForged if any stored signature is
     * wrong.
     */
    public static Map<String, Object> verifyCert(String appId, String formId, List<Long> pids) {
        // Passing true makes checkWhiteList return at once, so no call-stack check runs here.
        checkWhiteList(true);
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(appId, formId);
        LOG.info("verifyCert: " + JSON.toJSONString(map));
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        // 尝试查询是否伪造
        Set<Long> hasCertPid = checkForged(appId, formId, pids, groupId);
        // Duplicates in pids collapse here, so a list like [7, 7] with one valid record for 7
        // still counts as fully licensed.
        Set<Long> allPids = new HashSet<>(pids);
        // 表示都是已有权限的
        if(hasCertPid.size() == allPids.size()){
            resultMap.put("result", Boolean.TRUE);
            resultMap.put("datas", Collections.emptyList());
            // msg is the map returned by verifyCertCount, enriched with the display type so
            // callers can show a warning or a ban.
            map.put("showMessageType", calcShowMessageTypeWithInfoType(map.get("infoType")));
            resultMap.put("msg", map);
            resultMap.put("isforbidden", Boolean.FALSE);
            LOG.info("verifyCertresultMap2: " + JSON.toJSONString(resultMap));
            return resultMap;
        }
        // Example: pids [1, 2, 3] with valid records for 1 and 2 leaves 3; if person 3 has an
        // attended, usable file today, needCertIds is {3} and the call is forbidden, otherwise it
        // still passes.
        Set<Long> needCertIds = checkAttUsableStatusEff4NoCertPerson(hasCertPid, allPids);
        // 存在无许可且当天考勤档案有效的人员时禁止
        if (needCertIds.size() > 0) {
            resultMap.put("result", Boolean.FALSE);
            resultMap.put("datas", new ArrayList<>(needCertIds));
            map.put("showMessageType", "1");// 1 表示 禁止
            // The %1$s placeholder is left unfilled here; the list of ids to insert travels
            // separately in datas.
            resultMap.put("messageOfCertList", ResManager.loadKDString("员工（%1$s）无有效许可，无法计算，请联系系统管理员确认许可信息。", "WTCCertCommonHelper_3", "wtc-wtbs-business", new Object[0]));
            map.put("showMessage", "true");
            resultMap.put("msg", map);
            resultMap.put("isforbidden", Boolean.TRUE);
        } else {
            resultMap.put("result", Boolean.TRUE);
            resultMap.put("datas", Collections.emptyList());
            map.put("showMessageType", calcShowMessageTypeWithInfoType(map.get("infoType")));
            resultMap.put("msg", map);
            resultMap.put("isforbidden", Boolean.FALSE);
        }
        LOG.info("verifyCertresultMap2: " + JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     * 校验无许可数据的考勤员工当天是否有可用的考勤档案
     * @param hasCertPids 有许可的员工
     * @param allPids 总的员工参数，包括没有许可的
     * @return 没有许可且当天有可用考勤档案的员工集合
     */
    private static Set<Long> checkAttUsableStatusEff4NoCertPerson(Set<Long> hasCertPids, Set<Long> allPids){
        // 没有许可的员工
        Set<Long> noCertPids = allPids.stream().filter(pid -> !hasCertPids.contains(pid)).collect(Collectors.toSet());
        // Maps hrpi_person id to personindexid for the unlicensed people, because attendance files
        // reference the hrpi_person id while callers pass personindexid values.
        Map<Long, Long> pidOfAttPerson = Arrays.stream(BusinessDataServiceHelper.load("hrpi_person", "id,personindexid", new QFilter[]{new QFilter("personindexid", "in", noCertPids)})).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("personindexid")));
        // No person rows means nobody can have an attendance file, so nobody is blocked.
        if (WTCCollections.isEmpty(pidOfAttPerson)){
            return Collections.emptySet();
        }
        Set<Long> result = new HashSet<>(16);
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setAttPersonSetIds(pidOfAttPerson.keySet());
        // Files with usable status 0 or -1 are fetched, but only status 0 later blocks a person.
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0","-1"));
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAuthCheck(Boolean.FALSE);

        // Start and end are both the start of today, so only files covering today remain after the
        // date-range filter.
        Date now = WTCDateUtils.getDayBegin();
        attFileQueryParam.setStartDate(now);
        attFileQueryParam.setEndDate(now);
        attFileQueryParam.setProperties("id,attperson.id,atttag.attendstatus,startdate,enddate,bsed,bsled,usablestatus");
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        // queryAttFiles is given the range, yet the result is filtered again by date range so only
        // files actually spanning today are kept.
        attFiles = AttFileQueryServiceImpl.getInstance().filterAttFileByDateRange(attFiles,now,now);
        // 按考勤人员id分组考勤档案
        Map<Long,List<DynamicObject>> id2Attfiles = attFiles.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("attperson.id")));
        id2Attfiles.forEach((id,files)->{
            // A person is blocked only if at least one file today has attendstatus "1" and
            // usablestatus "0".
            Set<DynamicObject> ids = files.stream().filter(file -> HRStringUtils.equals("1",file.getString("atttag.attendstatus"))
                    && HRStringUtils.equals("0", file.getString("usablestatus"))).collect(Collectors.toSet());
            if (ids.size() > 0){
                // Converts the attendance person id back to personindexid so datas matches the ids
                // the caller passed.
                result.add(pidOfAttPerson.get(id));
            }
        });
        return result;
    }


    /**
     * Used before applying licenses to new people. Fails at once with all pids in datas if the
     * overall seat count is already forbidden; otherwise only people without a valid signed record
     * are checked against the seats still available.
     */
    public static Map<String, Object> verifyCertForApply(String appId, String formId, List<Long> pids) {
        checkWhiteList(true);
        //查询资源池总数，判断是否超过上限
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(appId, formId);
        LOG.info("verifyCertForApply1: " + JSON.toJSONString(map));
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        // Seat count is checked before signatures, so a forbidden pool returns without querying or
        // verifying any records.
        if (StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            resultMap.put("result", Boolean.FALSE);
            resultMap.put("datas", pids);
            resultMap.put("msg", map);
            // Put after msg is stored, yet still visible in the result because resultMap holds the
            // same map object.
            map.put("showMessageType", "1");// 1 表示 禁止
            resultMap.put("isforbidden", Boolean.TRUE);
            LOG.info("verifyCertForApplyresultMap1: " + JSON.toJSONString(resultMap));
            return resultMap;
        }

        // 判断待申请中已存在的人
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        Set<Long> hasCertPid = checkForged(appId, formId, pids, groupId);
        // 排除已存在的人员
        List remainsPids = ListUtils.removeAll(pids, hasCertPid);

        // Everyone already holds a valid record, so no new seats are needed and the result passes.
        if(remainsPids.size() == 0){
            resultMap.put("result", Boolean.TRUE);
            resultMap.put("datas", remainsPids);
            resultMap.put("msg", map);
            map.put("showMessageType", calcShowMessageTypeWithInfoType(map.get("infoType")));
            resultMap.put("isforbidden", Boolean.FALSE);
            LOG.info("verifyCertForApplyresultMap2: " + JSON.toJSONString(resultMap));
            return resultMap;
        }

        //查询资源池剩余count数
        Map<String, String> checkCountMap = HRCertCommonHelper.verifyCertCount(groupId, remainsPids.size());
        LOG.info("verifyCertForApply2: " + JSON.toJSONString(checkCountMap));
        // Only the FORBIDDEN prompt type blocks; WARNING or EXCEED still return result true with a
        // warning display type.
        boolean forbidden = StringUtils.equals(checkCountMap.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        //禁止使用判断及返回
        resultMap.put("result", !forbidden);
        resultMap.put("datas",  remainsPids);
        resultMap.put("msg", checkCountMap);
        checkCountMap.put("showMessageType", calcShowMessageTypeWithInfoType(checkCountMap.get("infoType")));
        resultMap.put("isforbidden", forbidden);
        LOG.info("verifyCertForApplyresultMap3: " + JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     * Returns the pids lacking a valid signed record, throwing instead if any stored record fails
     * verification; no seat count is consulted.
     */
    public static List<Long> verifyListCertReturnNeed(String appId, String formId, List<Long> pids){
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        Set<Long> hasCertPid = checkForged(appId, formId, pids, groupId);
        List remainsPids = ListUtils.removeAll(pids, hasCertPid);
        return  remainsPids;
    }

    /**
     * Seat check for a caller-supplied count with no signature check; datas is always empty here.
     */
    public static Map<String, Object> verifySize(String appId, String formId, int size) {
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        Map<String, String> checkCountMap = HRCertCommonHelper.verifyCertCount(groupId, size);
        LOG.info("verifyCertForApply2: " + JSON.toJSONString(checkCountMap));
        boolean forbidden = StringUtils.equals(checkCountMap.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        //禁止使用判断及返回
        resultMap.put("result", !forbidden);
        resultMap.put("datas",  new ArrayList<>());
        resultMap.put("msg", checkCountMap);
        checkCountMap.put("showMessageType", calcShowMessageTypeWithInfoType(checkCountMap.get("infoType")));
        resultMap.put("isforbidden", forbidden);
        LOG.info("verifyCertForApplyresultMap3: " + JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     * Called only for its side effect: checkForged throws KDBizException when any stored record is
     * wrong, and returns quietly otherwise.
     */
    public static void verifyFakeCert(String appId, String formId, List<Long> pids) {
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        // 尝试查询是否伪造
        checkForged(appId, formId, pids, groupId);
    }

    /**
     * Reserves seats for people without a valid record: raises the used count by their number,
     * then writes a signed row for each. People who already hold records are neither counted nor
     * re-signed.
     */
    public static Map<String, Object> updateCert(String appId, String formId, List<Long> pids) {
        WTCCertCommonHelper.checkWhiteList(true);
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        // 尝试查询是否伪造
        Set<Long> hasCertPid = checkForged(appId, formId, pids, groupId);

        // 过滤出全新的数据
        List remainsPids = ListUtils.removeAll(pids, hasCertPid);
        // Copy taken before updateUsedCertCount so generateCertDetail receives its own list of the
        // same new pids.
        List<Long> leftPidForApply = Lists.newArrayList(remainsPids);
        // The used count is raised before the rows are saved; if saving then fails, the count has
        // already been changed.
        Map<String, String> map = HRCertCommonHelper.updateUsedCertCount(appId, formId, remainsPids.size());
        LOG.info("updateCert: " + JSON.toJSONString(map));

        // save=true writes the new signed rows, so later checkForged calls treat these people as
        // licensed.
        WTCCertCommonHelper.generateCertDetail(groupId, leftPidForApply, true);
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(5);
        resultMap.put("result", Boolean.TRUE);
        resultMap.put("datas", Collections.emptyList());
        resultMap.put("msg", map);
        map.put("showMessageType", calcShowMessageTypeWithInfoType(map.get("infoType")));
        resultMap.put("isforbidden", Boolean.FALSE);
        LOG.info("updateCertresultMap: " + JSON.toJSONString(resultMap));
        return resultMap;
    }

    /**
     * Deleting the signed rows for these pids in the group means later checks treat them as
     * unlicensed again.
     */
    public static void releaseCert(String appId, String formId, List<Long> pids) {
        checkWhiteList(true);
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        deleteCertDetail(groupId, pids);
    }


    /**
     * Verifies every stored record for these pids and returns the pids whose signature matches. It
     * stops at the first empty or mismatching signature and throws, so a single bad row fails the
     * whole call.
     */
    public static Set<Long> checkForged(String appId, String formId, List<Long> pids, String groupId) {
        // queryCertDetail derives the group id again from appId and formId, while the salt below
        // uses the groupId argument.
        DynamicObject[] details = queryCertDetail(appId, formId, pids);
        boolean isForged = false;
        String accountId = RequestContext.get().getAccountId();
        Set<Long> hasCertPid = Sets.newHashSetWithExpectedSize(pids.size());
        for (DynamicObject detail : details) {
            long pid = detail.getLong("pid");
            String pidStr = String.valueOf(pid);
            // 使用当前帐套，当前的许可类型
            String shaStr = detail.getString("shastr");
            // pidStr is already a String, so MessageFormat inserts no digit grouping; pid 1001 in
            // group g and account a gives salt "1001-g-a".
            String salt = generalSaltKey(pidStr, groupId, accountId);
            if (StringUtils.isEmpty(shaStr) || !StringUtils.equals(HRBizCertSignHelper.getSignData(pidStr, salt), shaStr)) {
                isForged = true;
                break;
            }
            // Only pids from rows that passed verification are collected, so the set is a subset
            // of pids.
            hasCertPid.add(pid);
        }
        if (isForged) {
            throw new KDBizException(ResManager.loadKDString(
                    "许可加密校验异常，无法计算。请联系系统管理员确认许可信息。",
                    "WTCCertCommonHelper_1", "wtc-wtbs-business", new Object[0]));
        }
        return hasCertPid;
    }

    /**
     * 根据许可提示类型计算消息展示类型
     */
    public static String calcShowMessageTypeWithInfoType(String infoType) {
        // Any type other than FORBIDDEN, including null or unknown values, gives "2", so only a
        // ban shows as "1".
        String showMessageType = "2";// 2 表示 警告
        if (StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.WARNING.getName())
                || StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.EXCEED.getName())) {
            showMessageType = "2";// 2 表示 警告
        }
        if (StringUtils.equals(infoType, HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            showMessageType = "1";// 1 表示 禁止
        }
        return showMessageType;
    }

    /**
     * Builds one signed row per pid, in input order, and saves them only when save is true;
     * duplicates in pids produce duplicate rows. The returned array holds the same row objects as
     * the saved one.
     */
    public static DynamicObject[] generateCertDetail(String groupId, List<Long> pids, boolean save) {
        // 获取hrpi_person的id
        QFilter qFilterIds = new QFilter("personindexid", "in", pids);
        // Restricting to the current version gives at most one hrpi_person row per personindexid
        // in the usual case.
        QFilter qFilterVersion = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] personObjs = BusinessDataServiceHelper.load("hrpi_person", "id,personindexid", new QFilter[]{qFilterIds, qFilterVersion});
        // Groups by personindexid and keeps the id of the first row; a group is never empty, so
        // the 0L branch does not occur for keys present.
        Map<Long, Long> personindexid = Arrays.stream(personObjs)
                .collect(Collectors.groupingBy(dyn -> dyn.getLong("personindexid"),
                        Collectors.collectingAndThen(
                                Collectors.toList(),
                                value -> WTCCollectionIndexUtil.getEleFromList(value, 0).isPresent() ? ((DynamicObject) WTCCollectionIndexUtil.getEleFromList(value, 0).get()).getLong("id") : 0L)));
        List<DynamicObject> rows = packageCertDyn(groupId, pids, personindexid);
        DynamicObject[] dynamicObjects = rows.toArray(new DynamicObject[0]);
        // With save false the rows are only built in memory and returned to the caller.
        if (save) SaveServiceHelper.save(dynamicObjects);
        return rows.toArray(new DynamicObject[0]);
    }

    /**
     * Signature input matches checkForged exactly (pid string plus the same salt), which is what
     * lets these rows pass verification later.
     */
    private static List<DynamicObject> packageCertDyn(String groupId, List<Long> pids, Map<Long, Long> personindexid) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(WORKHOUR_CERTENTITY);
        List<DynamicObject> rows = Lists.newArrayListWithExpectedSize(pids.size());
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        for (Long pid : pids) {
            DynamicObject row = new DynamicObject(entityType);
            String pidStr = String.valueOf(pid);
            String salt = generalSaltKey(pidStr, groupId, accountId);
            String signData = HRBizCertSignHelper.getSignData(pidStr, salt);
            row.set("pid", pid);
            row.set("shastr", signData);
            row.set("groupid", groupId);
            // personid is null when no current hrpi_person row exists for the pid; the row is
            // still created.
            row.set("personid", personindexid.get(pid));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Both filters apply, so rows for the same pids in other license groups are left in place.
     */
    public static void deleteCertDetail(String groupId, List<Long> pids) {
        QFilter pidFilter = new QFilter("pid", "in", pids);
        QFilter groupFilter = new QFilter("groupid", "=", groupId);
        DeleteServiceHelper.delete(WORKHOUR_CERTENTITY, new QFilter[]{pidFilter, groupFilter});
    }

    /**
     * Loads the stored rows for the pids within the group derived from appId and formId; pids
     * without a row are simply absent from the result.
     */
    public static DynamicObject[] queryCertDetail(String appId, String formId, List<Long> pids) {
        // Logged before and after the load so the two timestamps show how long the query took.
        LOG.info("WTCCertCommonHelper.queryCertDetail:{}", System.currentTimeMillis());
        String groupId = HRCertCommonHelper.getGroupIdByBizObjID(appId, formId);
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        QFilter pidFilter = new QFilter("pid", "in", pids);
        DynamicObject[] objects = BusinessDataServiceHelper.load(
                WTCCertCommonHelper.WORKHOUR_CERTENTITY,
                "id,pid,shastr,",
                new QFilter[]{groupFilter, pidFilter});
        LOG.info("WTCCertCommonHelper.queryCertDetail:{}", System.currentTimeMillis());
        return objects;
    }

    /**
     * With ignore true, used by every caller shown, it returns immediately. Otherwise it gathers
     * the class names on the current call stack and throws KDBizException unless one of them is in
     * whiteList.
     */
    private static void checkWhiteList(boolean ignore) {
        if (ignore) {
            return;
        }
        // 检查调用栈中是否存在白名单中的类
        List<String> whiteList = Lists.newArrayList();

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        Set<String> stackClass = Arrays.stream(stackTrace).map(StackTraceElement::getClassName).collect(Collectors.toSet());
        boolean exist = false;
        for (String s : whiteList) {
            if (stackClass.contains(s)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            throw new KDBizException(ResManager.loadKDString(
                    "HRLicenseManage error: current call is not allowed.",
                    "WTCCertCommonHelper_2", "wtc-wtbs-business", new Object[0]));
        }
    }

    /**
     * Same check as verifyCert but takes hrpi_person ids; blocked people in datas are translated
     * back to the ids the caller passed.
     */
    public static Map<String, Object> certCheckNoAddByAttPerson(String appid, String formId, List<Long> attpersonIds) {
        Map<Long, Long> att2HrPersonId = convertPersonId(attpersonIds);
        Map<String, Object> res = WTCCertCommonHelper.verifyCert(appid, formId, Lists.newArrayList(att2HrPersonId.values()));
        List<Long> datas = (List<Long>)res.get("datas");
        if (datas != null && datas.size() >0) {
            List<Long> attPersonIds = new ArrayList<>(datas.size());
            for (Long data : datas) {
                // Each returned personindexid is mapped back to every hrpi_person id sharing it,
                // so one entry can yield several ids.
                att2HrPersonId.forEach((key,value) -> {
                    if (value.equals(data)) {
                        attPersonIds.add(key);
                    }
                });
            }
            res.put("datas",attPersonIds);
        }
        return res;
    }


    /**
     * Converts ids and delegates to verifyCertForApply; datas stays in personindexid terms and is
     * not mapped back.
     */
    public static Map<String, Object> certCheckByAttPerson(String appid, String formId, List<Long> attpersonIds) {
        Map<Long, Long> att2HrPersonId = convertPersonId(attpersonIds);
        return WTCCertCommonHelper.verifyCertForApply(appid, formId, Lists.newArrayList(att2HrPersonId.values()));
    }

    /**
     * Throws from checkForged if any stored record for these people is wrong; returns nothing
     * otherwise.
     */
    public static void certFakeCheckByAttPerson(String appid, String formId, List<Long> attpersonIds) {
        Map<Long, Long> att2HrPersonId = convertPersonId(attpersonIds);
        WTCCertCommonHelper.verifyFakeCert(appid, formId, Lists.newArrayList(att2HrPersonId.values()));
    }

    /**
     * Kept as an alias that only forwards to certAddByAttPersonIds.
     */
    @Deprecated
    public static Map<String, Object> CertAddByAttPerson(String appid, String formId, List<Long> attpersonIds) {
        return certAddByAttPersonIds(appid, formId, attpersonIds);
    }

    /**
     * 许可加解密标注数据更新，传入考勤人员id
     */
    public static Map<String, Object> certAddByAttPersonIds(String appid, String formId, List<Long> attpersonIds) {
        // Ids with no hrpi_person row are dropped by convertPersonId and receive no seat.
        Map<Long, Long> att2HrPersonId = convertPersonId(attpersonIds);
        return WTCCertCommonHelper.updateCert(appid, formId, Lists.newArrayList(att2HrPersonId.values()));
    }

    /**
     * Alias that only forwards to certDeleteByAttPersonIds.
     */
    @Deprecated
    public static void CertDeleteByAttPerson(String appid, String formId, List<Long> attpersonIds) {
        certDeleteByAttPersonIds(appid, formId, attpersonIds);
    }

    /**
     * Releases the signed rows for the people behind these hrpi_person ids.
     */
    public static void certDeleteByAttPersonIds(String appid, String formId, List<Long> attpersonIds) {
        Map<Long, Long> att2HrPersonId = convertPersonId(attpersonIds);
        WTCCertCommonHelper.releaseCert(appid, formId, Lists.newArrayList(att2HrPersonId.values()));
    }

    /**
     * Maps hrpi_person id to personindexid; ids not found are missing from the map, and map order
     * follows grouping rather than the input list.
     */
    public static Map<Long, Long> convertPersonId(List<Long> attpersonIds){
        LOG.info("convertPersonId start:{}", System.currentTimeMillis());
        QFilter qFilter = new QFilter("id","in",attpersonIds);
        DynamicObject[] hrpiPeople = BusinessDataServiceHelper.load("hrpi_person","id,personindexid", new QFilter[]{qFilter});
        // Grouping by the row id gives one row per group, so the first row's personindexid is
        // taken and the 0L fallback is not reached.
        Map<Long, Long> personindexid = Arrays.stream(hrpiPeople)
                .collect(Collectors.groupingBy(dyn -> dyn.getLong("id"),
                        Collectors.collectingAndThen(
                                Collectors.toList(),
                                value -> WTCCollectionIndexUtil.getEleFromList(value, 0).isPresent() ? ((DynamicObject)WTCCollectionIndexUtil.getEleFromList(value, 0).get()).getLong("personindexid") : 0L)));
        LOG.info("convertPersonId after:{}", System.currentTimeMillis());
        return personindexid;
    }

    /**
     * 生成签名使用的盐值
     */
    private static String generalSaltKey(String pidStr, String groupId, String accountId) {
        // Example: pidStr "42", groupId "g1", accountId "a1" gives "42-g1-a1".
        return MessageFormat.format(SALT_PATTEN, pidStr, groupId, accountId);
    }

    /**
     * Loads all signed rows of a group, across every pid, for bulk re-signing.
     */
    public static DynamicObject[] queryCertDetailByGroupId(String groupId) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(WTCCertCommonHelper.WORKHOUR_CERTENTITY);
        QFilter groupFilter = QFilter.of("groupid=?", groupId);
        DynamicObject[] objects = baseServiceHelper.query("id,pid,shastr", new QFilter[]{groupFilter});
        return objects;
    }

    /**
     * Re-signs every record of a group with the current account's salt and saves only rows whose
     * signature changed. Does nothing when the count check returns null or FORBIDDEN.
     */
    public static void updateCertInfoShaStr(String groupId) {
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(groupId);
        if (null == map || StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            LOG.info("verifyCertCount return is FORBIDDEN");
            return;
        }
        DynamicObject[] dynamicObjects = queryCertDetailByGroupId(groupId);
        List<DynamicObject> rows = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        String accountId = RequestContext.get().getAccountId();
        // After this runs, rows signed with a different account or an older salt pass checkForged
        // for the current account.
        for (DynamicObject detail : dynamicObjects) {
            String pidStr = detail.getString("pid");
            String salt = generalSaltKey(pidStr, groupId, accountId);
            String signData = HRBizCertSignHelper.getSignData(pidStr, salt);
            String correctShaStr = signData;
            // Unchanged rows are skipped so only differing signatures are written back.
            if (!StringUtils.equals(correctShaStr, detail.getString("shastr"))) {
                detail.set("shastr", correctShaStr);
                rows.add(detail);
            }
        }
        if (!rows.isEmpty()) {
            updateCertInfo(rows.toArray(new DynamicObject[0]));
            LOG.info("total updateCertInfoShaStr number is {}", rows.size());
        }
    }

    /**
     * Writes changed rows through HRBaseServiceHelper.updateDatas rather than SaveServiceHelper.
     */
    private static void updateCertInfo(DynamicObject[] dynamicObjects) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(WTCCertCommonHelper.WORKHOUR_CERTENTITY);
        baseServiceHelper.updateDatas(dynamicObjects);
    }

    /**
     * A group counts as existing when at least one license has been purchased for it.
     */
    public static boolean checkGroupExist(String groupId) {
        return HRCertCommonHelper.getPurchaseCount(groupId) >= 1;
    }

}
