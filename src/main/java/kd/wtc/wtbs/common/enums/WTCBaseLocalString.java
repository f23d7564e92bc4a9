/*
 * Each constant wraps a MultiLangEnumBridge, and getName calls its loadKDString on every call
 * instead of caching the text.
 */
package kd.wtc.wtbs.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 页面标题前缀：查看、修改、新增。
 */
public enum WTCBaseLocalString {

    VIEW(new MultiLangEnumBridge("查看", "WTCBaseLocalString_0", "wtc-wtbs-common")),
    EDIT(new MultiLangEnumBridge("修改", "WTCBaseLocalString_1", "wtc-wtbs-common")),
    ADDNEW(new MultiLangEnumBridge("新增", "WTCBaseLocalString_2", "wtc-wtbs-common"));

    private final MultiLangEnumBridge name;

    WTCBaseLocalString(MultiLangEnumBridge name) {
        this.name = name;
    }

    public String getName() {
        return name.loadKDString();
    }
}
