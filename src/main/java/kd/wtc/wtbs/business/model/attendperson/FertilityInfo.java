/*
 * Serializable holder of one fertility record: an id, a birthday, a children count and a
 * procreatMode value.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

/**
 * 生育信息
 */
public class FertilityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Date birthday;
    /**
     * childrenNumber is a boxed Integer, so an unset count reads as null, and unboxing it without
     * a check throws NullPointerException.
     */
    private Integer childrenNumber;
    private Long procreatMode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Integer getChildrenNumber() {
        return childrenNumber;
    }

    public void setChildrenNumber(Integer childrenNumber) {
        this.childrenNumber = childrenNumber;
    }

    public Long getProcreatMode() {
        return procreatMode;
    }

    public void setProcreatMode(Long procreatMode) {
        this.procreatMode = procreatMode;
    }
}
