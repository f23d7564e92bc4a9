/*
 * Serializable holder of person attributes that are not split into time slices: name, service
 * start date, birth and marriage dates, age, and Long values for folk, gender and nationality.
 * Every field stays null until set.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;

/**
 * 人员非时间切片属性
 */
public class PerNonTsProp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private Date beginServiceDate;
    /**
     * folk, gender and nationality are held as Long values and are not resolved to names here.
     */
    private Long folk;
    private Long gender;
    private Long nationality;
    /**
     * age is stored as set and not derived from birthDay, so the two can disagree if only one of
     * them is updated.
     */
    private Integer age;
    private Date birthDay;
    /**
     * The Date fields are mutable java.util.Date objects, and the getters return the held object,
     * not a copy.
     */
    private Date marryDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getBeginServiceDate() {
        return beginServiceDate;
    }

    public void setBeginServiceDate(Date beginServiceDate) {
        this.beginServiceDate = beginServiceDate;
    }

    public Long getFolk() {
        return folk;
    }

    public void setFolk(Long folk) {
        this.folk = folk;
    }

    public Long getGender() {
        return gender;
    }

    public void setGender(Long gender) {
        this.gender = gender;
    }

    public Long getNationality() {
        return nationality;
    }

    public void setNationality(Long nationality) {
        this.nationality = nationality;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public Date getMarryDate() {
        return marryDate;
    }

    public void setMarryDate(Date marryDate) {
        this.marryDate = marryDate;
    }
}
