// Stand-in for the platform class kd.bos.metadata.form.control.LabelAp: the metadata of a label control, turned into the map a view's updateControlMetadata takes.
package kd.bos.metadata.form.control;

import java.util.HashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Style;

public class LabelAp {

    private String key;
    private LocaleString name;
    private String foreColor;
    private int fontSize;
    private Style style;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public HashMap<String, Object> createControl() {
        HashMap<String, Object> control = new HashMap<>();
        control.put("id", key);
        if (name != null) {
            control.put("text", name.getLocaleValue());
        }
        if (foreColor != null) {
            control.put("fc", foreColor);
        }
        if (fontSize > 0) {
            control.put("fs", fontSize);
        }
        if (style != null) {
            control.put("s", style.toMap());
        }
        return control;
    }
}
