package kd.wtc.wtbs.wtes.common.calreport;

/**
 * 核算报告标签的长度限制：标签值超过 LABEL_LENGTH 时另存为大文本标签；
 * 大文本标签的 labelinfo 字段存放其前 FILE_TEXT_TAG_LENGTH 个字符。长度为本模块自定。
 */
public interface CalculateReportConstants {

    int LABEL_LENGTH = 200;

    /**
     * Larger than LABEL_LENGTH, so the stored prefix still exceeds any plain label.
     */
    int FILE_TEXT_TAG_LENGTH = 2000;
}
