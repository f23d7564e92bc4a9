/*
 * Pairs each file type code with the page id of the base entity that files of that type open.
 */
package kd.wtc.wtbs.common.enums.file;

/**
 * 档案类型：考勤档案（filetype = "A"）、假期档案、全部档案。
 */
public enum FileTypeEnum {

    ATTFILE("A", "wtp_attfilebase"),
    // 假期档案与全部档案的编码为本模块自定
    VCFILE("B", "wtp_vafilebase"),
    /**
     * ALLFILE reuses the attendance file page id, so it and ATTFILE open the same page.
     */
    ALLFILE("C", "wtp_attfilebase");

    private final String fileType;
    private final String pageId;

    FileTypeEnum(String fileType, String pageId) {
        this.fileType = fileType;
        this.pageId = pageId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getPageId() {
        return pageId;
    }
}
