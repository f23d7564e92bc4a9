/*
 * Serializable holder of a person's basic record: the Long values id, bid and personIndexId, a
 * headSculpture string, name, number and an hrCreate flag.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;

/**
 * 人员基本信息
 */
public class Person implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * id, bid and personIndexId are independent fields, and setting one never changes another.
     */
    private Long bid;
    private Long personIndexId;
    private String headSculpture;
    private String name;
    private String number;
    /**
     * hrCreate is a boxed Boolean with three states (true, false, or null when unset), so test it
     * with Boolean.TRUE.equals instead of unboxing.
     */
    private Boolean hrCreate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getPersonIndexId() {
        return personIndexId;
    }

    public void setPersonIndexId(Long personIndexId) {
        this.personIndexId = personIndexId;
    }

    public String getHeadSculpture() {
        return headSculpture;
    }

    public void setHeadSculpture(String headSculpture) {
        this.headSculpture = headSculpture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Boolean getHrCreate() {
        return hrCreate;
    }

    public void setHrCreate(Boolean hrCreate) {
        this.hrCreate = hrCreate;
    }
}
