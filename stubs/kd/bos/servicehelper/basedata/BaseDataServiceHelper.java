// Stand-in for the platform class kd.bos.servicehelper.basedata.BaseDataServiceHelper: base data visible to an organisation: the rows created in it (createorg) or assigned to it (useorg), and the rows with neither (shared by all).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    // an empty createorg / useorg reads as 0, so rows saved without an org stay visible to every org
    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        QFilter shared = new QFilter("createorg.id", "=", 0L).and(new QFilter("useorg.id", "=", 0L));
        return new QFilter("createorg.id", "=", orgId).or(new QFilter("useorg.id", "=", orgId)).or(shared);
    }
}
