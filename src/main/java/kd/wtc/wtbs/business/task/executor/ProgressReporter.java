package kd.wtc.wtbs.business.task.executor;

import java.util.Map;

/**
 * 汇报进度
 * 该类中没有reportError接口
 *
 */
public interface ProgressReporter {

    /**
     * 已经上报的进度
     * 不到100表示任务在执行
     */
    int getReportedProgress();


    /**
     * 上报自定义数据
     */
    void reportCustomData(Map<String,Object> customData);

    /**
     * 上报所有数据
     */
    void reportProgress(int percent, String message, Map<String,Object> customData);



    /**
     *  上报进度
     */
    void reportProgress(int percent);


}
