// Stand-in for the platform class kd.bos.entity.EntryType: the row type of an entry (a child collection) of an entity.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {

    public EntryType(String name) {
        super(name);
    }
}
