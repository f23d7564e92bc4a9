// Stand-in for the platform class kd.bos.schedule.api.ScheduleManager: switches jobs and schedule plans off.
package kd.bos.schedule.api;

public interface ScheduleManager {

    void disableJob(String jobId);

    void disableSchedule(String scheduleId);
}
