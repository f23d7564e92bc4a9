// Stand-in for the platform class kd.sdk.wtc.wtbs.business.mobilescheme.ISchemeMatchPlugin: extension point to choose an attendance file's mobile scheme (only its presence is checked here).
package kd.sdk.wtc.wtbs.business.mobilescheme;

public interface ISchemeMatchPlugin {
}
