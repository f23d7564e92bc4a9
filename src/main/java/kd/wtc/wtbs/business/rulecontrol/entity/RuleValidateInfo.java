/*
 * Collects validation messages in the order they are added. The list is final, starts empty, and
 * is returned itself, not copied.
 */
package kd.wtc.wtbs.business.rulecontrol.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则条件校验结果
 */
public class RuleValidateInfo {

    private final List<String> msgList = new ArrayList<>();

    public void addMsg(String msg) {
        msgList.add(msg);
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
