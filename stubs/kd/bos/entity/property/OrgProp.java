// Stand-in for the platform class kd.bos.entity.property.OrgProp: a base-data field referring to an organisation.
package kd.bos.entity.property;

import kd.bos.entity.property.org.OrgViewSchemeProp;

public class OrgProp extends BasedataProp {

    private String orgFunc;

    private OrgViewSchemeProp orgViewScheme;

    public OrgProp(String name, String baseEntityId, String orgFunc, OrgViewSchemeProp orgViewScheme) {
        super(name, baseEntityId);
        this.orgFunc = orgFunc;
        this.orgViewScheme = orgViewScheme;
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    public OrgViewSchemeProp getOrgViewScheme() {
        return orgViewScheme;
    }
}
