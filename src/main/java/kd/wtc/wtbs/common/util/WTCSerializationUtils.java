/*
 * Turns objects into text and back in two ways: Java serialization encoded as Base64, and JSON
 * through fastjson. A string from serializeToBase64 restores the object graph through
 * deSerializeFromBase64 when the classes are on the classpath. Stream errors are rethrown
 * unchecked as WTCException.
 */
package kd.wtc.wtbs.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.wtc.wtbs.common.lang.WTCException;

/**
 * 序列化：Java 序列化转 Base64，以及 JSON。
 */
public final class WTCSerializationUtils {

    private WTCSerializationUtils() {
    }

    public static String serializeToBase64(Object obj) {
        // Null maps to null, and deSerializeFromBase64 maps null or empty back to null, so null
        // survives the round trip.
        if (obj == null) {
            return null;
        }
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            oos.writeObject(obj);
            // The object stream is flushed before the byte buffer is read, so no buffered bytes
            // are left out.
            oos.flush();
            return Base64.getEncoder().encodeToString(bos.toByteArray());
        } catch (IOException e) {
            throw new WTCException(e);
        }
    }

    public static Object deSerializeFromBase64(String str) {
        if (str == null || str.isEmpty()) {
            return null;
        }
        // Malformed Base64 makes the decoder throw IllegalArgumentException, which is not wrapped
        // in WTCException.
        byte[] bytes = Base64.getDecoder().decode(str);
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // Returns Object, so callers cast to the type they expect. A ClassNotFoundException
            // for a class missing from the classpath is wrapped in WTCException.
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new WTCException(e);
        }
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }
}
