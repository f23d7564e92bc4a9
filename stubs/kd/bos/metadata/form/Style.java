// Stand-in for the platform class kd.bos.metadata.form.Style: the style of a control (border and padding).
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {

    private Border border;
    private Padding padding;

    public void setBorder(Border border) {
        this.border = border;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (border != null) {
            map.put("b", border.toMap());
        }
        if (padding != null) {
            map.put("p", padding.toMap());
        }
        return map;
    }
}
