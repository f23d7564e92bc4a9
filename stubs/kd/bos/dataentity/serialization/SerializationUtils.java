// Stand-in for the platform class kd.bos.dataentity.serialization.SerializationUtils: JSON text to and from objects (fastjson); a data object is written as its property values.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.ObjectSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Writes a data object as its value map alone, through a fastjson config registered once; parsing
 * is plain fastjson.
 */
public class SerializationUtils {

    private static final SerializeConfig CONFIG = new SerializeConfig();

    static {
        ObjectSerializer dynamicObjectSerializer = (serializer, object, fieldName, fieldType, features) ->
                serializer.write(((DynamicObject) object).getValueMap());
        CONFIG.put(DynamicObject.class, dynamicObjectSerializer);
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object, CONFIG, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type);
    }
}
