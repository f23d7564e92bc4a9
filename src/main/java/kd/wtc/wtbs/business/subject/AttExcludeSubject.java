/*
 * Holds the reason an attendance person's file produced no attendance object, either as an error
 * code plus message variables or as a finished message. Each constructor fills one form and leaves
 * the other form's fields null, which is why the getters for code and message are nullable.
 */
package kd.wtc.wtbs.business.subject;

import java.util.Map;

import javax.annotation.Nullable;

import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCMaps;

/**
 * 不生成考勤云对象造成的错误信息
 */
public class AttExcludeSubject {
    private final long attPersonId;
    private final long attFileBoid;
    /**
     * These three fields are not final because each constructor sets only some of them.
     */
    private String exCode;
    private Map<String, Object> exMsgVarMap;
    private String exMsg;

    /**
     * Code-based form: exCode and exMsgVarMap must be non-null, and exMsg stays null.
     */
    public AttExcludeSubject(long attPersonId, long attFileBoid, String exCode, Map<String, Object> exMsgVarMap) {
        WTCAssert.nonNull(exCode, "exCode");
        WTCAssert.nonNull(exMsgVarMap, "exMsgVarMap");
        this.attPersonId = attPersonId;
        this.attFileBoid = attFileBoid;
        this.exCode = exCode;
        this.exMsgVarMap = exMsgVarMap;
    }

    /**
     * Message-based form: only exMsg is checked, and exCode and exMsgVarMap stay null.
     */
    public AttExcludeSubject(long attPersonId, long attFileBoid, String exMsg) {
        WTCAssert.nonNull(exMsg, "exMsg");
        this.attPersonId = attPersonId;
        this.attFileBoid = attFileBoid;
        this.exMsg = exMsg;
    }

    /**
     * 获取考勤人员id
     *
     * @return attPersonId
     */
    public long getAttPersonId() {
        return attPersonId;
    }

    /**
     * 获取考勤档案bo数据库标识
     *
     * @return attFileBoid
     */
    public long getAttFileBoid() {
        return attFileBoid;
    }

    /**
     * 获取错误代码
     * @return exCode
     */
    public @Nullable String getExCode() {
        return exCode;
    }

    /**
     * 获取错误信息
     * @return exMsg
     */
    public @Nullable String getExMsg() {
        return exMsg;
    }

    /**
     * 获取提示信息
     * @return 提示信息
     */
    public Map<String, Object> getExMsgVarMap() {
        // The map is passed through WTCMaps.unmodifiableMap instead of returning the field itself;
        // for message-based instances the field is null.
        return WTCMaps.unmodifiableMap(exMsgVarMap);
    }

    @Override
    public String toString() {
        return "AttExcludeSubject{" +
            "attPersonId=" + attPersonId +
            ", attFileBoid=" + attFileBoid +
            ", exCode='" + exCode + '\'' +
            ", exMsgVarMap=" + exMsgVarMap +
            ", exMsg='" + exMsg + '\'' +
            '}';
    }
}
