// Stand-in for the platform class kd.bos.entity.property.IBasedataField: a field that refers to a base-data entity.
package kd.bos.entity.property;

public interface IBasedataField {

    String getBaseEntityId();
}
