/*
 * Loads date types from the wtbd_datetype entity by id and turns each row into a DateType keyed by
 * its id. A single shared instance is exposed through getInstance, and the query helper is static,
 * so every caller uses the same helper.
 */
package kd.wtc.wtbs.business.web.datetype;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 日期类型服务
 *
 */
public class DateTypeService {

    private static final Log LOG = LogFactory.getLog(DateTypeService.class);

    private static final HRBaseServiceHelper DATE_TYPE_HELPER = new HRBaseServiceHelper("wtbd_datetype");


    private static final DateTypeService INS = new DateTypeService();

    public static DateTypeService getInstance() {
        return INS;
    }

    private DateTypeService() {

    }

    /**
     * 根据id获得指定日期类型的集合
     */
    public Map<Long, DateType> getDateTypeMapByIds(Collection<Long> dateTypeIds) {
        QFilter qFilter = new QFilter("id", "in", dateTypeIds);
        DynamicObject[] dateTypeDys = DATE_TYPE_HELPER.query("id,number,name,dateproperty",qFilter.toArray());
        // Sized to the requested ids. Ids with no matching row are simply absent from the map, and
        // duplicate ids collapse into one key.
        Map<Long, DateType> dateTypeMap = Maps.newHashMapWithExpectedSize(dateTypeIds.size());
        for (DynamicObject dateTypeDy : dateTypeDys) {
            // The date attribute is resolved from the dateproperty id, which is why the query
            // selects that field.
            DateType dateType = new DateType(dateTypeDy.getLong("id"), dateTypeDy.getString("number"),
                    dateTypeDy.getString("name"), DateAttribute.fromById(dateTypeDy.getLong("dateproperty.id")));
            dateTypeMap.put(dateType.getId(), dateType);
        }
        return dateTypeMap;
    }
}
