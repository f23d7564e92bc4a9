package kd.wtc.wtbs.business;

/**
 * 通用实体定义
 */
public interface IEntity {

    /**
     * 获取主键ID
     */
    long getId();

    /**
     * 获取编码
     */
    String getNumber();

}
