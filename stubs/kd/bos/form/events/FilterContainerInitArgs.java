// Stand-in for the platform class kd.bos.form.events.FilterContainerInitArgs: the columns of a list's filter panel while it is set up (common and fast filters).
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {

    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private final List<FilterColumn> fastFilterColumns = new ArrayList<>();

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    public void addFilterColumn(FilterColumn column) {
        commonFilterColumns.add(column);
    }
}
