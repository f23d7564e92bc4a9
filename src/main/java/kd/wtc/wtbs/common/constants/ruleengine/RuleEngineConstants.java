/*
 * Holds fixed string sets: the input object identifiers, and the field names the standard flow
 * loads for each object. Each set is an unmodifiable view over a HashSet, so add or remove throws
 * UnsupportedOperationException and iteration order is not defined.
 */
package kd.wtc.wtbs.common.constants.ruleengine;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 方案规则引擎的标准入参：入参对象标识，及各对象由标准流程装载的字段（其余字段按扩展字段处理）。
 */
public final class RuleEngineConstants {

    public static final Set<String> INPUT_PARAM_IDENTIFY_SET = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("wtp_attfilebase", "wtp_attendperson", "wtp_depempjob")));

    public static final Set<String> INPUT_PARAM_ATTFILE_SET = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("number", "mode", "adminorg", "org", "affiliateadminorg", "ismanaged", "dependency",
                    "dependencytype", "empgroup", "atttag", "workplace")));

    /**
     * number appears here and in INPUT_PARAM_ATTFILE_SET, so a membership test on that name alone
     * does not tell which object it belongs to.
     */
    public static final Set<String> INPUT_PARAM_ATTERSON_SET = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("nationality", "gender", "marriagestatus", "joblevel", "jobgrade", "laborreltype",
                    "laborrelstatus", "number")));

    public static final Set<String> INPUT_PARAM_EMPJOB_SET = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("posstatus", "company", "job", "position", "postype", "isprimary")));

    private RuleEngineConstants() {
    }
}
