/*
 * Returns the localised error texts for a failed grayscale switch-on and switch-off, loading them
 * from the wtc-wtbs-common resources on each call.
 */
package kd.wtc.wtbs.common.i18n;

import kd.bos.dataentity.resource.ResManager;

/**
 * 灰度发布的多语言提示。
 */
public final class GrayScaleKDStringHelper {

    private GrayScaleKDStringHelper() {
    }

    public static String openErr() {
        return ResManager.loadKDString("灰度功能开启失败。", "GrayScaleKDStringHelper_0", "wtc-wtbs-common");
    }

    public static String closeErr() {
        return ResManager.loadKDString("灰度功能关闭失败。", "GrayScaleKDStringHelper_1", "wtc-wtbs-common");
    }
}
