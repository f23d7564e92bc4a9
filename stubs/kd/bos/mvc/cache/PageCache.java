// Stand-in for the platform class kd.bos.mvc.cache.PageCache: a page's string cache held in memory.
package kd.bos.mvc.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

/**
 * Values live only in this object, so two instances with the same page id share nothing. The
 * platform keys a page's cache by page id.
 */
public class PageCache implements IPageCache {

    private final String pageId;
    private final Map<String, String> values = new LinkedHashMap<>();

    public PageCache(String pageId) {
        this.pageId = pageId;
    }

    public String getPageId() {
        return pageId;
    }

    @Override
    public synchronized String get(String key) {
        return values.get(key);
    }

    @Override
    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public synchronized void remove(String key) {
        values.remove(key);
    }

    public synchronized Map<String, String> getAll() {
        return new LinkedHashMap<>(values);
    }
}
