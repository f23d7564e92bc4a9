/*
 * Groups the five parts of one attendance file's authorization data: the file, the person, the
 * assignment, the cmpEmp reference and the compute check record. Each part is a separate
 * serializable object set on its own, so any part the caller did not fill is null. AttFileAuth
 * extends this grouping with its own boid.
 */
package kd.wtc.wtbs.common.model.attfileauth;

import java.io.Serializable;

public class AttFileInfo implements Serializable {

    private AttFile attFile;
    private AttPerson attPerson;
    private Assign assign;
    private CmpEmp cmpEmp;
    private ComputeCheck computeCheck;

    private static final long serialVersionUID = 1L;

    public AttFile getAttFile() {
        return attFile;
    }

    public void setAttFile(AttFile attFile) {
        this.attFile = attFile;
    }

    public AttPerson getAttPerson() {
        return attPerson;
    }

    public void setAttPerson(AttPerson attPerson) {
        this.attPerson = attPerson;
    }

    public Assign getAssign() {
        return assign;
    }

    public void setAssign(Assign assign) {
        this.assign = assign;
    }

    public CmpEmp getCmpEmp() {
        return cmpEmp;
    }

    public void setCmpEmp(CmpEmp cmpEmp) {
        this.cmpEmp = cmpEmp;
    }

    public ComputeCheck getComputeCheck() {
        return computeCheck;
    }

    public void setComputeCheck(ComputeCheck computeCheck) {
        this.computeCheck = computeCheck;
    }
}
