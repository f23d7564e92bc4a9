/*
 * Maps a preset date type to its fixed id, held as a boxed Long.
 */
package kd.wtc.wtbs.common.enums.workschedule;

/**
 * 预置日期类型（wtbd_datetype）。id 为预置数据的id（为本模块自定）。
 */
public enum DateTypeEnum {

    REST_SPECIAL(100102L);

    private final Long id;

    DateTypeEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
