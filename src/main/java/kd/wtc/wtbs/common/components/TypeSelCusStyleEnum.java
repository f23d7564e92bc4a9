/*
 * Gives each mobile type-selector page kind an event string, equal to the lower-cased constant
 * name, read through getEvent.
 */
package kd.wtc.wtbs.common.components;

/**
 * 移动端类型选择控件的页面类型：出差、休假、补签、加班。事件名为本模块自定。
 */
public enum TypeSelCusStyleEnum {

    BUSITRIP("busitrip"),
    VAAPPLY("vaapply"),
    SUPSIGN("supsign"),
    OT("ot");

    private final String event;

    TypeSelCusStyleEnum(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
