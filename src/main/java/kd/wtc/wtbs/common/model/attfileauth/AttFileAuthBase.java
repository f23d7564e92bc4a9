/*
 * Serves as the shared boid, number and name reference for most of the reference fields in
 * AttFile, Assign and AttPerson, and is the base of AttTagBase and CmpEmp. It can nest a further
 * reference of the same type as its manage scope.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class AttFileAuthBase implements Serializable {

    private long boid;
    private String number;
    private String name;
    /**
     * Holds another instance of this same type, so a reference can carry its scope as a nested
     * boid, number and name.
     */
    private AttFileAuthBase manageScope;

    private static final long serialVersionUID = 1L;

    /**
     * An alternate setter spelled setBoId. It writes the same boid field as setBoid, so a value
     * supplied under either property name ends up in one place.
     */
    public void setBoId(long boId) {
        this.boid = boId;
    }

    public long getBoid() {
        return boid;
    }

    public void setBoid(long boid) {
        this.boid = boid;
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

    public AttFileAuthBase getManageScope() {
        return manageScope;
    }

    public void setManageScope(AttFileAuthBase manageScope) {
        this.manageScope = manageScope;
    }
}
