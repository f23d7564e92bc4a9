// Stand-in for the platform class kd.bos.entity.property.MulComboProp: a combo field holding several values.
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {

    public MulComboProp(String name) {
        super(name);
    }
}
