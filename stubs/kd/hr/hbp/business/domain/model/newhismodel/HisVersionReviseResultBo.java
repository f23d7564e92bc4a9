// Stand-in for the platform class kd.hr.hbp.business.domain.model.newhismodel.HisVersionReviseResultBo: the version rows a revision corrected.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionReviseResultBo {

    private final List<DynamicObject> revisedVersions = new ArrayList<>();

    public List<DynamicObject> getRevisedVersions() {
        return revisedVersions;
    }
}
