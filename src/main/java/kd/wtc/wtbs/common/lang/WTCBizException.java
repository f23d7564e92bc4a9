/*
 * Unchecked business exception. The error-code constructor fills the code's localised template
 * with the given arguments to form the message.
 */
package kd.wtc.wtbs.common.lang;

/**
 * 考勤云业务异常。
 */
public class WTCBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WTCBizException(Throwable cause) {
        super(cause);
    }

    /**
     * Takes the cause first and the message second, the reverse of the order passed to super.
     */
    public WTCBizException(Throwable cause, String message) {
        super(message, cause);
    }

    public WTCBizException(WTCErrorCodes errorCode, Object... args) {
        super(errorCode.getMessage(args));
    }
}
