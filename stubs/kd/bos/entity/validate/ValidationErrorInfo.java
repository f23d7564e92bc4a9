// Stand-in for the platform class kd.bos.entity.validate.ValidationErrorInfo: a validation message on one data entity (and row).
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stores the entry, indexes, code and level itself and hands the pk, title, message and level name
 * to the parent; a null level gives a null level name.
 */
public class ValidationErrorInfo extends OperateErrorInfo {

    private final String entryKey;
    private final int dataEntityIndex;
    private final int rowIndex;
    private final String errorCode;
    private final ErrorLevel level;

    public ValidationErrorInfo(String entryKey, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
            String title, String message, ErrorLevel level) {
        this.entryKey = entryKey;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
        this.errorCode = errorCode;
        this.level = level;
        setPkValue(pkValue);
        setTitle(title);
        setMessage(message);
        setErrorLevel(level == null ? null : level.name());
    }

    public String getEntryKey() {
        return entryKey;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
