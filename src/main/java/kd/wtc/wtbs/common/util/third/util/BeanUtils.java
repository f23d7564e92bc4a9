/*
 * Copies JavaBean properties from orig to dest by reflection. Both classes are inspected up to
 * Object. For each writable dest property, a readable orig property of the same name is copied
 * when its type, with primitives mapped to their wrappers, is assignable to the dest type.
 * Properties that fail any check are skipped without notice, while exceptions from a getter or
 * setter reach the caller.
 */
package kd.wtc.wtbs.common.util.third.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Bean 属性复制（commons-beanutils 风格，参数为目标、来源）：同名且类型可赋值的可读写属性逐个复制。
 */
public final class BeanUtils {

    /**
     * Primitive-to-wrapper table, so that int and Integer properties can be copied into each
     * other.
     */
    private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<>();

    static {
        WRAPPERS.put(boolean.class, Boolean.class);
        WRAPPERS.put(byte.class, Byte.class);
        WRAPPERS.put(char.class, Character.class);
        WRAPPERS.put(short.class, Short.class);
        WRAPPERS.put(int.class, Integer.class);
        WRAPPERS.put(long.class, Long.class);
        WRAPPERS.put(float.class, Float.class);
        WRAPPERS.put(double.class, Double.class);
    }

    private BeanUtils() {
    }

    public static void copyProperties(Object dest, Object orig)
            throws IllegalAccessException, InvocationTargetException {
        if (dest == null || orig == null) {
            throw new IllegalArgumentException("No bean specified");
        }
        Map<String, PropertyDescriptor> origProps = properties(orig.getClass());
        for (PropertyDescriptor destProp : properties(dest.getClass()).values()) {
            Method setter = destProp.getWriteMethod();
            PropertyDescriptor origProp = origProps.get(destProp.getName());
            // A dest property with no setter, or an orig property with no getter, is skipped.
            if (setter == null || origProp == null || origProp.getReadMethod() == null) {
                continue;
            }
            Class<?> destType = wrap(destProp.getPropertyType());
            Class<?> origType = wrap(origProp.getPropertyType());
            // For example, orig int into dest Integer passes because both become Integer. Orig
            // Integer into dest long fails because Integer is not assignable to Long.
            if (destType == null || origType == null || !destType.isAssignableFrom(origType)) {
                continue;
            }
            Object value = origProp.getReadMethod().invoke(orig);
            // A null wrapper value cannot be passed to a primitive setter, so dest keeps its
            // current value.
            if (value == null && destProp.getPropertyType().isPrimitive()) {
                continue;
            }
            setter.invoke(dest, value);
        }
    }

    private static Map<String, PropertyDescriptor> properties(Class<?> clazz) {
        Map<String, PropertyDescriptor> result = new HashMap<>();
        try {
            // Stopping at Object leaves out getClass, so no class property is ever seen.
            BeanInfo beanInfo = Introspector.getBeanInfo(clazz, Object.class);
            for (PropertyDescriptor pd : beanInfo.getPropertyDescriptors()) {
                result.put(pd.getName(), pd);
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    private static Class<?> wrap(Class<?> type) {
        if (type == null) {
            return null;
        }
        return type.isPrimitive() ? WRAPPERS.get(type) : type;
    }
}
