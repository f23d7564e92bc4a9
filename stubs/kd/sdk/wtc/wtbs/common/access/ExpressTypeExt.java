// Stand-in for the platform class kd.sdk.wtc.wtbs.common.access.ExpressTypeExt: read-only view of one term of a condition expression.
package kd.sdk.wtc.wtbs.common.access;

public interface ExpressTypeExt {

    String getName();

    String getLogical();

    String getLeftBracket();

    String getRightBracket();
}
