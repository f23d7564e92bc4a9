// Stand-in for the platform class kd.bos.logging.Log: the logger interface the code writes to.
package kd.bos.logging;

public interface Log {

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

    void debug(String msg);

    void debug(String msg, Object... args);

    void debug(String msg, Throwable t);

    void debug(Throwable t);

    void info(String msg);

    void info(String msg, Object... args);

    void info(String msg, Throwable t);

    void info(Throwable t);

    void warn(String msg);

    void warn(String msg, Object... args);

    void warn(String msg, Throwable t);

    void warn(Throwable t);

    void error(String msg);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
