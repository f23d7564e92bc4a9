package kd.wtc.wtbs.business.daterange;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.common.model.TimeInterval;

public interface IDateRangeService {

    /**
     * 按主数据ID，判断考勤日期是否在日期范围的定义内
     *
     * @param dateRangeId   日期范围主数据ID
     * @param sourcePage    业务场景,BusinessPageEnum
     * @param sourcePageKey 业务主数据ID/key，通过BusinessService获得值
     * @param date          待判断的日期
     * @return 返回日期是否在范围内
     */
    Boolean isSatisfyDateRange(Long dateRangeId, String sourcePage, String sourcePageKey, Long date);

    /**
     * 判断日期范围属性值集合中是否存在日期范围
     *
     * @param contents 日期范围属性值集合
     * @param fullName 对象标识全称
     */
    Boolean isContentDateRange(List<String> contents, String fullName);

    /**
     * 查询日期范围属性值对应的日期范围组合构成的表达式字符串
     *
     * @param sourcePage  业务场景,BusinessPageEnum
     * @param pKeyIdSet   日期范围主数据ID集合
     */
    Map<Long,String> queryDateRangeCondition(String sourcePage, Collection<Long> pKeyIdSet);

    /**
     * 按日期范围的属性值，判断考勤日期是否在日期范围的定义内
     *
     * @param dateRangeIdRaw 日期范围属性值
     * @param sourcePage     业务场景
     * @param date           待判断的日期
     * @return Boolean
     */
    Boolean isSatisfyDateRange(Long dateRangeIdRaw, String sourcePage, String date);

    Boolean isSatisfyDateRange(Long dateRangeIdRaw, String sourcePage, AccessDto accessDto);

    Boolean isSatisfyDateRange(Long dateRangeIdRaw, String sourcePage, Boolean isNewVersion, AccessDto accessDto);


    /**
     * 按指定考勤期间、指定考勤日期，判断日期是否在范围内
     */
    public Boolean isSatisfyDateRange(String sourcePage, TimeInterval timeInterval, String dateRangeIdRaw,
                                      Long orgId);

    /**
     * 根据场景判断日期范围是否适用
     */
    public Boolean isSatisfyDateRange(String sourcePage, TimeInterval timeInterval, String dateRangeIdRaw);
}
