// Stand-in for the platform class kd.bos.permission.model.CheckDimObjParam: one data object (id and its organisation) to check permission on.
package kd.bos.permission.model;

public class CheckDimObjParam {

    private long id;
    private long dimensionOrg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDimensionOrg() {
        return dimensionOrg;
    }

    public void setDimensionOrg(long dimensionOrg) {
        this.dimensionOrg = dimensionOrg;
    }
}
