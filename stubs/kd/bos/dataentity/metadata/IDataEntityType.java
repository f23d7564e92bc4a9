// Stand-in for the platform class kd.bos.dataentity.metadata.IDataEntityType: an entity type with its properties.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType extends IMetadata {

    DataEntityPropertyCollection getProperties();

    IDataEntityType getParent();
}
