// Stand-in for the platform class kd.bos.dataentity.metadata.IMetadata: anything of the metadata that has a name.
package kd.bos.dataentity.metadata;

public interface IMetadata {

    String getName();
}
