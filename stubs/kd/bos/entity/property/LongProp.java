// Stand-in for the platform class kd.bos.entity.property.LongProp: a long field (ids).
package kd.bos.entity.property;

public class LongProp extends FieldProp {

    public LongProp(String name) {
        super(name, Long.class);
    }
}
