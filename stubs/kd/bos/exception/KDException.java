// Stand-in for the platform class kd.bos.exception.KDException: the platform's unchecked exception carrying an ErrorCode.
package kd.bos.exception;

import java.text.MessageFormat;

/**
 * A null ErrorCode gives a null message, and the code's text goes through MessageFormat only when
 * arguments are given.
 */
public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String format(ErrorCode errorCode, Object[] args) {
        if (errorCode == null) {
            return null;
        }
        String msg = errorCode.getMessage();
        if (msg != null && args != null && args.length > 0) {
            msg = MessageFormat.format(msg, args);
        }
        return msg;
    }
}
