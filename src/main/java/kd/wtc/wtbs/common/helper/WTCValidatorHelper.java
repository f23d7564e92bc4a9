/*
 * Walks the object's class chain by reflection and collects every field marked @NotNull whose
 * value is null. It then throws once, listing all of those field names.
 */
package kd.wtc.wtbs.common.helper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotNull;

import kd.wtc.wtbs.common.lang.WTCException;

/**
 * 校验对象上标了 @NotNull 的字段，有空值时抛出异常。
 */
public final class WTCValidatorHelper {

    private WTCValidatorHelper() {
    }

    public static void verify(Object obj) {
        if (obj == null) {
            throw new WTCException("object to verify could not be null");
        }
        List<String> nullFields = new ArrayList<>();
        // Covers inherited fields by climbing the superclasses up to, but not including, Object.
        for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (!field.isAnnotationPresent(NotNull.class)) {
                    continue;
                }
                // Needed to read private fields; without it, get would throw
                // IllegalAccessException.
                field.setAccessible(true);
                try {
                    if (field.get(obj) == null) {
                        nullFields.add(field.getName());
                    }
                } catch (IllegalAccessException e) {
                    throw new WTCException(e);
                }
            }
        }
        if (!nullFields.isEmpty()) {
            // Names appear in subclass-first order, for example "Foo fields could not be null: [a,
            // b]".
            throw new WTCException(obj.getClass().getSimpleName() + " fields could not be null: " + nullFields);
        }
    }
}
