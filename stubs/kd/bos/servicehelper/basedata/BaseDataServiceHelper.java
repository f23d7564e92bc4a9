// Stand-in for the platform class kd.bos.servicehelper.basedata.BaseDataServiceHelper: base data visible to an organisation; here all base data is shared with every organisation.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        return new QFilter("id", "!=", 0L);
    }
}
