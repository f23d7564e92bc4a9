package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

/**
 * Holds the attendance person for the authorization model.
 */
public class AttPerson implements Serializable {

    /**
     * Besides this boid, the person carries a number, a name, a gender as a long with a separate
     * display name, a headsculpture string, labor relation status and type references, and an
     * agreed location. The class stores these as given, with no checks or derived values.
     */
    private long boid;
    private String number;
    private String name;
    /**
     * gender is a primitive long read as 0 until set. It is stored apart from genderName, and
     * nothing here keeps the two consistent.
     */
    private long gender;
    private String genderName;
    private String headsculpture;
    private AttFileAuthBase laborRelStatus;
    private AttFileAuthBase laborRelType;
    /**
     * Typed as AgreedLocation, which identifies itself by id rather than boid, unlike the
     * AttFileAuthBase references above it.
     */
    private AgreedLocation agreedLocation;

    private static final long serialVersionUID = 1L;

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

    public long getGender() {
        return gender;
    }

    public void setGender(long gender) {
        this.gender = gender;
    }

    public String getGenderName() {
        return genderName;
    }

    public void setGenderName(String genderName) {
        this.genderName = genderName;
    }

    public String getHeadsculpture() {
        return headsculpture;
    }

    public void setHeadsculpture(String headsculpture) {
        this.headsculpture = headsculpture;
    }

    public AttFileAuthBase getLaborRelStatus() {
        return laborRelStatus;
    }

    public void setLaborRelStatus(AttFileAuthBase laborRelStatus) {
        this.laborRelStatus = laborRelStatus;
    }

    public AttFileAuthBase getLaborRelType() {
        return laborRelType;
    }

    public void setLaborRelType(AttFileAuthBase laborRelType) {
        this.laborRelType = laborRelType;
    }

    public AgreedLocation getAgreedLocation() {
        return agreedLocation;
    }

    public void setAgreedLocation(AgreedLocation agreedLocation) {
        this.agreedLocation = agreedLocation;
    }
}
