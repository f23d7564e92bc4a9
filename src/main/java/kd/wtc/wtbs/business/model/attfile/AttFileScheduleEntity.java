/*
 * Pairs an entity of any type with an id and a start and end LocalDate. with() starts a Builder on
 * an empty instance, the chained calls fill each field, and build() hands the instance out. After
 * that, the class has no setter left to change it.
 */
package kd.wtc.wtbs.business.model.attfile;

import java.time.LocalDate;

/**
 * 考勤档案排班实体
 */
public class AttFileScheduleEntity<T> {

    // 对应考勤档案排班实体bid，即班次明细实体的id
    private long id;

    // 开始时间
    private LocalDate startDate;
    // 结束时间
    private LocalDate endDate;

    // 实体对象
    private T entity;


    public T getEntity() {
        return entity;
    }

    /**
     * id is a primitive long, so it reads 0 if the Builder never set it, while the dates and the
     * entity read null.
     */
    public long getId() {
        return id;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public static <V> Builder<V> with(){
        return new Builder<V>(new AttFileScheduleEntity<V>());
    }

    public static class Builder<V> {

        private AttFileScheduleEntity<V> attFileScheduleEntity;

        protected Builder(AttFileScheduleEntity<V> attFileScheduleEntity) {
            this.attFileScheduleEntity = attFileScheduleEntity;
        }

        public  Builder<V> id(long id) {
            attFileScheduleEntity.id = id;
            return this;
        }

        /**
         * Nothing compares startDate with endDate, so a range that ends before it starts is
         * accepted.
         */
        public  Builder<V> startDate(LocalDate startDate) {
            attFileScheduleEntity.startDate = startDate;
            return this;
        }

        public  Builder<V> endDate(LocalDate endDate) {
            attFileScheduleEntity.endDate = endDate;
            return this;
        }

        public  Builder<V> entity(V entity) {
            attFileScheduleEntity.entity = entity;
            return this;
        }

        public AttFileScheduleEntity<V> build() {
            //用临时变量记录当前的值
            AttFileScheduleEntity<V> tmp = this.attFileScheduleEntity;
            //置空，避免再次使用该builder对象
            this.attFileScheduleEntity = null;
            return tmp;
        }


    }
}
