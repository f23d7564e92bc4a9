/*
 * Callback contract whose implementations run their work when a grayscale switch is turned on or
 * off.
 */
package kd.wtc.wtbs.common.grayscale;

/**
 * 灰度发布开关：打开与关闭时执行的动作。
 */
public interface GrayscalePublish {

    void onOpen();

    void onClose();
}
