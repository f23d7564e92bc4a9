/*
 * Holds an id, number and name for the agreedLocation field of AttPerson, read and written through
 * plain getters and setters.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class AgreedLocation implements Serializable {

    private long id;
    private String number;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
