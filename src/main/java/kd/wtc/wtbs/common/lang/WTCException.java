/*
 * Unchecked exception that the helpers here throw for reflection and validation failures.
 */
package kd.wtc.wtbs.common.lang;

/**
 * 考勤云的运行时异常。
 */
public class WTCException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WTCException(String message) {
        super(message);
    }

    public WTCException(Throwable cause) {
        super(cause);
    }
}
