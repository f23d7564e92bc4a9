/*
 * Empty abstract subclass of the platform AbstractTask, giving these tasks a shared type.
 */
package kd.wtc.wtbs.business.task.executor;

import kd.bos.schedule.executor.AbstractTask;

public abstract class WTCTask extends AbstractTask {
}
