/*
 * A key-value tag attached to a calculation report node, with an optional type and vid. Since the
 * class is serializable, value must also be serializable for a node tree to serialize.
 */
package kd.wtc.wtbs.business.report.calreport;

import java.io.Serializable;

/**
 * 计算报告节点标签
 */
public class Label implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private Object value;
    private String type;
    private String vid;

    public Label() {
    }

    /**
     * This constructor sets only key and value and leaves type and vid null.
     */
    public Label(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
