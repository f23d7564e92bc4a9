// Stand-in for the platform class kd.sdk.wtc.wtbs.common.dto.shift.BaseDataDto: a base-data reference (id, number, name) handed to plugins.
package kd.sdk.wtc.wtbs.common.dto.shift;

public class BaseDataDto {

    private Long id;
    private String number;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
