// Stand-in for the platform class kd.bos.entity.QueryEntityType: a query entity that reads another stored entity.
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {

    private String entityName;

    public QueryEntityType(String name, String entityName) {
        super(name);
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
