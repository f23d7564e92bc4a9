// Stand-in for the platform class kd.bos.dataentity.serialization.DataEntitySerializer: writes an object (an operation result ...) as JSON text.
package kd.bos.dataentity.serialization;

public class DataEntitySerializer {

    public static String serializerToString(Object object, DataEntitySerializerOption option) {
        return SerializationUtils.toJsonString(object);
    }
}
