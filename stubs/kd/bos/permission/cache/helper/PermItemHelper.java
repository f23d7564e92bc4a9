// Stand-in for the platform class kd.bos.permission.cache.helper.PermItemHelper: name of a permission item, from store entity perm_permitem.
package kd.bos.permission.cache.helper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermItemHelper {

    public static String getPermItemNameById(String permItemId) {
        DynamicObjectCollection rows = QueryServiceHelper.query("perm_permitem", "id,name",
                new QFilter[]{new QFilter("id", "=", permItemId)});
        if (rows != null && !rows.isEmpty()) {
            String name = rows.get(0).getString("name");
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return permItemId;
    }
}
