/*
 * Reads and updates the date on which a new service-length calculation method takes effect,
 * through HRMP calls to IHRPIEmployeeService in hrpi. Both methods expect a map reply whose
 * "success" value must read as "true". The reader turns "data" into a LocalDate. Failures are
 * logged as warnings and swallowed: the reader returns null and the updater just returns.
 */
package kd.wtc.wtbs.business.quota;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @Description 新算法计算生效时间共享类
 * <p>
 */
public class NewCalEffectiveDateUtils {

    private static final Log log = LogFactory.getLog(NewCalEffectiveDateUtils.class);

    /**
     * 获取新算法计算服务生效日期
     */
    public static LocalDate algorithmSplitDate() {
        try {
            if (log.isDebugEnabled()) {
                log.debug("algorithmSplitDate begin");
            }
            Map< String, Object > res = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                    "queryServiceLenNewCalcMethodEffectiveDate");
            if (log.isDebugEnabled()) {
                log.debug("algorithmSplitDate success. res={}", res);
            }
            // A reply without "success" makes toString throw; the catch below turns that into
            // null.
            Object success = res.get("success");
            if (Boolean.parseBoolean(success.toString())) {
                Object data = res.get("data");
                if (data != null) {
                    if (data instanceof String) {
                        // An empty string means no date is set; other strings must match
                        // "yyyy-MM-dd HH:mm:ss", or parsing fails into the catch.
                        if (WTCStringUtils.isEmpty(data.toString()))
                            return null;
                        else
                            return WTCDateUtils.toLocalDate(WTCDateUtils.str2Date(data.toString(), "yyyy-MM-dd HH:mm:ss"));
                    } else if (data instanceof Date) {
                        return WTCDateUtils.toLocalDate((Date) data);
                    } else {
                        // Any data type other than String or Date is treated as no date.
                        return null;
                    }
                }
            } else {
                log.warn("algorithmSplitDate error. res={}", res);
                return null;
            }
        } catch (Exception exp) {
            log.warn("algorithmSplitDate error. exp=", exp);
            return null;
        }
        // Reached only when the call succeeded but "data" was null.
        return null;
    }

    /**
     * 更新人员服务期限的算法切换生效时间
     */
    public static void upateAlgorithmSplitDate(Date algorithmSplitDate) {
        try {
            if (log.isDebugEnabled()) {
                log.debug("upateAlgorithmSplitDate begin");
            }
            // A null date is only logged, and no remote call is made.
            if (null == algorithmSplitDate) {
                if (log.isInfoEnabled()) {
                    log.info("upateAlgorithmSplitDate param is null");
                }
                return;
            }
            // The date is passed through WTCDateUtils.getZeroDate before it is sent, so the
            // service receives that normalized value.
            algorithmSplitDate = WTCDateUtils.getZeroDate(algorithmSplitDate);

            Map<String, Object> res = (Map<String, Object>) WTCServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                    "updateServiceLenNewCalcMethodEffectiveDate", algorithmSplitDate);
            if (log.isDebugEnabled()) {
                log.debug("algorithmSplitDate success. res={}", res);
            }
            Object success = res.get("success");
            // A reported failure is only logged; the caller is never told the update did not take
            // effect.
            if (!Boolean.parseBoolean(success.toString())) {
                log.warn("algorithmSplitDate error. res={}", res);
            }
        } catch (Exception exp) {
            log.warn("algorithmSplitDate error. exp=", exp);
        }
    }

}
