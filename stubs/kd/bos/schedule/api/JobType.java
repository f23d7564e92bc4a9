// Stand-in for the platform class kd.bos.schedule.api.JobType: how a job is started; REALTIME runs it at once.
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
