// Stand-in for the platform class kd.bos.entity.AppInfo: an app of the platform (id and number).
package kd.bos.entity;

public class AppInfo {

    private String id;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
