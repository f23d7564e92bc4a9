// Stand-in for the platform class kd.bos.dataentity.serialization.DynamicObjectSerializationBinder: how DcJsonSerializer writes objects of a type.
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Only holds the type and two flags; nothing in this stub reads the flags, so they change no
 * output.
 */
public class DynamicObjectSerializationBinder {

    private final DynamicObjectType type;

    private boolean onlyDbProperty;

    private boolean serializeDefaultValue;

    public DynamicObjectSerializationBinder(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getType() {
        return type;
    }

    public void setOnlyDbProperty(boolean onlyDbProperty) {
        this.onlyDbProperty = onlyDbProperty;
    }

    public void setSerializeDefaultValue(boolean serializeDefaultValue) {
        this.serializeDefaultValue = serializeDefaultValue;
    }
}
