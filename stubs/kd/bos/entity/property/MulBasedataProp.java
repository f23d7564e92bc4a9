// Stand-in for the platform class kd.bos.entity.property.MulBasedataProp: a field referring to several objects of a base-data entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty implements IBasedataField {

    private String baseEntityId;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, DynamicObjectCollection.class);
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
