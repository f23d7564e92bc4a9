// Stand-in for the platform class kd.bos.orm.ORM: hands out ids for new records of an entity.
package kd.bos.orm;

import kd.bos.id.ID;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return ID.genLongId();
    }

    public long[] genLongIds(String entity, int count) {
        return ID.genLongIds(count);
    }
}
