package kd.wtc.wtbs.business.task.upgrade;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 升级处理接口
 *
 */
public interface UpgradeTask {

    Log LOGGER = LogFactory.getLog(UpgradeTask.class);

    /**
     * upgrade实现唯一标记
     *
     * @return uniqueTag
     */
    String uniqueTag();

    /**
     * 执行单条升级处理
     *
     * @return 升级结果 true-成功；false-失败
     */
    boolean upgrade();


}
