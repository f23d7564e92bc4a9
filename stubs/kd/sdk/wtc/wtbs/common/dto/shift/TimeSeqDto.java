// Stand-in for the platform class kd.sdk.wtc.wtbs.common.dto.shift.TimeSeqDto: one time sequence of a take-card rule, handed to plugins.
package kd.sdk.wtc.wtbs.common.dto.shift;

public class TimeSeqDto {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
