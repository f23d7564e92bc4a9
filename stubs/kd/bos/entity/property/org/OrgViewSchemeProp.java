// Stand-in for the platform class kd.bos.entity.property.org.OrgViewSchemeProp: the organisation view scheme of an org field.
package kd.bos.entity.property.org;

public class OrgViewSchemeProp {

    private String number;

    public OrgViewSchemeProp(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
