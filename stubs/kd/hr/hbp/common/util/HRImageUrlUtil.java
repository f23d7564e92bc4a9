// Stand-in for the platform class kd.hr.hbp.common.util.HRImageUrlUtil: turns a stored image path into a full URL.
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {

    private static final String IMAGE_BASE_URL = "/attachment/download.do?path=";

    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return IMAGE_BASE_URL + (path.startsWith("/") ? path : "/" + path);
    }
}
