// Stand-in for the platform class kd.bos.entity.PermissionControlType: how an entity checks permissions (its dimension type and the apps it is published to).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class PermissionControlType {

    private String dimension;
    private List<String> publishApps = new ArrayList<>();

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public List<String> getPublishApps() {
        return publishApps;
    }

    public void setPublishApps(List<String> publishApps) {
        this.publishApps = publishApps;
    }
}
