// Stand-in for the platform class kd.bos.dataentity.entity.OrmLocaleValue: the multi-language value of a stored field.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }
}
