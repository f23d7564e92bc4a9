/*
 * Pages the attendance files of a given list of persons for a mobile person picker. Each page of
 * records is flattened into string maps, and each map then gets its person's head picture from the
 * person base data. The result page keeps the caller's page size and start but takes its totals
 * from the file query.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.model.attendperson.HRPIEntityPropertyConst;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 人员查询帮助类
 */
public class MobilePersonInfoHelper {


    public static Page<Map<String,String>> getPersonInfo(List<Long> personId, int pageStart,int pageSize) {

        // The list must not be null; an empty one yields an empty page without querying.
        if (personId.size() == 0) {
            List<Map<String, String>> perSonInfoList = new ArrayList<>(0);
            return new Page<>(pageSize, pageStart, perSonInfoList);
        }
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(Boolean.TRUE);
        //不筛选数据状态
        attFileQueryParam.setAttStatus(null);
        //不筛选离职状态
        Set<Long> delPersons = new HashSet<>(1);
        delPersons.add(0L);
        attFileQueryParam.setAttPersonDelSetIds(delPersons);
        // The ids are copied into a set, so duplicates in the argument collapse into one.
        attFileQueryParam.setPersonSetIds(new HashSet<>(personId));
        // Every field read by getFileF7Result must appear here, including attperson.name, number,
        // position.name and job.name.
        attFileQueryParam.setProperties("name,org,org.name,id,boid,adminorg,adminorg.name,attperson,attperson.name,attperson.number,attperson.id,position,position.name,job,job.name,number");

        //分页查询人员下的任职经历 F7
        Page<DynamicObject> dynamicObjectPage = AttFileQueryServiceImpl.getInstance().queryAttFileF7(attFileQueryParam, pageStart, pageSize);
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.addAll(dynamicObjectPage.getListRecords());
        List<Map<String, String>> fileF7List = getFileF7Result(dynamicObjectCollection);
        List<Map<String, String>> perSonInfoList=getHeadInfoByAttFileDys(fileF7List);
        // Records hold at most the page's rows, while the totals below describe the whole query
        // result.
        Page<Map<String, String>> personInfo = new Page<>(pageSize, pageStart, perSonInfoList);
        personInfo.setTotalPage(dynamicObjectPage.getTotalPage());
        personInfo.setTotalRecord(dynamicObjectPage.getTotalRecord());
        return personInfo;
    }


    /**
     * @param dynamicObjectCollection
     * @return
     */
    public static List<Map<String, String>> getFileF7Result(DynamicObjectCollection dynamicObjectCollection) {
        // Flattens each record into a string map; a null input gives an immutable empty list. The
        // file number goes under attfile.number, and the picture key starts empty for
        // getHeadInfoByAttFileDys to fill.
        if (dynamicObjectCollection == null) {
            return Collections.emptyList();
        }
        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(dynamicObjectCollection.size());
        if (!dynamicObjectCollection.isEmpty()) {
            Map<String, String> resultMap;
            for (DynamicObject fileF7 : dynamicObjectCollection) {
                resultMap = Maps.newHashMapWithExpectedSize(16);
                resultMap.put("attperson.id", fileF7.getString("attperson.id"));
                resultMap.put("attperson.name", fileF7.getString("attperson.name"));
                resultMap.put("attperson.number", fileF7.getString("attperson.number"));
                resultMap.put("attfile.number", fileF7.getString("number"));

                resultMap.put("attperson.headsculpture", "");
                resultMap.put("id", fileF7.getString("id"));
                resultMap.put("boid", fileF7.getString("boid"));
                resultMap.put("org.name", fileF7.getString("org.name"));
                resultMap.put("adminorg.name", fileF7.getString("adminorg.name"));
                resultMap.put("position.name", fileF7.getString("position.name"));
                resultMap.put("job.name", fileF7.getString("job.name"));
                result.add(resultMap);
            }

        }
        return result;
    }

    /**
     * Updates the given maps in place and returns the same list; every map needs a numeric
     * attperson.id, or Long.parseLong throws.
     */
    public static List<Map<String, String>> getHeadInfoByAttFileDys(List<Map<String, String>> attFileDys) {

        //获取这些人员的头像 根据人员查询
        List<Long> personIdList = attFileDys.stream()
                .mapToLong(dy -> Long.parseLong(dy.get("attperson.id"))).boxed()
                .collect(Collectors.toList());
        List<DynamicObject> personBaseInfo = HRPIMServiceImpl.getInstance().listFieldsFilterInfoBatch(
                "id",
                personIdList,
                StringUtils.join(Arrays.asList(HRPIEntityPropertyConst.PERSON_SELECT_FIELDS), ","),
                null,
                "hrpi_person");
        // Keys are string ids, matching the attperson.id strings in the maps.
        Map<String, String> personIdAndPic = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dy : personBaseInfo) {
            personIdAndPic.put(dy.getString("id"), dy.getString("headsculpture"));
        }
        for (Map<String, String> attFileDy : attFileDys) {
            // A person missing from the base data query gets null here, replacing the empty
            // placeholder; for example, if ids 1 and 2 are asked for and only 1 comes back, person
            // 2's picture becomes null.
            attFileDy.put("attperson.headsculpture", personIdAndPic.get(attFileDy.get("attperson.id")));
        }
        return attFileDys;
    }


}
