/*
 * Reads string entries from a form view's page cache and turns them into typed objects with
 * fastjson, except when the target type is String.
 */
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;

/**
 * 页面缓存的类型化读取：缓存里存的是字符串（JSON），按类型解析。
 */
public class WTCPageCache {

    private final IFormView view;

    public WTCPageCache(IFormView view) {
        this.view = view;
    }

    public <T> T get(String key, Class<T> clazz) {
        String value = view.getPageCache().get(key);
        // Null or empty entries return null without any parse attempt.
        if (value == null || value.isEmpty()) {
            return null;
        }
        // Text is returned as it is, because plain cached text need not be JSON.
        if (clazz == String.class) {
            return clazz.cast(value);
        }
        return JSON.parseObject(value, clazz);
    }
}
