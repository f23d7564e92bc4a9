// Stand-in for the platform class kd.bos.entity.operate.result.OperateErrorInfo: an error message of an operation on one data entity.
package kd.bos.entity.operate.result;

/**
 * Holds four plain settable fields; only the pk value and the message are exposed through
 * IOperateInfo.
 */
public class OperateErrorInfo implements IOperateInfo {

    private Object pkValue;
    private String title;
    private String message;
    private String errorLevel;

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }
}
