/*
 * Turns a throwable into text: its class name, its message and then its stack frames, one per
 * line; a null throwable gives an empty string.
 */
package kd.wtc.wtbs.business.task.base;

public final class ErrorMsgUtils {
    public static String getStackTraceMessage(Throwable exception, int maxLine) {
        if (exception == null) {
            return "";
        }
        StackTraceElement[] traceArray = exception.getStackTrace();
        StringBuilder sb = new StringBuilder();
        // 错误名称和描述
        sb.append(exception.getClass().getName());
        sb.append(':');
        sb.append(exception.getMessage());
        sb.append(":\n");

        if (null != traceArray) {
            for (int i = 0; i < traceArray.length; i++) {
                sb.append(traceArray[i]);
                sb.append('\n');
                // The check runs after appending, so maxLine 3 yields frames 0 to 4, five in all,
                // and any negative maxLine yields one frame.
                if (i > maxLine) {
                    break;
                }
            }
        }

        return sb.toString();
    }
}
