package kd.wtc.wtbs.example;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * The start: does the host's part (request context, a few rows saved through the platform API of the stand-in),
 * calls jobs of this layer and prints what they return.
 */
public class Start {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    public static void main(String[] args) throws Exception {
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(100000L);

        HRBaseServiceHelper tag = new HRBaseServiceHelper("wtp_atttag");
        DynamicObject onJob = tag.generateEmptyDynamicObject();
        onJob.set("attendstatus", "1");
        tag.saveOne(onJob);

        HRBaseServiceHelper file = new HRBaseServiceHelper("wtp_attfilebase");
        for (int i = 1; i <= 3; i++) {
            DynamicObject f = file.generateEmptyDynamicObject();
            f.set("number", "AF00" + i);
            f.set("name", "Person " + i);
            f.set("boid", 1000L + i);
            f.set("atttag", onJob);
            f.set("usablestatus", "0");
            f.set("datastatus", "1");
            f.set("iscurrentversion", Boolean.TRUE);
            f.set("startdate", DAY.parse("2026-01-01"));
            f.set("enddate", DAY.parse("2999-12-31"));
            f.set("bsed", DAY.parse("2026-01-01"));
            f.set("bsled", DAY.parse("2999-12-31"));
            file.saveOne(f);
        }

        // F1: query attendance files by a parameter object
        AttFileQueryParam param = new AttFileQueryParam();
        param.setQueryDate(new Date());
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        System.out.println("F1 att files on " + DAY.format(new Date()) + ": " + files.size());
        for (DynamicObject f : files) {
            System.out.println("  " + f.getString("number") + " " + f.getString("name"));
        }
    }
}
