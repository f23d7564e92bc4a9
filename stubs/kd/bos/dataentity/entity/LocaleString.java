// Stand-in for the platform class kd.bos.dataentity.entity.LocaleString: a map language tag -> text, zh_CN by default.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public static final String ZH_CN = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(Map<String, ?> map) {
        LocaleString result = new LocaleString();
        if (map != null) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return result;
    }

    public void setLocaleValue(String value) {
        put(ZH_CN, value);
    }

    @Override
    public String getLocaleValue() {
        // Always reads the zh_CN text, whatever the session language, whereas the platform class
        // returns the text for the current user's language.
        String value = get(ZH_CN);
        if (value == null && !isEmpty()) {
            value = values().iterator().next();
        }
        return value;
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get(ZH_CN);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
