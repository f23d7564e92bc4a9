// Stand-in for the platform class kd.bos.schedule.dao.dbImpl.DbJobDao: reads job templates by id; every asked-for template exists.
package kd.bos.schedule.dao.dbImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;

public class DbJobDao {

    // templates the host part registered; any other id gives a blank REALTIME template under that id
    private static final Map<String, JobInfo> TEMPLATES = new ConcurrentHashMap<>();

    public static void register(JobInfo template) {
        TEMPLATES.put(template.getId(), template.copy());
    }

    public JobInfo get(String jobId) {
        JobInfo template = TEMPLATES.get(jobId);
        if (template != null) {
            return template.copy();
        }
        JobInfo job = new JobInfo();
        job.setId(jobId);
        job.setNumber(jobId);
        job.setName(jobId);
        job.setJobType(JobType.REALTIME);
        return job;
    }
}
