/*
 * Builds single-condition ORM query filters on attendance item fields: data type in a list, the
 * save flag, and item type in a list. Callers combine the returned QFilter objects themselves.
 */
package kd.wtc.wtbs.business.web.attitem;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 考勤项目过滤条件帮助类
 */
public class AttItemFilterHelper {

    // 数据类型过滤
    public static QFilter dataTypeFilter(List<String> dataTypes) {
        return new QFilter("datatype", "in", dataTypes);
    }

    // 保存标识过滤
    public static QFilter issaveQFilter(boolean issave) {
        return new QFilter("issave", "=", issave);
    }

    // 项目来源过滤
    public static QFilter itemtypeQFilter(String... itemtypes) {
        return new QFilter("itemtype", "in", itemtypes);
    }
}
