// Stand-in for the platform class kd.bos.filter.FilterColumn: a column of a list filter: field, caption and default value(s).
package kd.bos.filter;

import kd.bos.dataentity.entity.LocaleString;

/**
 * The field name is fixed at construction, and calling setDefaultValues with no arguments stores
 * an empty array.
 */
public class FilterColumn {

    private final String fieldName;
    private LocaleString caption;
    private Object defaultValue;
    private Object[] defaultValues;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object... defaultValues) {
        this.defaultValues = defaultValues;
    }
}
