package kd.wtc.wtbs.example;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.shift.DutyShiftQueryResponse;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

/**
 * The start: does the host's part (request context, a few rows saved through the platform API of the stand-in),
 * calls jobs of this layer and prints what they return.
 */
public class Start {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    public static void main(String[] args) throws Exception {
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(100000L);

        // attendance persons and their files (one current version each)
        long onJob = save("wtp_atttag", "attendstatus", "1");
        long[] fileBoIds = new long[3];
        for (int i = 0; i < 3; i++) {
            long person = save("wtp_attendperson", "name", "Person " + (i + 1));
            fileBoIds[i] = 1000L + i;
            save("wtp_attfilebase", "id", fileBoIds[i], "boid", fileBoIds[i], "number", "AF00" + (i + 1),
                "name", "Person " + (i + 1), "attperson", person, "atttag", onJob, "usablestatus", "0",
                "datastatus", "1", "iscurrentversion", Boolean.TRUE, "startdate", day("2026-01-01"),
                "enddate", day("2999-12-31"), "bsed", day("2026-01-01"), "bsled", day("2999-12-31"));
        }

        // a day shift and a week of rosters for the first two files
        save("wtbd_dateproperty", "id", 100001L, "number", "1");
        save("wtbd_dateproperty", "id", 100002L, "number", "2");
        save("wtbd_shift", "id", 3001L, "boid", 3001L, "name", "Day shift", "iscurrentversion", Boolean.TRUE,
            "datastatus", "1", "bsed", day("2026-01-01"), "bsled", day("2999-12-31"));
        for (int file = 0; file < 2; file++) {
            for (int d = 7; d <= 11; d++) {
                save("wts_personroster", "attfilebase", fileBoIds[file], "rosterdate", day("2026-12-" + (d < 10 ? "0" : "") + d),
                    "rostertype", "0", "shift", d == 7 ? 0L : 3001L, "dateproperty", d == 7 ? 100002L : 100001L,
                    "iscurrentversion", Boolean.TRUE, "datastatus", "1");
            }
        }

        // a monthly attendance period with person periods for the first file
        long period = save("wtp_attperiod", "name", "Monthly");
        for (int m = 11; m <= 12; m++) {
            Date begin = day("2026-" + m + "-01");
            Date end = day(m == 11 ? "2026-11-30" : "2026-12-31");
            long entry = save("wtp_attperiodentry", "masterid", period, "begindate", begin, "enddate", end, "name", "2026-" + m);
            save("wtp_perattperiod", "attfileid", fileBoIds[0], "attfilevid", fileBoIds[0], "period", period,
                "periodentry", entry, "startdate", begin, "enddate", end);
        }

        // F1: attendance files valid today
        AttFileQueryParam param = new AttFileQueryParam();
        param.setQueryDate(new Date());
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
        System.out.println("F1 attendance files valid on " + DAY.format(new Date()) + ": " + files.size());
        for (DynamicObject f : files) {
            System.out.println("  " + f.getString("number") + " " + f.getString("name"));
        }

        // R1: duty shifts of the files in the week
        DutyShiftQueryResponse shifts = (DutyShiftQueryResponse) EvaluationServiceHelper.getDutyShiftsByAttFileBoId(
            Arrays.asList(fileBoIds[0], fileBoIds[1], fileBoIds[2]), day("2026-12-07"), day("2026-12-11"));
        System.out.println("R1 duty shifts from 2026-12-07 to 2026-12-11:");
        for (long boId : fileBoIds) {
            List<DutyShift> list = shifts.getDutyShiftMap().get(boId);
            System.out.println("  file " + boId + ": " + (list == null ? 0 : list.size()) + " rostered days, on 12-08: "
                + shifts.getShiftByAttFileBoId(boId, day("2026-12-08")).map(s -> s.getName()).orElse("no shift"));
        }

        // P1: the person periods of the files
        PerAttPeriodQueryParam periodParam = new PerAttPeriodQueryParam();
        periodParam.setAttFileBoIdSet(new HashSet<>(Arrays.asList(fileBoIds[0], fileBoIds[1])));
        List<PerAttPeriod> periods = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(periodParam);
        System.out.println("P1 person periods: " + periods.size());
        for (PerAttPeriod p : periods) {
            System.out.println("  " + DAY.format(p.getPerAttBeginDate()) + " .. " + DAY.format(p.getPerAttEndDate()));
        }
    }

    private static long save(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return (Long) ((DynamicObject) helper.saveOne(row)).getPkValue();
    }

    private static Date day(String text) throws Exception {
        return DAY.parse(text);
    }
}
