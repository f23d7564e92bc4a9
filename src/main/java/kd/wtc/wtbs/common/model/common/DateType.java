/*
 * Date type record whose fields are written only by the constructors, since no setter exists. It
 * is serializable with a fixed serialVersionUID of 1.
 */
package kd.wtc.wtbs.common.model.common;

import java.io.Serializable;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.wtc.wtbs.common.enums.DateAttribute;

public class DateType implements Serializable {

    private Long id;
    private String number;
    private String name;
    private String chineseName;
    private DateAttribute dateAttribute;
    private OrmLocaleValue nameLocale;

    private static final long serialVersionUID = 1L;

    public DateType(Long id, String number, String name, DateAttribute dateAttribute) {
        // Leaves chineseName and nameLocale null, so code reading either one must handle null.
        this(id, number, name, null, dateAttribute, null);
    }

    public DateType(Long id, String number, String name, String chineseName, DateAttribute dateAttribute, OrmLocaleValue nameLocale) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.chineseName = chineseName;
        this.dateAttribute = dateAttribute;
        this.nameLocale = nameLocale;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getChineseName() {
        return chineseName;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public OrmLocaleValue getNameLocale() {
        return nameLocale;
    }
}
