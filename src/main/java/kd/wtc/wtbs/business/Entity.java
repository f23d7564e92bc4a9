/*
 * Base value type that carries a numeric id and a number string and compares instances by exact
 * class plus both fields. Subclasses are built through the nested self-typed Builder: its setters
 * chain via self(), and build() runs check() and then building(). The protected Entity(Builder)
 * constructor also calls check(), so validation runs a second time whenever building() passes the
 * builder to that constructor.
 */
package kd.wtc.wtbs.business;

import java.io.Serializable;
import java.util.Objects;

/**
 * 通用实体
 */
public class Entity implements IEntity, Serializable {

    private static final long serialVersionUID = 5083848422735697117L;

    @Deprecated
    protected long id;
    @Deprecated
    protected String number;

    @Deprecated
    protected Entity() {}

    public Entity(long id, String number) {
        this.id = id;
        this.number = number;
    }

    protected Entity(Builder<?, ?> builder) {
        builder.check();

        this.id = builder.id;
        this.number = builder.number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // a plain Entity with the same id and number, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Entity entity = (Entity) o;
        return this.id == entity.id && Objects.equals(this.number, entity.number);
    }

    @Override
    public int hashCode() {
        // This uses the same two fields as equals, so equal entities hash alike; a null number is
        // accepted by both.
        return Objects.hash(this.id, this.number);
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public String getNumber() {
        return this.number;
    }

    /**
     * B is the concrete builder type, so id() and number() return it through self() and a chain
     * can continue with the subclass's own setters.
     */
    public abstract static class Builder<E extends IEntity, B extends Builder<E, B>> {

        @Deprecated
        protected long id;
        @Deprecated
        protected String number;

        protected Builder() {}

        protected Builder(long id, String number) {
            this.id = id;
            this.number = number;
        }

        public B id(long id) {
            this.id = id;
            return self();
        }

        public B number(String number) {
            this.number = number;
            return self();
        }

        public long getId() {
            return id;
        }

        public String getNumber() {
            return number;
        }

        protected abstract B self();

        /**
         * By default any state is accepted; subclasses override this to throw before an entity is
         * built.
         */
        protected void check() {}

        /**
         * building() is reached only if check() returns without throwing.
         */
        public E build() {
            check();
            return building();
        }

        /**
         * 构建实体
         *
         * <p>
         * 注意：子类实现：不需要再重复做对象的公共属性赋值
         * </p>
         */
        protected abstract E building();

    }
}
