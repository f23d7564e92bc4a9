// Stand-in for the platform class kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData: the version rows a save wrote.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class VersionChangeRespData {

    private final List<DynamicObject> versions = new ArrayList<>();

    public List<DynamicObject> getVersions() {
        return versions;
    }
}
