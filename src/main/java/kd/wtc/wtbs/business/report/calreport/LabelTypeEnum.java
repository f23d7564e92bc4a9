/*
 * Names the two label kinds of a calculation report, view and click, each with a short type code
 * and a multi-language description.
 */
package kd.wtc.wtbs.business.report.calreport;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 标签类型：值类型，引用类型
 *
 */
public enum LabelTypeEnum {

    VIEW("view",new MultiLangEnumBridge("值类型", "LabelTypeEnum_0", "wtc-wtbs-business")),
    CLICK("click",new MultiLangEnumBridge("引用类型", "LabelTypeEnum_1", "wtc-wtbs-business"));

    private final String type;
    private final MultiLangEnumBridge desc;

    LabelTypeEnum(String type, MultiLangEnumBridge desc) {
        this.type = type;
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    /**
     * Loads the text through the bridge on every call instead of caching a string.
     */
    public String getDesc() {
        return desc.loadKDString();
    }
}
