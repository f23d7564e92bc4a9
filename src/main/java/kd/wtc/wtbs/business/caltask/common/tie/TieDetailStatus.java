/*
 * Status of a tie task detail, each constant carrying the string stored for it; STATELESS is
 * stored as "NOTEXECUTE", not under its own name.
 */
package kd.wtc.wtbs.business.caltask.common.tie;

import java.util.Arrays;
import java.util.List;

/**
 * 钉钉任务明细的状态
 *
 */
public enum TieDetailStatus {

    ACCOUNTING (            "ACCOUNTING"        ),
    SUCCESS                 ("SUCCESS"          ),
    FAIL                    ("FAIL"             ),
    STATELESS (             "NOTEXECUTE"        );

    /**
     * 状态码
     */
    public final String code;

    TieDetailStatus(String code) {
        this.code = code;
    }

    /**
     * Returns the codes of ACCOUNTING, SUCCESS and FAIL only, leaving out the STATELESS code; the
     * list is fixed-size.
     */
    public static List<String> allLegalStatusCode(){
        return Arrays.asList(ACCOUNTING.code, SUCCESS.code, FAIL.code);
    }
}
