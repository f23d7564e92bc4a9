// Stand-in for the platform class kd.bos.dataentity.metadata.IDataEntityProperty: one property of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {

    String getAlias();

    LocaleString getDisplayName();

    int getOrdinal();

    Class<?> getPropertyType();

    IDataEntityType getParent();
}
