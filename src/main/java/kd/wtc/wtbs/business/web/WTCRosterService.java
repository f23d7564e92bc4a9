/*
 * Reads personal and organization roster records, removes duplicates, and turns them into
 * DutyShift models grouped by attendance person, attendance file or admin org. It also saves
 * rosters in batches and counts workdays between two dates. Query methods combine a
 * current-version filter, an inclusive date-range filter and an id filter, then pass the rows
 * through getDistinctDys. That method keeps one roster per roster type, file and date. The
 * getShiftDutyMap methods drop same-key rosters again, bulk-load the referenced date types and
 * date properties, and map each roster through a genDutyShiftObj method. In the workday methods,
 * queryRosterWithWorkDays runs getMinStartAndMaxEndDate first, and that call writes each request's
 * roster start and end dates, which calWorkDaysBetweenTwoDate then reads.
 */
package kd.wtc.wtbs.business.web;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCSnapService;
import kd.wtc.wtbs.business.shift.DutyShiftQueryResponse;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.lang.WTCErrorCodes;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.RosterRepairAndAdvance;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.TimeUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class WTCRosterService {
    private static final Log LOGGER = LogFactory.getLog(WTCRosterService.class);
    /**
     * Number of attendance file ids per query page
     */
    private static final int QUERY_PAGE_FACTOR = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wtbs.roster.querySize", 999);
    private static final HRBaseServiceHelper ROSTERHELPER = new HRBaseServiceHelper("wts_personroster");
    /**
     * History-table helper, used only together with ROSTERHELPER when saveRosterData writes
     * snapshots.
     */
    private static final HRBaseServiceHelper ROSTERHISHELPER = new HRBaseServiceHelper("wts_personrosterhis");
    private static final HRBaseServiceHelper DATETYPESERVICEHELPER = new HRBaseServiceHelper("wtbd_datetype");

    /**
     * The aliases turn adminorg and shift into plain id columns; getAdminOrgRosterDy and
     * getAdminDutyShiftResponse read them under those alias names.
     */
    private static final String ORG_ROSTER_SELECT_PROPERTY = "id,boid,adminorg.id adminorg,adminorg.name adminorgname,ischange,rosterdate,islock,plancomplete,shift.id shift,modifytime";

    /**
     * Columns for the workday query; queryRosterWithWorkDays reads attfilebase and dateproperty
     * from these rows with getLong.
     */
    private static final String SELECT_WORKDAYS_PROPERTY = "id,boid,attfilebase,rosterdate,dateproperty,rostertype,modifytime";

    /**
     * Number of roster records saved per batch
     */
    private static final int BATCH_SAVE_SIZE = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wtbs.roster.batchSaveSize", 999);

    public static DynamicObject[] getPersonRosterDy(Collection<Long> attPersonIdList, Date startDate, Date endDate) {
        // Passes null as the extra filter, so only the person, date and current-version conditions
        // apply.
        return getPersonRosterDy(attPersonIdList, startDate, endDate, null);
    }


    public static DynamicObject[] getPersonRosterDy(Collection<Long> attPersonIdList, Date startDate, Date endDate, QFilter qFilter) {
        QFilter[] qFilters = getRosterQFilters(attPersonIdList, startDate, endDate, qFilter);
        // The aliases attperson and shift give plain ids, which genDutyShiftObj reads with
        // getLong.
        String rostersSelectProperty = "id,boid,attperson.id attperson,ischange,workschedule,rosterdate,rostersource,islock,plancomplete,rostertype,datetype,holiday,shift.id shift," +
                " dateproperty, orgindatetype, orgindateproperty," +
                "attfilebase,createtime,modifytime";
        // The ascending date order asked of the query is not kept, because getDistinctDys rebuilds
        // the array from a hash map's values.
        return getDistinctDys(ROSTERHELPER.queryOriginalArray(rostersSelectProperty, qFilters, "rosterdate asc"));
    }

    public static DynamicObject[] getPersonRosterDyByAttFileBaseBoId(Collection<Long> attAttFileBoIdList, Date startDate, Date endDate, QFilter dateListFilter) {
        // A null select property makes batchQueryRosterData load full roster objects through
        // loadRosterDys instead of selected columns.
        return getPersonRosterDyByAttFileBaseBoId(null, attAttFileBoIdList, startDate, endDate, dateListFilter, null);
    }

    public static DynamicObject[] getPersonRosterDyByAttFileBaseBoId(Collection<Long> attAttFileBoIdList, Date startDate, Date endDate, QFilter dateListFilter, QFilter commonQFilter) {
        return getPersonRosterDyByAttFileBaseBoId(null, attAttFileBoIdList, startDate, endDate, dateListFilter, commonQFilter);
    }

    /**
     * Queries the current-version rosters of the given attendance files within the date range
     * (plus the dates matched by dateListFilter, if any) and removes duplicates.
     */
    private static DynamicObject[] getPersonRosterDyByAttFileBaseBoId(String selectProperty, Collection<Long> attAttFileBoIdList, Date startDate, Date endDate, QFilter dateListFilter, QFilter commonQFilter) {
        LOGGER.info("TieInitializerRoster getPersonRosterDyByAttFileBaseBoId step 1, attAttFileBoIdList.size:{}, startDate:{}, endDate:{}", attAttFileBoIdList.size(), startDate, endDate);
        // The same current-version filter is shared by both the date-range query and the date-list
        // query.
        QFilter currentVersionQFilter = WTCHisServiceHelper.isCurrentVersion(true);
        QFilter dateRangeFilter = new QFilter("rosterdate", ">=", startDate).and(new QFilter("rosterdate", "<=", endDate));
        // A roster whose date is both inside the range and matched by dateListFilter is returned
        // twice here; getDistinctDys then collapses the pair into one.
        DynamicObject[] allRosterDys = batchQueryRosterData(selectProperty, attAttFileBoIdList, dateListFilter, currentVersionQFilter, dateRangeFilter, commonQFilter);
        return getDistinctDys(allRosterDys);
    }

    /**
     * Queries roster data page by page over the attendance file ids.
     */
    private static DynamicObject[] batchQueryRosterData(String selectProperty, Collection<Long> attAttFileBoIdList,
                                                        QFilter dateListFilter,
                                                        QFilter currentVersionQFilter, QFilter dateRangeFilter,
                                                        QFilter commonQFilter) {
        List<DynamicObject> list = new ArrayList<>(0);
        // Page count is the ceiling of ids / QUERY_PAGE_FACTOR. For 2500 ids and a factor of 999,
        // 2500 / 999 = 2 with remainder 502, so 3 pages of 999, 999 and 502 ids. An empty id list
        // gives 0 pages and an empty result.
        int pageSize = attAttFileBoIdList.size() % QUERY_PAGE_FACTOR == 0 ? attAttFileBoIdList.size() / QUERY_PAGE_FACTOR : attAttFileBoIdList.size() / QUERY_PAGE_FACTOR + 1;
        for (int i = 0; i < pageSize; i++) {
            // Each page re-streams the collection from its start and skips to slice i, so the
            // collection must not change while the loop runs.
            QFilter attFileBoIdFilter = new QFilter("attfilebase", "in", attAttFileBoIdList.stream().skip((long) i * QUERY_PAGE_FACTOR).limit(QUERY_PAGE_FACTOR).collect(Collectors.toList()));
            // rosters within the date range
            QFilter[] qFilters = new QFilter[]{attFileBoIdFilter, currentVersionQFilter, dateRangeFilter, commonQFilter};
            // An empty select property loads complete roster objects by id; otherwise only the
            // listed columns are queried.
            DynamicObject[] dateRangeRosterDyArr = HRStringUtils.isEmpty(selectProperty) ? loadRosterDys(qFilters) : ROSTERHELPER.queryOriginalArray(selectProperty, qFilters);
            list.addAll(Arrays.stream(dateRangeRosterDyArr).collect(Collectors.toList()));
            // The second query leaves out the date range, so rosters on listed dates outside
            // startDate..endDate are also returned.
            if (dateListFilter != null) {
                qFilters = new QFilter[]{attFileBoIdFilter, dateListFilter, currentVersionQFilter, commonQFilter};
                DynamicObject[] dateListRosterDyArr = HRStringUtils.isEmpty(selectProperty) ? loadRosterDys(qFilters) : ROSTERHELPER.queryOriginalArray(selectProperty, qFilters);
                list.addAll(Arrays.stream(dateListRosterDyArr).collect(Collectors.toList()));
            }
        }
        LOGGER.info("TieInitializerRoster.getPersonRosterDyByAttFileBaseBoId step 2\uff0c list.size:{}", list.size());
        return list.toArray(new DynamicObject[0]);
    }

    /**
     * Queries the matching ids first, then loads the full roster objects.
     */
    private static DynamicObject[] loadRosterDys(QFilter[] qFilters) {
        DataSet ds = null;
        ArrayList<Object> listIds = new ArrayList<>();
        try {
            // Only ids are fetched first, so the size check below can run before full objects are
            // loaded.
            ds = QueryServiceHelper.queryDataSet("WTCRosterService.loadRosterDys", "wts_personroster",
                    "id", qFilters, null);
            ds.forEach(row -> {
                listIds.add(row.get(0));
            });
        } finally {
            // The dataset is closed in finally, so it is released even when iteration throws.
            if (ds != null) {
                ds.close();
            }
        }
        // More ids than the configured huge-in limit stops the call with a business exception
        // instead of loading them.
        if (listIds.size() > HugeInConfig.inMaxSize()) {
            throw new WTCBizException(WTCErrorCodes.QUERY_OVER_MAX_SIZE, "roster");
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("wts_personroster");
        // Loads the full roster objects, with their referenced base data as objects rather than
        // plain ids.
        return BusinessDataServiceHelper.load(listIds.toArray(), type);
    }

    public static DynamicObject[] getPersonRosterWithFilter(String selectProperty, Collection<Long> attAttFileBoIdList, Date startDate, Date endDate, QFilter filter) {
        // Unlike batchQueryRosterData, all file ids go into one in-filter with no paging.
        QFilter attFileBoIdFilter = new QFilter("attfilebase", "in", attAttFileBoIdList);
        QFilter dateRangeFilter = new QFilter("rosterdate", ">=", startDate).and(new QFilter("rosterdate", "<=", endDate));
        // and() adds the current-version condition to attFileBoIdFilter in place; getDateFilter
        // relies on the same behaviour.
        attFileBoIdFilter.and(WTCHisServiceHelper.isCurrentVersion(true));
        QFilter[] qFilters = new QFilter[]{attFileBoIdFilter, dateRangeFilter, filter};
        return getDistinctDys(HRStringUtils.isEmpty(selectProperty) ? loadRosterDys(qFilters) : ROSTERHELPER.queryOriginalArray(selectProperty, qFilters));
    }

    public static DynamicObject[] getAdminOrgRosterDy(Collection<Long> adminOrgIdList, Date startDate, Date endDate, QFilter qFilter) {
        QFilter dateQFilter = getDateFilter(startDate, endDate);
        QFilter adminOrgQFilter = WTCHisServiceHelper.isCurrentVersion(true);
        // A null id list leaves out the org condition, so rosters of every admin org in the date
        // range are returned.
        if (adminOrgIdList != null) {
            adminOrgQFilter.and(new QFilter("adminorg", "in", adminOrgIdList));
        }
        HRBaseServiceHelper rosterServiceHelper = new HRBaseServiceHelper("wts_orgroster");
        DynamicObject[] orgRosterDys = rosterServiceHelper.queryOriginalArray(ORG_ROSTER_SELECT_PROPERTY, new QFilter[]{adminOrgQFilter, dateQFilter, qFilter}, "rosterdate asc");
        // Key is the admin org id text followed by the roster date in milliseconds, so one record
        // per org and day is kept. For two records of org 100 on the same day modified at 09:00
        // and 10:00, the 10:00 one wins. A record with no modify time on the first side is kept as
        // is.
        return Arrays.stream(orgRosterDys).collect(Collectors.toMap(dy -> dy.getString("adminorg") + (dy.getDate("rosterdate") == null ? null : dy.getDate("rosterdate").getTime()), Function.identity(), (dy1, dy2) -> {
            // keep the later modified record
            Date modifyTime1 = dy1.getDate("modifytime");
            if (modifyTime1 == null) {
                return dy1;
            }
            Date modifyTime2 = dy2.getDate("modifytime");
            if (modifyTime2 == null) {
                return dy2;
            }
            return modifyTime1.after(modifyTime2) ? dy1 : dy2;
        })).values().toArray(new DynamicObject[0]);
    }

    public static DutyShiftResponse getAdminDutyShiftResponse(DynamicObject[] dynamicObjects, Date startDate, Date endDate) {
        // Only rosters with a shift become DutyShift objects.
        List<DutyShift> list = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject rosterDy : dynamicObjects) {
            DutyShift dutyShift = new DutyShift();
            // only rosters with a shift are used
            Long shiftId = getBaseDataId(rosterDy, "shift");
            // getBaseDataId returns 0 when the shift field is neither a Long nor an object, so
            // those rosters are skipped as well.
            if (shiftId != 0L) {
                dutyShift.setId(rosterDy.getLong("id"));
                dutyShift.setBoId(rosterDy.getLong("boid"));
                dutyShift.setAdminOrgId(getBaseDataId(rosterDy, "adminorg"));
                dutyShift.setShiftId(getBaseDataId(rosterDy, "shift"));
                dutyShift.setRosterDate(rosterDy.getDate("rosterdate"));
                dutyShift.setLock(rosterDy.getBoolean("islock"));
                dutyShift.setPlanComplete(rosterDy.getBoolean("plancomplete"));
                list.add(dutyShift);
            }
        }
        // Orgs whose rosters all lack a shift get no entry in the map.
        Map<Long, List<DutyShift>> dutyShiftMap = list.stream().collect(Collectors.groupingBy(DutyShift::getAdminOrgId));
        return new DutyShiftQueryResponse(dutyShiftMap);
    }

    private static QFilter[] getRosterQFilters(Collection<Long> attPersonIdList, Date startDate, Date endDate, QFilter qFilter) {
        QFilter dateQFilter = getDateFilter(startDate, endDate);
        // Filters on the person's id through the dotted path; the current-version condition is
        // added to this same filter.
        QFilter attPersonQFilter = new QFilter("attperson.id", "in", attPersonIdList);
        attPersonQFilter.and(WTCHisServiceHelper.isCurrentVersion(true));
        return new QFilter[]{attPersonQFilter, dateQFilter, qFilter};
    }

    private static QFilter getDateFilter(Date startDate, Date endDate) {
        QFilter dateQFilter = new QFilter("rosterdate", ">=", startDate);
        // Both bounds are inclusive.
        dateQFilter.and(new QFilter("rosterdate", "<=", endDate));
        return dateQFilter;
    }

    /**
     * Builds the duty shifts grouped by attendance person id.
     */
    public static Map<Long, List<DutyShift>> getShiftDutyMap(Collection<Long> attPersonIdList, Date startDate, Date endDate, DynamicObject[] rosterDataArr) {
        // Copied into a new list because filterSameData removes elements through its iterator.
        List<DynamicObject> rosterDataList = Arrays.stream(rosterDataArr).collect(Collectors.toList());
        filterSameData(rosterDataList);
        // roster source default value
        rosterDataList.forEach(d -> d.set("rostersource", "0"));

        // The ids are read with getLong, which fits the aliased column query of getPersonRosterDy,
        // where these fields hold plain ids.
        Long[] dateTypeIds = rosterDataList.stream().map(dy -> dy.getLong("datetype")).distinct().toArray(Long[]::new);
        Long[] originDateTypeIds = rosterDataList.stream().map(dy -> dy.getLong("orgindatetype")).distinct().toArray(Long[]::new);

        // Current and original date type ids are merged into one set, so each date type is loaded
        // only once.
        Set<Long> typeSets = new HashSet<>(16);
        typeSets.addAll(Arrays.asList(dateTypeIds));
        typeSets.addAll(Arrays.asList(originDateTypeIds));
        DynamicObject[] dateTypeDyArr = DATETYPESERVICEHELPER.loadDynamicObjectArray(typeSets.toArray());
        Map<Long, DynamicObject> dateTypeDyMap = Arrays.stream(dateTypeDyArr).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        HRBaseServiceHelper datePropertyHelper = new HRBaseServiceHelper("wtbd_dateproperty");
        Long[] datePropertyIds = rosterDataList.stream().map(dy -> dy.getLong("dateproperty")).distinct().toArray(Long[]::new);
        Long[] orginDatePropertyIds = rosterDataList.stream().map(dy -> dy.getLong("orgindateproperty")).distinct().toArray(Long[]::new);
        Set<Long> propertySets = new HashSet<>(16);
        propertySets.addAll(Arrays.asList(datePropertyIds));
        propertySets.addAll(Arrays.asList(orginDatePropertyIds));

        DynamicObject[] datePropertyArr = datePropertyHelper.loadDynamicObjectArray(propertySets.toArray());
        // Maps date property id to its number, which DateAttribute.from later turns into an enum;
        // duplicate ids keep the first number.
        Map<Long, String> datePropertyMap = Arrays.stream(datePropertyArr).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("number"), (n1, n2) -> n1));
        // Groups by attendance person id read from the attperson column.
        return rosterDataList.stream().map(dy -> genDutyShiftObj(dy, dateTypeDyMap, datePropertyMap)).collect(Collectors.groupingBy(DutyShift::getAttPersonId));
    }

    private static Long getAttFileBoId(DynamicObject rosterDy) {
        // A Long field is already the file boid; a loaded object is read through its boid path.
        return rosterDy.get("attfilebase") instanceof Long ? rosterDy.getLong("attfilebase") : rosterDy.getLong("attfilebase.boid");
    }

    /**
     * Builds the duty shifts grouped by attendance file boid.
     */
    public static Map<Long, List<DutyShift>> getShiftDutyMapByAttFileBaseBoId(Collection<Long> attFileBaseBoIdList, Date startDate, Date endDate, DynamicObject[] rosterDataArr) {
        Map<Long, List<DutyShift>> map = new HashMap<>(16);
        // Null or empty input returns an empty mutable map without querying date types or
        // properties.
        if (rosterDataArr == null || rosterDataArr.length == 0) {
            LOGGER.info("WTCRosterService.getShiftDutyMapByAttFileBaseBoId rosterArr is null");
            return map;
        }
        LOGGER.info("rosterArr.size\uff1a{}", rosterDataArr.length);
        List<DynamicObject> rosterDataList = Arrays.stream(rosterDataArr).collect(Collectors.toList());
        filterSameData(rosterDataList);

        // Uses the id getters below, so both plain-id rows and fully loaded objects work here.
        Long[] dateTypeIds = rosterDataList.stream().map(WTCRosterService::getDateTypeId).distinct().toArray(Long[]::new);
        Long[] originDateTypeIds = rosterDataList.stream().map(WTCRosterService::getOriginDateTypeId).distinct().toArray(Long[]::new);

        Set<Long> typeSets = new HashSet<>(16);
        typeSets.addAll(Arrays.asList(dateTypeIds));
        typeSets.addAll(Arrays.asList(originDateTypeIds));
        DynamicObject[] dateTypeDyArr = DATETYPESERVICEHELPER.loadDynamicObjectArray(typeSets.toArray());
        Map<Long, DynamicObject> dateTypeDyMap = Arrays.stream(dateTypeDyArr).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        HRBaseServiceHelper datePropertyHelper = new HRBaseServiceHelper("wtbd_dateproperty");
        Long[] datePropertyIds = rosterDataList.stream().map(WTCRosterService::getDatePropertyId).distinct().toArray(Long[]::new);
        Long[] orginDatePropertyIds = rosterDataList.stream().map(WTCRosterService::getOriginDatePropertyId).distinct().toArray(Long[]::new);
        Set<Long> propertySets = new HashSet<>(16);
        propertySets.addAll(Arrays.asList(datePropertyIds));
        propertySets.addAll(Arrays.asList(orginDatePropertyIds));

        DynamicObject[] datePropertyArr = datePropertyHelper.loadDynamicObjectArray(propertySets.toArray());
        Map<Long, String> datePropertyMap = Arrays.stream(datePropertyArr).collect(Collectors.toMap(dy -> dy.getLong("id"),
                dy -> dy.getString("number"), (n1, n2) -> n1));
        // Groups by the attendance file value taken through getBaseDataId.
        return rosterDataList.stream().map(dy -> genDutyShiftObjByBoId(dy, dateTypeDyMap, datePropertyMap))
                .collect(Collectors.groupingBy(DutyShift::getAttFileBaseBoId));
    }

    /**
     * Removes rosters with the same attendance file, roster date and roster type, keeping the first one.
     */
    private static void filterSameData(List<DynamicObject> syncWsRosterList) {
        // Null or empty lists are left untouched.
        if (CollectionUtils.isEmpty(syncWsRosterList)) {
            return;
        }
        Iterator<DynamicObject> iterator = syncWsRosterList.iterator();
        // Used only as a seen-set; the value equals the key, so a non-empty stored value means the
        // key appeared before.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(syncWsRosterList.size());
        while (iterator.hasNext()) {
            DynamicObject next = iterator.next();
            Long attFileBase = getAttFileBoId(next);
            Date rosterDate = next.getDate("rosterdate");
            String rosterType = next.getString("rostertype");
            // Key is file boid, day as yyyy-MM-dd and roster type joined by colons. Unlike
            // getDistinctDys, the first roster in list order wins here, whatever its modify time.
            String key = attFileBase + ":" + WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd") + ":" + rosterType;
            String existKey = map.get(key);
            if (HRStringUtils.isEmpty(existKey)) {
                map.put(key, key);
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * @return key: work schedule id + work date, value: work schedule entry
     */
    public static Map<String, DynamicObject> getWorkScheduleEntryMap(Date startDate, Date endDate, Set<Long> workScheduleIdSet) {
        HRBaseServiceHelper workScheduleServiceHelper = new HRBaseServiceHelper("wtbd_workscheduleentryq");
        String workScheduleSelectProperty = "fid,workdate,shiftid,holidayid,datetype,datepropertyid,oridatetype,oridatepropertyid";
        // Restricts to the given schedules; the work date range below is inclusive on both ends.
        QFilter workScheduleQFilter = new QFilter("fid", "in", workScheduleIdSet);
        QFilter workScheduleDateQFilter = new QFilter("workdate", ">=", startDate);
        workScheduleDateQFilter.and(new QFilter("workdate", "<=", endDate));
        DynamicObject[] workScheduleEntryArr = workScheduleServiceHelper.query(workScheduleSelectProperty, new QFilter[]{workScheduleQFilter, workScheduleDateQFilter});
        // Keys come from getMapKey, the schedule id text directly followed by the yyyy-MM-dd date;
        // a duplicate key keeps the first entry.
        return Arrays.stream(workScheduleEntryArr).collect(Collectors.toMap(dy -> getMapKey(dy, "fid", "workdate"), dy -> dy, (n1, n2) -> n1));
    }

    public static DutyShift genDutyShiftObj(DynamicObject rosterDy, Map<Long, DynamicObject> dateTypeDyMap, Map<Long, String> datePropertyMap) {
        DutyShift dutyShift = new DutyShift();
        dutyShift.setId(rosterDy.getLong("id"));
        dutyShift.setBoId(rosterDy.getLong("boid"));
        // Reads attperson and shift with getLong, so the roster must come from the aliased column
        // query where these are plain ids.
        dutyShift.setAttPersonId(rosterDy.getLong("attperson"));
        dutyShift.setShiftId(rosterDy.getLong("shift"));
        dutyShift.setRosterDate(rosterDy.getDate("rosterdate"));
        // Stores the raw date type id as a string, besides the full DateType model built below.
        dutyShift.setDateType(rosterDy.getString("datetype"));
        dutyShift.setAttFileBaseBoId(rosterDy.getLong("attfilebase"));
        // The property id is turned into its number first; without a known number the date
        // attribute stays unset.
        String dateProperty = datePropertyMap.get(rosterDy.getLong("dateproperty"));
        if (dateProperty != null) {
            dutyShift.setDateAttribute(DateAttribute.from(dateProperty));
        }
        String orginDateProperty = datePropertyMap.get(rosterDy.getLong("orgindateproperty"));
        if (orginDateProperty != null) {
            dutyShift.setOrginDateAttribute(DateAttribute.from(orginDateProperty));
        }
        // The name field is cast to OrmLocaleValue, so the date type's name must be a localized
        // field. The zh_CN value is taken only when a localized string is present.
        DynamicObject dateTypeDy = dateTypeDyMap.get(rosterDy.getLong("datetype"));
        if (dateTypeDy != null) {
            long dateTypeId = dateTypeDy.getLong("id");
            String name = dateTypeDy.getString("name");
            ILocaleString localeString = dateTypeDy.getLocaleString("name");
            String chineseName = localeString != null ? localeString.getLocaleValue_zh_CN() : null;
            String number = dateTypeDy.getString("number");
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue) dateTypeDy.get("name");
            dutyShift.setDateTypeModel(new DateType(dateTypeId, number, name, chineseName, null, ormLocaleValue));
        }

        // The original date type model gets only id, number and name, without the localized
        // values.
        DynamicObject originDateTypeDy = dateTypeDyMap.get(rosterDy.getLong("orgindatetype"));
        if (originDateTypeDy != null) {
            long dateTypeId = originDateTypeDy.getLong("id");
            String name = originDateTypeDy.getString("name");
            String number = originDateTypeDy.getString("number");
            dutyShift.setOriginDateTypeModel(new DateType(dateTypeId, number, name, null));
        }

        dutyShift.setRosterType(rosterDy.getString("rostertype"));
        dutyShift.setHoliday(rosterDy.getString("holiday"));
        dutyShift.setLock(rosterDy.getBoolean("islock"));
        dutyShift.setPlanComplete(rosterDy.getBoolean("plancomplete"));
        dutyShift.setRosterSource(rosterDy.getString("rostersource"));
        return dutyShift;
    }

    /**
     * Same mapping as genDutyShiftObj, but ids are read through getBaseDataId and the id getters,
     * so loaded objects also work. It does not set the plain date type string.
     */
    public static DutyShift genDutyShiftObjByBoId(DynamicObject rosterDy, Map<Long, DynamicObject> dateTypeDyMap, Map<Long, String> datePropertyMap) {
        DutyShift dutyShift = new DutyShift();
        dutyShift.setId(rosterDy.getLong("id"));
        dutyShift.setBoId(rosterDy.getLong("boid"));
        // getBaseDataId gives 0 when the field is absent or of another type.
        dutyShift.setAttPersonId(getBaseDataId(rosterDy, "attperson"));
        dutyShift.setShiftId(getBaseDataId(rosterDy, "shift"));
        dutyShift.setRosterDate(rosterDy.getDate("rosterdate"));
        // For a loaded object this is the object's id field, as read by getBaseDataId.
        dutyShift.setAttFileBaseBoId(getBaseDataId(rosterDy, "attfilebase"));
        String dateProperty = datePropertyMap.get(getDatePropertyId(rosterDy));
        if (dateProperty != null) {
            dutyShift.setDateAttribute(DateAttribute.from(dateProperty));
        }
        String orginDateProperty = datePropertyMap.get(getOriginDatePropertyId(rosterDy));
        if (orginDateProperty != null) {
            dutyShift.setOrginDateAttribute(DateAttribute.from(orginDateProperty));
        }
        // Looks up the date type through getDateTypeId, which handles both a plain id and a loaded
        // object.
        DynamicObject dateTypeDy = dateTypeDyMap.get(getDateTypeId(rosterDy));
        if (dateTypeDy != null) {
            long dateTypeId = dateTypeDy.getLong("id");
            String name = dateTypeDy.getString("name");
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue) dateTypeDy.get("name");
            ILocaleString localeString = dateTypeDy.getLocaleString("name");
            String chineseName = localeString != null ? localeString.getLocaleValue_zh_CN() : null;
            String number = dateTypeDy.getString("number");
            dutyShift.setDateTypeModel(new DateType(dateTypeId, number, name, chineseName, null, ormLocaleValue));
        }

        DynamicObject originDateTypeDy = dateTypeDyMap.get(getOriginDateTypeId(rosterDy));
        if (originDateTypeDy != null) {
            long dateTypeId = originDateTypeDy.getLong("id");
            String name = originDateTypeDy.getString("name");
            String number = originDateTypeDy.getString("number");
            dutyShift.setOriginDateTypeModel(new DateType(dateTypeId, number, name, null));
        }

        dutyShift.setRosterType(rosterDy.getString("rostertype"));
        dutyShift.setHoliday(rosterDy.getString("holiday"));
        dutyShift.setLock(rosterDy.getBoolean("islock"));
        dutyShift.setPlanComplete(rosterDy.getBoolean("plancomplete"));
        dutyShift.setRosterSource(rosterDy.getString("rostersource"));
        return dutyShift;
    }


    /**
     * Reads a base data id whether the field holds the id itself or the base data object; 0 otherwise.
     */
    private static Long getBaseDataId(DynamicObject dynamicObject, String baseDataKey) {
        // A Long is returned as is, an object gives its id, and anything else, null included,
        // gives 0.
        Object obj = dynamicObject.get(baseDataKey);
        if (obj instanceof Long) {
            return (Long) obj;
        } else if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        }
        return 0L;
    }

    private static Long getDatePropertyId(DynamicObject rosterDy) {
        // Aliased queries store the id directly; loaded objects need the dotted id path.
        return rosterDy.get("dateproperty") instanceof Long ? rosterDy.getLong("dateproperty") : rosterDy.getLong("dateproperty.id");
    }

    private static Long getOriginDatePropertyId(DynamicObject rosterDy) {
        return rosterDy.get("orgindateproperty") instanceof Long ? rosterDy.getLong("orgindateproperty") : rosterDy.getLong("orgindateproperty.id");
    }

    private static Long getDateTypeId(DynamicObject rosterDy) {
        return rosterDy.get("datetype") instanceof Long ? rosterDy.getLong("datetype") : rosterDy.getLong("datetype.id");
    }

    private static Long getOriginDateTypeId(DynamicObject rosterDy) {
        return rosterDy.get("orgindatetype") instanceof Long ? rosterDy.getLong("orgindatetype") : rosterDy.getLong("orgindatetype.id");
    }


    public static ShiftDetail genShiftDetailObj(DynamicObject shiftEntryDy) {
        ShiftDetail shiftDetail = new ShiftDetail();
        // Copies the flags and reference days of one shift entry as they are.
        shiftDetail.setWorkTimeEnd(shiftEntryDy.getBoolean("isworktimeend"));
        shiftDetail.setWorkTimeStart(shiftEntryDy.getBoolean("isworktimestart"));
        shiftDetail.setRefEndDay(shiftEntryDy.getString("refendday"));
        shiftDetail.setRefStartDay(shiftEntryDy.getString("refstartday"));
        shiftDetail.setOutWorkType(shiftEntryDy.getString("outworktype"));
        int shiftEndDate = shiftEntryDy.getInt("shiftenddate");
        shiftDetail.setShiftEndDate(shiftEndDate);
        int shiftStartDate = shiftEntryDy.getInt("shiftstartdate");
        shiftDetail.setShiftStartDate(shiftStartDate);
        // The stored start and end values are also kept as hour-minute strings formatted through
        // TimeUtils.
        shiftDetail.setShiftStartDateStr(new TimeUtils(0, 0, 0, shiftStartDate).getHourMinuteString());
        shiftDetail.setShiftEndDateStr(new TimeUtils(0, 0, 0, shiftEndDate).getHourMinuteString());
        // A missing work time becomes zero, so callers always receive a number.
        shiftDetail.setWorkTime(shiftEntryDy.getBigDecimal("worktime") == null ? BigDecimal.valueOf(0L) : shiftEntryDy.getBigDecimal("worktime"));
        return shiftDetail;
    }

    public static String getMapKey(DynamicObject dy, String workScheduleName, String dateName) {
        // No separator is put between the id and the date: id 123 gives "123" followed by the
        // yyyy-MM-dd text, matching getWorkScheduleEntryMap's keys.
        return dy.getString(workScheduleName) + HRDateTimeUtils.format(dy.getDate(dateName), "yyyy-MM-dd");
    }

    /**
     * Removes duplicate rosters, keeping the later modified one.
     */
    public static DynamicObject[] getDistinctDys(DynamicObject[] rosterDys) {
        Map<String, DynamicObject> distinctMap = Maps.newHashMapWithExpectedSize(rosterDys.length);
        for (DynamicObject rosterDy : rosterDys) {
            String uniqueKey = genRosterDataUniqueKey(rosterDy);
            // On a key clash the later modified roster wins. For equal modify times after() is
            // false, so the roster met later in the array is kept. A missing modify time on the
            // kept roster keeps it, and one missing on the newcomer keeps the newcomer.
            distinctMap.merge(uniqueKey, rosterDy, (rosterDy1, rosterDy2) -> {
                Date modifyTime1 = rosterDy1.getDate("modifytime");
                if (modifyTime1 == null) {
                    return rosterDy1;
                }
                Date modifyTime2 = rosterDy2.getDate("modifytime");
                if (modifyTime2 == null) {
                    return rosterDy2;
                }
                return modifyTime1.after(modifyTime2) ? rosterDy1 : rosterDy2;
            });
        }
        return distinctMap.values().toArray(new DynamicObject[0]);
    }

    /**
     * Unique key of a roster: roster type, attendance file and roster date.
     */
    private static String genRosterDataUniqueKey(DynamicObject rosterDy) {
        // Reads the file value through getBaseDataId, so both plain ids and loaded objects give a
        // key.
        Long attFileBaseId = getBaseDataId(rosterDy, "attfilebase");
        Date rosterDate = rosterDy.getDate("rosterdate");
        String rosterType = rosterDy.getString("rostertype");
        return genRosterDataUniqueKey(attFileBaseId, rosterDate, rosterType);
    }

    public static String genRosterDataUniqueKey(Long attFileBoId, Date rosterDate, String rosterType) {
        // rosterDate must not be null. Type "0", file 1001 and 86400000 ms give "0_1001_86400000".
        return rosterType + '_' + attFileBoId + '_' + rosterDate.getTime();
    }

    public static void saveRosterData(DynamicObject[] rosterDys) {
        LOGGER.info("WTCRosterService.saveRosterData.start.size:{}", rosterDys.length);
        // An empty array returns early, which also keeps rosterDys[0] below from being read on
        // empty input.
        if (rosterDys.length <= 0) {
            return;
        }
        int totalSize = rosterDys.length;
        // Ceiling division. With 2000 rosters and a batch size of 999 there are 3 pages: [0,999),
        // [999,1998) and [1998,2000).
        int pages = totalSize % BATCH_SAVE_SIZE == 0 ? totalSize / BATCH_SAVE_SIZE : totalSize / BATCH_SAVE_SIZE + 1;
        List<DynamicObject> list = Arrays.asList(rosterDys);
        // Rosters with boid 0 are new; ids for all of them are generated in one call, and index
        // takes them in list order.
        int addCount = (int) list.stream().filter(dy -> dy.getLong("boid") == 0).count();
        long[] ids = ID.genLongIds(addCount);
        int index = 0;
        // The table alias comes from the first roster, so all rosters are expected to share one
        // entity type.
        String tableName = rosterDys[0].getDataEntityType().getAlias();
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject rosterDy : list) {
            long boid = rosterDy.getLong("boid");
            if (boid == 0) {
                long id = ids[index++];
                // A new roster gets the same value as id and boid, is marked current version with
                // data status "1", and gets the current user as creator.
                rosterDy.set("id", id);
                rosterDy.set("boid", id);
                rosterDy.set("iscurrentversion", Boolean.TRUE);
                rosterDy.set("datastatus", "1");
                rosterDy.set("creator", userId);
            } else {
                // mark existing records as loaded so they are updated rather than inserted
                if (rosterDy.getDataEntityState().getPkSnapshotSet() == null) {
                    PkSnapshotSet pkSnapshotSet = new PkSnapshotSet();
                    PkSnapshot pkSnapshot = new PkSnapshot();
                    pkSnapshot.TableName = tableName;
                    pkSnapshot.Oids = new Object[]{boid};
                    pkSnapshot.setLoaded(true);
                    pkSnapshotSet.Snapshots = Collections.singletonList(pkSnapshot);
                    rosterDy.getDataEntityState().setPkSnapshotSet(pkSnapshotSet);
                    rosterDy.set("id", boid);
                }
            }
        }
        for (int i = 0; i < pages; i++) {
            int startIndex = i * BATCH_SAVE_SIZE;
            int endIndex = Math.min(totalSize, (i + 1) * BATCH_SAVE_SIZE);
            // subList views the same list, so the id and snapshot changes made above are what gets
            // saved.
            List<DynamicObject> subList = list.subList(startIndex, endIndex);
            if (!subList.isEmpty()) {
                DynamicObjectCollection rosterSaveList = new DynamicObjectCollection(subList.get(0).getDynamicObjectType(), null, subList);
                // Saves each batch through the snapshot service, which writes both the current and
                // the history helper, with boid as the business-object field.
                WTCSnapService.snapHisAndCurrentSaveAssignBoField(ROSTERHELPER, ROSTERHISHELPER, rosterSaveList, "boid");
            }
        }
    }

    /**
     * Counts the workdays between baseline and compare date, excluding the baseline date;
     * negative when the baseline date is after the compare date.
     */
    public static Map<RosterRepairAndAdvance, Integer> calWorkDaysBetweenTwoDate(Set<RosterRepairAndAdvance> repairAndAdvanceSet) {
        // key: RosterRepairAndAdvance.getAttFileBoId() + yyyy-MM-dd  value: date property id
        Map<String, Long> personRosterMap = queryRosterWithWorkDays(repairAndAdvanceSet);
        Map<RosterRepairAndAdvance, Integer> result = Maps.newHashMapWithExpectedSize(repairAndAdvanceSet.size());
        for (RosterRepairAndAdvance req : repairAndAdvanceSet) {
            // Strictly later baseline means repair, giving a negative count. Equal dates give an
            // empty range after the baseline is skipped, so the count is 0.
            boolean isRepair = req.getBaselineDate().compareTo(req.getCompareDate()) > 0;
            Date rosterEndDate = req.getRosterEndDate();
            Date rosterStartDate = req.getRosterStartDate();
            int workdaysNum = 0;
            int daysBetween = WTCDateUtils.daysBetween(rosterStartDate, rosterEndDate);
            // Runs daysBetween + 1 times, covering both range ends. With baseline day 10, compare
            // day 13, workday rosters on days 10, 11 and 13, and daysBetween giving 3: day 10 is
            // skipped as the baseline, 11 and 13 count, 12 does not, so the result is 2. Swapping
            // the dates gives -2.
            for (int i = 0; i <= daysBetween; i++) {
                if (req.getBaselineDate().compareTo(rosterStartDate) == 0) {
                    rosterStartDate = WTCDateUtils.addDays(rosterStartDate, 1);
                    continue;
                }
                // Same key form as queryRosterWithWorkDays: file boid directly followed by
                // yyyy-MM-dd.
                String key = req.getAttFileBoId() + WTCDateUtils.date2Str(rosterStartDate, "yyyy-MM-dd");
                Long propId = personRosterMap.get(key);
                if (propId != null) {
                    workdaysNum++;
                }
                rosterStartDate = WTCDateUtils.addDays(rosterStartDate, 1);
            }

            result.put(req, isRepair ? -workdaysNum : workdaysNum);
        }
        return result;
    }

    /**
     * Queries the workday rosters with a shift for all requests.
     *
     * @return key: RosterRepairAndAdvance.getAttFileBoId() + yyyy-MM-dd  value: date property id
     */
    private static Map<String, Long> queryRosterWithWorkDays(Set<RosterRepairAndAdvance> repairAndAdvanceSet) {
        // Besides returning the overall range, this call writes roster start and end dates on
        // every request.
        Tuple<Date, Date> minStartAndMaxEndDate = getMinStartAndMaxEndDate(repairAndAdvanceSet);
        Date minRosterStartDate = minStartAndMaxEndDate.getKey();
        Date maxRosterEndDate = minStartAndMaxEndDate.getValue();
        // getDistinctAttFileBoIdList
        List<Long> attFileBoIdList = repairAndAdvanceSet.stream()
                .map(RosterRepairAndAdvance::getAttFileBoId)
                .distinct()
                .collect(Collectors.toList());
        // Workday rosters are those with a shift, roster type '0' and the WORKDAY date property.
        QFilter filter = new QFilter("shift", "!=", 0L);
        filter.and(new QFilter("rostertype", "=", '0'));
        filter.and(new QFilter("dateproperty", "=", DateAttribute.WORKDAY.getId()));
        DynamicObject[] personRosterDyArr = getPersonRosterWithFilter(SELECT_WORKDAYS_PROPERTY, attFileBoIdList, minRosterStartDate, maxRosterEndDate, filter);
        // Key is file boid followed by the yyyy-MM-dd day; on a duplicate key the first property
        // id is kept.
        return Arrays.stream(personRosterDyArr).collect(Collectors.toMap(dy -> dy.getLong("attfilebase") +
                        WTCDateUtils.date2Str(dy.getDate("rosterdate"), "yyyy-MM-dd"),
                dy -> dy.getLong("dateproperty"), (e1, e2) -> e1));
    }

    public static Set<RosterRepairAndAdvance> getWorkDays(Set<RosterRepairAndAdvance> repairAndAdvanceSet) {
        // key: RosterRepairAndAdvance.getAttFileBoId() + yyyy-MM-dd  value: date property id
        Map<String, Long> personRosterMap = queryRosterWithWorkDays(repairAndAdvanceSet);
        for (RosterRepairAndAdvance req : repairAndAdvanceSet) {
            Date rosterEndDate = req.getBaselineDate();
            Date rosterStartDate = req.getCompareDate();
            Integer needRepairDays = req.getNeedRepairDays();
            int workdaysNum = 0;
            int daysBetween = WTCDateUtils.daysBetween(rosterStartDate, rosterEndDate);
            // walk back from the baseline date (not counted) and remember the date
            // at which the needed number of workdays is reached
            for (int i = daysBetween; i >= 0; i--) {
                if (rosterEndDate.compareTo(req.getBaselineDate()) == 0) {
                    rosterEndDate = WTCDateUtils.addDays(rosterEndDate, -1);
                    continue;
                }
                String key = req.getAttFileBoId() + WTCDateUtils.date2Str(rosterEndDate, "yyyy-MM-dd");
                Long propId = personRosterMap.get(key);
                if (propId != null) {
                    workdaysNum++;
                }
                // latestDate is set again each time the count equals the need. With need 2,
                // baseline day 20, compare day 15 and workdays on 19 and 17, the count reaches 2
                // at day 17 and stays 2, so latestDate ends as day 15.
                if (needRepairDays != null && needRepairDays.compareTo(workdaysNum) == 0) {
                    req.setLatestDate(rosterEndDate);
                }
                rosterEndDate = WTCDateUtils.addDays(rosterEndDate, -1);
            }

            // The stored count covers the whole span from compare date up to the day before the
            // baseline, not only up to latestDate.
            req.setWorkDays(workdaysNum);
        }
        return repairAndAdvanceSet;
    }

    private static Tuple<Date, Date> getMinStartAndMaxEndDate(Set<RosterRepairAndAdvance> repairAndAdvanceSet) {
        Date minRosterStartDate = null;
        Date maxRosterEndDate = null;
        for (RosterRepairAndAdvance req : repairAndAdvanceSet) {
            // Equal dates count as repair here, unlike the strict comparison in
            // calWorkDaysBetweenTwoDate; start and end are then the same day either way.
            boolean isRepair = req.getBaselineDate().compareTo(req.getCompareDate()) >= 0;
            req.setRosterStartDate(isRepair ? req.getCompareDate() : req.getBaselineDate());
            req.setRosterEndDate(isRepair ? req.getBaselineDate() : req.getCompareDate());
            // A running minimum start and maximum end over all requests; an empty set leaves both
            // null.
            minRosterStartDate = minRosterStartDate == null ? req.getRosterStartDate() :
                    WTCDateUtils.getMinDate(minRosterStartDate, req.getRosterStartDate());
            maxRosterEndDate = maxRosterEndDate == null ? req.getRosterEndDate() :
                    WTCDateUtils.getMaxDate(maxRosterEndDate, req.getRosterEndDate());
        }
        return new Tuple<>(minRosterStartDate, maxRosterEndDate);
    }
}
