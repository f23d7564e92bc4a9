/*
 * Turns platform query results, given as DynamicObject records and plain maps, into
 * attendance-person model objects. Each time-sliced record goes through getEntityOneTimeSeqBo,
 * which reads its boid, id, bsed and bsled into a TimeSeqHistory and converts that to a
 * TimeSeqInfoImpl. A gen* builder, passed in as a BiFunction, then turns the record into a model
 * version. Versions that share a boid are wrapped into one TimeSeqBo by ofMultiTimeSeq. Records
 * without time slices (person, non-sliced properties, fertility) are mapped field by field, and a
 * null input gives an empty object. Calls share no mutable state, so they can come in any order,
 * but setEmpPosOrgRelData takes the CmpEmp list that getCmpEmpList builds.
 */
package kd.wtc.wtbs.business.web.attendperson;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.model.attendperson.PerTsProp;
import kd.wtc.wtbs.business.model.attendperson.Person;
import kd.wtc.wtbs.business.model.attendperson.TimeSeqHistory;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.model.attfileauth.AgreedLocation;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * The class is abstract, so it is used only through subclasses. Those subclasses call these
 * protected builders and can override them to map more or different fields.
 */
public abstract class AttendPersonInitQueryAbstractService implements IAttendPersonInitQueryService {

    private static final Log logger = LogFactory.getLog(AttendPersonInitQueryAbstractService.class);

    /**
     * 按在岗记录组装人员任职记录，并设置到人员上
     * @param empPosOrgRelGroupBy 人员任职记录(分组后)
     * @param attendPerson 人员
     * @param cmpEmpList 在岗记录
     * @param depempGroupBy 任职记录扩展属性
     */
    protected void setEmpPosOrgRelData(Map<Long, List<DynamicObject>> empPosOrgRelGroupBy,
                                       AttendPerson attendPerson, List<CmpEmp> cmpEmpList, Map<Long, DynamicObject> depempGroupBy) {
        // Collecting into a Set removes duplicate bids. Several versions of the same on-post
        // record therefore produce only one lookup into the grouped position records.
        Set<Long> cmpEmpIdList = cmpEmpList.stream().map(TimeSeqVersion::getBid).collect(Collectors.toSet());
        Map<Long, Map<Long, TimeSeqBo<EmpPosOrgRel>>> empPosOrgRelMap = Maps.newHashMapWithExpectedSize(cmpEmpIdList.size());
        for (Long cmpEmpId : cmpEmpIdList) {

            // If an on-post id has no position records, the loop skips it and leaves it out of the
            // result. It is not stored with an empty map.
            List<DynamicObject> empPosOrgRelDyList = empPosOrgRelGroupBy.get(cmpEmpId);
            if (CollectionUtils.isEmpty(empPosOrgRelDyList) || CollectionUtils.isEmpty(empPosOrgRelDyList)) {
                continue;
            }

            Map<Long, TimeSeqBo<EmpPosOrgRel>> empPosOrgRelTimeSeqMap = Maps.newHashMapWithExpectedSize(16);
            // Versions of one position record share a boid. Grouping by boid lets each position
            // become its own TimeSeqBo under its on-post id. For example, records with boids 7, 7
            // and 9 give two entries: 7 with two versions and 9 with one.
            Map<Long, List<DynamicObject>> empPosOrgRelBoMap = empPosOrgRelDyList.stream().collect(Collectors.groupingBy(d -> d.getLong("boid")));
            for (Map.Entry<Long, List<DynamicObject>> entries : empPosOrgRelBoMap.entrySet()) {
                List<DynamicObject> value = entries.getValue();
                TimeSeqBo<EmpPosOrgRel> empPosOrgRelTimeSeqBo = getOneEmpPosOrgRelTimeSeqBo(value,depempGroupBy);
                empPosOrgRelTimeSeqMap.put(entries.getKey(),empPosOrgRelTimeSeqBo);
            }

            empPosOrgRelMap.put(cmpEmpId, empPosOrgRelTimeSeqMap);
        }
        // The map is built from scratch, so any position map already on the person is replaced,
        // not merged.
        attendPerson.setEmpPosOrgRelMap(empPosOrgRelMap);
    }

    /**
     * Each record in the list is one version of the same position record. All of them go into a
     * single TimeSeqBo, and depempGroupBy is passed through to fill the assignment fields.
     */
    protected TimeSeqBo<EmpPosOrgRel> getOneEmpPosOrgRelTimeSeqBo(List<DynamicObject> value, Map<Long, DynamicObject> depempGroupBy){
        List<EmpPosOrgRel> list = Lists.newArrayListWithExpectedSize(value.size());
        for (DynamicObject empPosOrgRelObj : value) {
            EmpPosOrgRel empposorgrel = genEmpPosOrgRel(empPosOrgRelObj,depempGroupBy);
            list.add(empposorgrel);
        }
        return TimeSeqBo.ofMultiTimeSeq(list);
    }

    /**
     * 构建人员载体
     * @param personDy 员工数据
     * @return 人员载体
     */
    protected Person genPerson(DynamicObject personDy) {
        // A null personDy still gives a Person, with every field left at its default, so callers
        // never get null back.
        Person person = new Person();
        if (personDy != null) {
            person.setId(personDy.getLong("id"));
            person.setBid(personDy.getLong("boid"));
            person.setPersonIndexId(personDy.getLong("personindexid"));
            person.setHeadSculpture(personDy.getString("headsculpture"));
            person.setName(personDy.getString("name"));
            person.setNumber(personDy.getString("number"));
            person.setHrCreate(personDy.getBoolean("ishrcreate"));
        }
        return person;
    }

    /**
     * 构建人员非时间切片属性信息
     *
     * @param perNonTsPropMap 人员非时间切片属性数据
     * @return 人员非时间切片属性信息
     */
    protected PerNonTsProp genPerNonTsProp(Map<String, Object> perNonTsPropMap) {
        PerNonTsProp perNonTsProp = new PerNonTsProp();
        // The casts need the exact stored types: Date for the date fields, Long for the *_id
        // fields and id, Integer for age. A value of any other type throws ClassCastException,
        // while a missing key just sets null.
        if (perNonTsPropMap != null) {
            perNonTsProp.setBeginServiceDate((Date) perNonTsPropMap.get("beginservicedate"));
            perNonTsProp.setFolk((Long) perNonTsPropMap.get("folk_id"));
            perNonTsProp.setGender((Long) perNonTsPropMap.get("gender_id"));
            perNonTsProp.setId((Long) perNonTsPropMap.get("id"));
            perNonTsProp.setNationality((Long) perNonTsPropMap.get("nationality_id"));
            perNonTsProp.setName((String) perNonTsPropMap.get("name"));
            perNonTsProp.setAge((Integer) perNonTsPropMap.get("age"));
            perNonTsProp.setBirthDay((Date) perNonTsPropMap.get("birthday"));
            perNonTsProp.setMarryDate((Date) perNonTsPropMap.get("marriageregistdate"));
        }
        return perNonTsProp;
    }

    /**
     * 构建试用期数据
     *
     * @param dy 试用期数据
     * @return 试用期
     */
    protected TrialPeriod genTrialPeriod(DynamicObject dy) {
        // This overload has no time slice and only copies the three dates. The overload below also
        // carries a TimeSeqInfoImpl for time-sliced use.
        TrialPeriod trialPeriod = new TrialPeriod();
        if (dy != null) {
            trialPeriod.setEntryDate(dy.getDate("entrydate"));
            trialPeriod.setRegularDate(dy.getDate("realregulardate"));
            trialPeriod.setPreregularDate(dy.getDate("preregulardate"));
        }
        return trialPeriod;
    }

    /**
     * 构建生育信息数据
     *
     * @param fertilityInfoMap 生育信息数据
     * @return 生育信息
     */
    protected FertilityInfo genFertilityInfo(Map<String, Object> fertilityInfoMap) {
        FertilityInfo fertilityInfo = new FertilityInfo();
        // As with the non-sliced properties, childrennumber must be stored as an Integer and id
        // and procreatmode_id as Long, or the cast fails.
        if (fertilityInfoMap != null) {
            fertilityInfo.setBirthday((Date) fertilityInfoMap.get("birthday"));
            fertilityInfo.setChildrenNumber((Integer) fertilityInfoMap.get("childrennumber"));
            fertilityInfo.setId((Long) fertilityInfoMap.get("id"));
            fertilityInfo.setProcreatMode((Long) fertilityInfoMap.get("procreatmode_id"));
        }
        return fertilityInfo;
    }

    /**
     * 取参数map中每个boid下第一条记录生成时间切片实体
     *
     * @param entityListMap 要从中挑出记录的map
     * @param function 生成实体的方法
     * @param <T> 返回类型
     * @return boid -> 实体
     */
    protected <T extends AbstractTimeSeqVersion> Map<Long, T> getCurrentEntityMap(Map<Long, List<Map<String,Object>>> entityListMap,
                                                                                 BiFunction<TimeSeqInfoImpl, String, T> function){
        // Only the first element of each list is used. Which version counts as current therefore
        // depends on the order the caller's query returns.
        Map<Long, T> entityCurrentMap = Maps.newHashMapWithExpectedSize(entityListMap.size());
        for (Map.Entry<Long, List<Map<String,Object>>> entityEntries : entityListMap.entrySet()) {
            List<Map<String,Object>> entityList = entityEntries.getValue();
            Long boId = entityEntries.getKey();
            // A boid whose list is null or empty is left out of the result, so callers must allow
            // for missing keys.
            if (CollectionUtils.isEmpty(entityList)) {
                continue;
            }
            Map<String, Object> objectMap = entityList.get(0);

            TimeSeqInfoImpl timeSeqInfo = getTimeSeqInfo(boId, objectMap);

            // The builder receives the record's name, read from the "name" key, together with its
            // time-slice info. For this the value must be a String.
            entityCurrentMap.put(boId,function.apply(timeSeqInfo, (String) objectMap.get("name")));
        }
        return entityCurrentMap;
    }

    /**
     * 将传入的map转化为时间切片信息
     *
     * @param boId boId
     * @param entityMap entityMap
     *
     * @return 时间切片信息
     */
    protected TimeSeqInfoImpl getTimeSeqInfo(Long boId, Map<String, Object> entityMap){
        // The business number is the boid written as text. For example, boid 1001 gives the number
        // "1001". The bsled key feeds the blsed field.
        return TimeSeqInfoImpl.with()
                .bid(boId)
                .id((Long) entityMap.get("id"))
                .number(String.valueOf(boId))
                .bsed(WTCDateUtils.toLocalDate((Date) entityMap.get("bsed")))
                .blsed(WTCDateUtils.toLocalDate((Date) entityMap.get("bsled")))
                .build();
    }


    /**
     * 将某一boid下的所有dataEntity转换为一个时间切片Bo
     *
     * @param entityHisMap 实体的历史数据Map
     * @param personId entity Id
     * @param function 将dy转化成entity的方法
     * @param <T> 返回类型
     * @return timeSeqBo
     */
    protected <T extends AbstractTimeSeqVersion>  TimeSeqBo<T>  getEntityTimeSeqBo(Map<Long, List<DynamicObject>> entityHisMap,
                                                                                   Long personId, BiFunction<TimeSeqInfoImpl, DynamicObject, T> function){
        // Here personId is the key into entityHisMap. The list found under it may hold records
        // from several boids.
        List<DynamicObject> entityDyList = entityHisMap.get(personId);

        // 只保留与第一条记录相同boid的数据
        if (kd.bos.util.CollectionUtils.isNotEmpty(entityDyList)){
            // Only the first record's boid is kept. removeIf changes the caller's list inside
            // entityHisMap in place, so that list must be modifiable. Records of other boids are
            // gone for later readers of the map. For example, boids 5, 5 and 8 leave just the two
            // 5s.
            long boId = entityDyList.get(0).getLong("boid");
            entityDyList.removeIf(dy -> boId != dy.getLong("boid"));
        }

        // A missing or empty list still reaches ofMultiTimeSeq, but with no versions.
        List<T> entityList = Lists.newArrayListWithExpectedSize(16);
        if (!CollectionUtils.isEmpty(entityDyList)) {
            for (DynamicObject dy : entityDyList) {
                T apply = getEntityOneTimeSeqBo(dy,function);
                entityList.add(apply);
            }
        }
        return TimeSeqBo.ofMultiTimeSeq(entityList);
    }

    /**
     * Unlike getEntityTimeSeqBo, this keeps every boid found for the person and returns one
     * TimeSeqBo per boid. The input list is not changed.
     */
    protected <T extends AbstractTimeSeqVersion>  Map<Long,TimeSeqBo<T>>  getEntityTimeSeqBoMap(Map<Long, List<DynamicObject>> entityHisMap,
                                                                                   Long personId, BiFunction<TimeSeqInfoImpl, DynamicObject, T> function){
        Map<Long, TimeSeqBo<T>> resultMap = Maps.newHashMapWithExpectedSize(16);
        // A null or empty history map, or no records for this person, gives an empty map rather
        // than null.
        if (entityHisMap == null || entityHisMap.isEmpty()) {
            return resultMap;
        }

        List<DynamicObject> entityDyList = entityHisMap.get(personId);

        if (CollectionUtils.isEmpty(entityDyList)) {
            return resultMap;
        }

        // For example, records with boids 3, 4 and 3 give two entries: 3 with two versions and 4
        // with one.
        Map<Long, List<DynamicObject>> boDyMap = entityDyList.stream().collect(Collectors.groupingBy(d -> d.getLong("boid")));
        for (Map.Entry<Long, List<DynamicObject>> entries : boDyMap.entrySet()) {
            List<DynamicObject> value = entries.getValue();
            List<T> entityList = Lists.newArrayListWithExpectedSize(value.size());

            for (DynamicObject dy : value) {
                T apply = getEntityOneTimeSeqBo(dy,function);
                entityList.add(apply);
            }

            if (!CollectionUtils.isEmpty(entityList)) {
                TimeSeqBo<T> tTimeSeqBo = TimeSeqBo.ofMultiTimeSeq(entityList);
                resultMap.put(entries.getKey(),tTimeSeqBo);
            }
        }

        return resultMap;
    }

    /**
     * 构建在岗信息数据
     *
     * @param manageScopesDyList 在岗信息
     * @return 在岗
     */
    protected List<CmpEmp> getCmpEmpList(List<DynamicObject> manageScopesDyList){
        // Calling size() on the argument means a null list throws NullPointerException. An empty
        // list returns an empty result.
        List<CmpEmp> cmpEmpList = Lists.newArrayListWithExpectedSize(manageScopesDyList.size());
        for (DynamicObject dy : manageScopesDyList) {
            // Each managing-scope record becomes one CmpEmp version. Its time-slice fields come
            // from the same record's boid, id, bsed and bsled.
            CmpEmp cmpemp = getEntityOneTimeSeqBo(dy, this::genCmpEmp);
            cmpEmpList.add(cmpemp);
        }
        return cmpEmpList;
    }

    /**
     * The time-slice part comes from timeSeqInfo. Only the on-post fields such as person,
     * employee, scope and dates are read from dy here.
     */
    protected CmpEmp genCmpEmp(TimeSeqInfoImpl timeSeqInfo, DynamicObject dy){
        return CmpEmp.withTimeSeq(timeSeqInfo)
                .person(dy.getLong("person.id"))
                .employee(dy.getLong("employee.id"))
                .managingScope(dy.getLong("managingscope.id"))
                .primaryScope(dy.getString("isprimaryscope"))
                .startDate(dy.getDate("startdate"))
                .endDate(dy.getDate("enddate"))
                .sysEndDate(dy.getDate("sysenddate"))
                .lastWorkDate(dy.getDate("lastworkdate"))
                .build();
    }

    /**
     * dynamic object 和 实体类间的转换
     * @param dy dynamic object
     * @param function 将dy转化成entity的方法
     * @return 实体
     */
    protected <T extends AbstractTimeSeqVersion> T getEntityOneTimeSeqBo(DynamicObject dy, BiFunction<TimeSeqInfoImpl, DynamicObject, T> function) {
        // Every record passed in must have bsed, bsled, boid and id, because these four fields
        // make up the version's time-slice identity.
        Date startDate = dy.getDate("bsed");
        Date endDate = dy.getDate("bsled");

        TimeSeqHistory timeSeqHistory = getTimeSeqHistory(startDate,endDate,dy);
        // The number is set after the history is built, because getTimeSeqHistory does not fill
        // it. Without this step the TimeSeqInfoImpl would get no number.
        timeSeqHistory.setNumber(String.valueOf(dy.getLong("boid")));

        TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(timeSeqHistory);

        // The builder gets both the time-slice info and the raw record. It can then copy the
        // business fields onto a version that already knows its slice.
        return function.apply(timeSeqEntity, dy);
    }

    private TimeSeqInfoImpl getTimeSeqEntity(TimeSeqHistory timeSeqHistory){
        // The Date values are converted to LocalDate because TimeSeqInfoImpl stores its range
        // bounds as LocalDate.
        LocalDate bsled = WTCDateUtils.toLocalDate(timeSeqHistory.getBsled());
        LocalDate bsed = WTCDateUtils.toLocalDate(timeSeqHistory.getBsed());
        return TimeSeqInfoImpl.with()
                .blsed(bsled)
                .bsed(bsed)
                .id(timeSeqHistory.getVid())
                .number(timeSeqHistory.getNumber())
                .bid(timeSeqHistory.getBoid())
                .build();
    }

    protected EmpPosOrgRel genEmpPosOrgRel(DynamicObject empPosOrgRelObj, Map<Long, DynamicObject> depempGroupBy) {
        Date startDateDy = empPosOrgRelObj.getDate("bsed");
        Date endDateDy = empPosOrgRelObj.getDate("bsled");
        // Unlike getEntityOneTimeSeqBo, which uses String.valueOf(getLong), this reads the boid as
        // a string.
        String number = empPosOrgRelObj.getString("boid");

        // The TimeSeqHistory is built inline here instead of through getTimeSeqHistory. This is
        // because this builder also needs depempGroupBy, which the BiFunction path cannot pass on.
        TimeSeqHistory timeSeqHistory = new TimeSeqHistory();
        timeSeqHistory.setBoid(empPosOrgRelObj.getLong("boid"));
        timeSeqHistory.setVid(empPosOrgRelObj.getLong("id"));
        timeSeqHistory.setNumber(number);
        timeSeqHistory.setBsed(startDateDy);
        timeSeqHistory.setBsled(endDateDy);

        TimeSeqInfoImpl timeSeqEntity = getTimeSeqEntity(timeSeqHistory);

        // The depemp id links the position record to its extended assignment record. When there is
        // no match, assignNo and serialNo fall back to empty strings instead of null.
        DynamicObject depempDy = depempGroupBy.get(empPosOrgRelObj.getLong("depemp.id"));
        return EmpPosOrgRel.withTimeSeq(timeSeqEntity)
                .person(empPosOrgRelObj.getLong("person.id"))
                .employee(empPosOrgRelObj.getLong("employee.id"))
                .cmpEmp(empPosOrgRelObj.getLong("cmpemp.id"))
                .company(empPosOrgRelObj.getLong("company.id"))
                .adminOrg(empPosOrgRelObj.getLong("adminorg.id"))
                .position(empPosOrgRelObj.getLong("position.id"))
                .job(empPosOrgRelObj.getLong("job.id"))
                .primary(empPosOrgRelObj.getString("isprimary"))
                .startDate(empPosOrgRelObj.getDate("startdate"))
                .endDate(empPosOrgRelObj.getDate("enddate"))
                .sysEndDate(empPosOrgRelObj.getDate("sysenddate"))
                .posStatus(empPosOrgRelObj.getLong("posstatus.id"))
                .posType(empPosOrgRelObj.getLong("postype.id"))
                .workplace(empPosOrgRelObj.getLong("workplace.id"))
                .depEmp(empPosOrgRelObj.getLong("depemp.id"))
                .assignNo(depempDy == null ? "" : depempDy.getString("assignno"))
                .serialNo(depempDy == null ? "" : depempDy.getString("serialno"))
                .busiNumber(empPosOrgRelObj.getString("number"))
                .build();
    }

    /**
     * 构建人员工作地关系数据
     *
     * @param timeSeqInfo 时间切片基类
     * @param dy 员工数据
     * @return 人员工作地关系
     */
    protected ContrWorkLoc genContrWorkLoc(TimeSeqInfoImpl timeSeqInfo, DynamicObject dy) {
        // If there is no agreed location, an empty AgreedLocation is still attached. Readers of
        // ContrWorkLoc therefore see an object with no fields set, not null.
        DynamicObject agreedLocation = dy.getDynamicObject("agreedlocation");
        AgreedLocation location = new AgreedLocation();
        if (agreedLocation != null) {
            location.setId(agreedLocation.getLong("id"));
            location.setNumber(agreedLocation.getString("number"));
            location.setName(agreedLocation.getString("name"));
        }
        return ContrWorkLoc.withTimeSeq(timeSeqInfo)
                .agreedLocation(location)
                .build();
    }

    /**
     * 构建员工关系数据
     *
     * @param timeSeqInfo 时间切片基类
     * @param dy          员工关系数据
     * @return 员工关系
     */
    protected Employee genEmployee(TimeSeqInfoImpl timeSeqInfo, DynamicObject dy) {
        // The firstEmployeeBid comes from the record's mid field, not from its boid.
        return Employee.withTimeSeq(timeSeqInfo)
                .startDate(dy.getDate("startdate"))
                .endDate(dy.getDate("enddate"))
                .sysEndDate(dy.getDate("sysenddate"))
                .laborRelType(dy.getLong("laborreltype.id"))
                .laborRelStatus(dy.getLong("laborrelstatus.id"))
                .enterPrise(dy.getLong("enterprise.id"))
                .lastWorkDate(dy.getDate("lastworkdate"))
                .empNumber(dy.getString("empnumber"))
                .firstEmployeeBid(dy.getLong("mid"))
                .build();
    }

    protected EmpEntRel genEmpEntRel(TimeSeqInfoImpl timeSeqInfo, DynamicObject dy) {
        // The startDate comes from the version's bsed, so it follows the time slice. The
        // firstStartDate comes from a separate field.
        return EmpEntRel.withTimeSeq(timeSeqInfo)
                .firstStartDate(dy.getDate("firststartdate"))
                .startDate(dy.getDate("bsed"))
                .laborRelStatus(dy.getLong("laborRelStatus.id"))
                .oldEmpNumber(dy.getString("oldempnumber"))
                .build();
    }

    /**
     * 构建试用期数据
     *
     * @param dy 试用期数据
     * @return 试用期
     */
    protected TrialPeriod genTrialPeriod(TimeSeqInfoImpl timeSeqInfo, DynamicObject dy) {
        // This overload adds the time-slice info to the same three dates the non-sliced overload
        // copies, so it can be used as a BiFunction builder.
        TrialPeriod trialPeriod = TrialPeriod.withTimeSeq(timeSeqInfo)
                .entryDate(dy.getDate("entrydate"))
                .regularDate(dy.getDate("realregulardate"))
                .preregularDate(dy.getDate("preregulardate"))
                .build();
        return trialPeriod;
    }

    /**
     * 构建职务任命数据
     *
     * @param dy 职务任命数据
     * @return 职务任命
     */
    protected EmpJobRel genEmpJobRel(TimeSeqInfoImpl timeSeqInfo, DynamicObject dy) {
        // Both jobHr and job are filled from the same job.id field.
        return EmpJobRel.withTimeSeq(timeSeqInfo)
                .company(dy.getLong("company.id"))
                .adminOrg(dy.getLong("adminorg.id"))
                .position(dy.getLong("position.id"))
                .jobHr(dy.getLong("job.id"))
                .job(dy.getLong("job.id"))
                .jobLength(dy.getLong("jobLength"))
                .hrBu(dy.getLong("hrbu.id"))
                .jobClass(dy.getLong("jobClass.id"))
                .jobFamily(dy.getLong("jobFamily.id"))
                .jobSeq(dy.getLong("jobSeq.id"))
                .startDate(dy.getDate("startdate"))
                .endDate(dy.getDate("enddate"))
                .jobLevel(dy.getLong("joblevel.id"))
                .jobGrade(dy.getLong("jobgrade.id"))
                .jobGrade(dy.getLong("jobgrade.id"))
                .build();
    }

    /**
     * 构建人员状态数据
     *
     * @param dy 人员状态数据
     * @return 人员状态
     */
    protected PerTsProp genPerTsProp(TimeSeqInfoImpl timeSeqInfo, DynamicObject dy) {
        // Only the marriage status is mapped. All other person properties that change over time
        // are ignored by this builder.
        return PerTsProp.withTimeSeq(timeSeqInfo)
                .marriageStatus(dy.getLong("marriagestatus.id"))
                .build();
    }

    protected Map<Long, TimeSeqBo<CmpEmp>> getLongTimeSeqBoMap(List<CmpEmp> cmpEmpList) {
        // The CmpEmp versions are grouped by bid, one group for each on-post record. For example,
        // bids 1, 1 and 2 give a TimeSeqBo with two versions under 1 and one version under 2.
        Map<Long, List<CmpEmp>> cmpEmpMap = cmpEmpList.stream().collect(Collectors.groupingBy(TimeSeqVersion::getBid));
        // 多个时间切片集合
        Map<Long, TimeSeqBo<CmpEmp>> cmpEmpMaps = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, List<CmpEmp>> entry : cmpEmpMap.entrySet()) {
            // 每个bo下的在岗信息集合
            List<CmpEmp> cmpEmps = entry.getValue();
            // 一个bo下的时间切片集合
            TimeSeqBo<CmpEmp> list = TimeSeqBo.ofMultiTimeSeq(cmpEmps);
            cmpEmpMaps.put(entry.getKey(), list);
        }
        return cmpEmpMaps;
    }

    /**
     * 获取时间切片历史记录
     *
     * @param startDate startDate
     * @param endDate endDate
     * @param dynamicObject 数据
     * @return 时间切片历史记录
     */
    protected TimeSeqHistory getTimeSeqHistory(Date startDate, Date endDate, DynamicObject dynamicObject) {
        // The history carries only the boid, version id and range. Callers that need a number must
        // set it themselves, as getEntityOneTimeSeqBo does.
        Long boId = dynamicObject.getLong("boid");
        Long vid = dynamicObject.getLong("id");
        TimeSeqHistory timeSeqHistory = new TimeSeqHistory();
        timeSeqHistory.setBoid(boId);
        timeSeqHistory.setVid(vid);
        timeSeqHistory.setBsed(startDate);
        timeSeqHistory.setBsled(endDate);
        return timeSeqHistory;
    }
}
