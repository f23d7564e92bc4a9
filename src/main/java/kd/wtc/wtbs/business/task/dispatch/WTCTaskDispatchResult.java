/*
 * Empty result type with no fields or methods.
 */
package kd.wtc.wtbs.business.task.dispatch;

public class WTCTaskDispatchResult {
}
