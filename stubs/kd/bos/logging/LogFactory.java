// Stand-in for the platform class kd.bos.logging.LogFactory: gives loggers that print warn/error to stderr and drop debug/info.
package kd.bos.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFactory {

    public static Log getLog(Class<?> cls) {
        return new StderrLog(cls.getName());
    }

    private static final class StderrLog implements Log {

        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        /**
         * Debug and info are always reported as disabled, and their methods below drop every
         * message, unlike the platform logger, where the configured log level decides what is
         * written.
         */
        public boolean isDebugEnabled() {
            return false;
        }

        public boolean isInfoEnabled() {
            return false;
        }

        public boolean isWarnEnabled() {
            return true;
        }

        public boolean isErrorEnabled() {
            return true;
        }

        public void debug(String msg) {
        }

        public void debug(String msg, Object... args) {
        }

        public void debug(String msg, Throwable t) {
        }

        public void debug(Throwable t) {
        }

        public void info(String msg) {
        }

        public void info(String msg, Object... args) {
        }

        public void info(String msg, Throwable t) {
        }

        public void info(Throwable t) {
        }

        public void warn(String msg) {
            write("WARN", msg, null);
        }

        public void warn(String msg, Object... args) {
            write("WARN", format(msg, args), lastThrowable(args));
        }

        public void warn(String msg, Throwable t) {
            write("WARN", msg, t);
        }

        public void warn(Throwable t) {
            write("WARN", String.valueOf(t), t);
        }

        public void error(String msg) {
            write("ERROR", msg, null);
        }

        public void error(String msg, Object... args) {
            write("ERROR", format(msg, args), lastThrowable(args));
        }

        public void error(String msg, Throwable t) {
            write("ERROR", msg, t);
        }

        public void error(Throwable t) {
            write("ERROR", String.valueOf(t), t);
        }

        /**
         * Every warn or error line goes straight to System.err, with any stack trace after it,
         * rather than to the log output the platform configures.
         */
        private void write(String level, String msg, Throwable t) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            synchronized (System.err) {
                System.err.println(time + " " + level + " [" + Thread.currentThread().getName() + "] " + name + " - " + msg);
                if (t != null) {
                    t.printStackTrace(System.err);
                }
            }
        }

        private static Throwable lastThrowable(Object[] args) {
            if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                return (Throwable) args[args.length - 1];
            }
            return null;
        }

        // fills the {} placeholders in order
        private static String format(String msg, Object[] args) {
            if (msg == null || args == null || args.length == 0) {
                return msg;
            }
            StringBuilder sb = new StringBuilder();
            int argIdx = 0;
            int from = 0;
            int at;
            while ((at = msg.indexOf("{}", from)) >= 0 && argIdx < args.length) {
                sb.append(msg, from, at).append(args[argIdx++]);
                from = at + 2;
            }
            sb.append(msg.substring(from));
            return sb.toString();
        }
    }
}
