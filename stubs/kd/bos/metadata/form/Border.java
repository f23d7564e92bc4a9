// Stand-in for the platform class kd.bos.metadata.form.Border: the border of a control, one value per side.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Border {

    private final Map<String, String> sides = new LinkedHashMap<>();

    public void setTop(String value) {
        sides.put("t", value);
    }

    public void setBottom(String value) {
        sides.put("b", value);
    }

    public void setLeft(String value) {
        sides.put("l", value);
    }

    public void setRight(String value) {
        sides.put("r", value);
    }

    public Map<String, String> toMap() {
        return new LinkedHashMap<>(sides);
    }
}
