/*
 * Adds the keys "qttype" and "dyqttype" to those inherited from WTCTaskConstant.
 */
package kd.wtc.wtbs.business.task.common;

/**
 * <p>
 * 不定时计算任务实体常量
 * </p >
 */
public interface WTCQTCalTaskConstant extends WTCTaskConstant {
    String FILE_QT_TYPE = "qttype";
    String FILE_DY_QT_TYPE="dyqttype";
}
