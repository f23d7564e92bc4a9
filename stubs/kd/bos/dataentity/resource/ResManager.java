// Stand-in for the platform class kd.bos.dataentity.resource.ResManager: returns the default text, {0},{1}... (or %s) filled from the args.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {

    public static String loadKDString(String description, String resourceId, String project, Object... args) {
        return format(description, args);
    }

    public static String loadResFormat(String template, String resourceId, String project, Object... args) {
        return format(template, args);
    }

    public static LocaleString getLocaleString(String description, String resourceId, String project) {
        return new LocaleString(description);
    }

    private static String format(String text, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        // texts written with %s placeholders are formatted the String.format way
        if (result.equals(text) && text.contains("%")) {
            try {
                return String.format(text, args);
            } catch (java.util.IllegalFormatException e) {
                return text;
            }
        }
        return result;
    }
}
