/*
 * Serializable id and number pair; the id is a primitive long, so an unset id reads 0 rather than
 * null, while number stays null.
 */
package kd.wtc.wtbs.common.model.evaluation;

import java.io.Serializable;

public class BaseDataVo implements Serializable {

    private long id;
    private String number;

    private static final long serialVersionUID = 1L;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
