// Stand-in for the platform class kd.bos.entity.param.AppParam: the app (and org) whose app parameters are read.
package kd.bos.entity.param;

public class AppParam {

    private String appId;
    private long orgId;

    public AppParam(String appId, long orgId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public long getOrgId() {
        return orgId;
    }
}
