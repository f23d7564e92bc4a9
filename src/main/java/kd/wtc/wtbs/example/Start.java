/*
 * Runs the layer's services end to end in one process. It seeds attendance files, a shift, rosters
 * and attendance periods as rows through HRBaseServiceHelper. It then runs the file query (F1),
 * the duty-shift lookup (R1), the person-period query (P1) and the bill duty-date service (B2),
 * and prints what each returns. The seeding has to happen before the queries, which read the saved
 * rows by the fixed boids held in fileBoIds.
 */
package kd.wtc.wtbs.example;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.business.shift.DutyShiftQueryResponse;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

/**
 * The start: does the host's part (request context, a few rows saved through the platform API of the stand-in),
 * calls jobs of this layer and prints what they return.
 */
public class Start {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    public static void main(String[] args) throws Exception {
        // The user and organisation are set on the request context before any row is saved or
        // queried.
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(100000L);

        // attendance persons and their files (one current version each)
        long onJob = save("wtp_atttag", "attendstatus", "1");
        long[] fileBoIds = new long[3];
        for (int i = 0; i < 3; i++) {
            long person = save("wtp_attendperson", "name", "Person " + (i + 1));
            // Each file uses one fixed number, 1000, 1001 or 1002, as both its id and its boid,
            // and later steps look the files up by that number.
            fileBoIds[i] = 1000L + i;
            save("wtp_attfilebase", "id", fileBoIds[i], "boid", fileBoIds[i], "number", "AF00" + (i + 1),
                "name", "Person " + (i + 1), "attperson", person, "atttag", onJob, "usablestatus", "0",
                "datastatus", "1", "iscurrentversion", Boolean.TRUE, "startdate", day("2026-01-01"),
                "enddate", day("2999-12-31"), "bsed", day("2026-01-01"), "bsled", day("2999-12-31"));
        }

        // a day shift and a week of rosters for the first two files
        save("wtbd_dateproperty", "id", 100001L, "number", "1");
        // Both date property ids are referenced by the rosters below: 100002 on the first rostered
        // day and 100001 on the other four.
        save("wtbd_dateproperty", "id", 100002L, "number", "2");
        // saveRow is used instead of save because entry needs the saved DynamicObject to attach
        // child rows to it; the card rule id 4001 is referenced by the shift's clockrule field.
        DynamicObject card = saveRow("wtbd_takecardrule", "id", 4001L, "boid", 4001L, "bsed", day("2026-01-01"),
            "bsled", day("2999-12-31"), "datastatus", "1", "iscurrentversion", Boolean.FALSE, "isoff", Boolean.FALSE);
        entry(card, "wtbd_tcardruleentry", "timeseq", 1, "sbeforescope", 120, "eafterscope", 240);
        // The shift times are 9 * 3600 = 32400 and 18 * 3600 = 64800, nine and eighteen hours
        // counted in seconds.
        DynamicObject shift = saveRow("wtbd_shift", "id", 3001L, "boid", 3001L, "name", "Day shift", "number", "S09",
            "iscurrentversion", Boolean.FALSE, "datastatus", "1", "bsed", day("2026-01-01"), "bsled", day("2999-12-31"),
            "shiftstart", 9 * 3600, "shiftend", 18 * 3600, "referencestartday", "0", "referenceendday", "0", "clockrule", 4001L);
        entry(shift, "entryentity", "shiftstartdate", 9 * 3600, "shiftenddate", 18 * 3600, "refstartday", "0",
            "refendday", "0", "isworktimestart", Boolean.TRUE, "isworktimeend", Boolean.TRUE);
        // Only the first two files get rosters, five days each and ten rows in all; the third file
        // is left without any so that R1 shows an empty case.
        for (int file = 0; file < 2; file++) {
            for (int d = 7; d <= 11; d++) {
                // Days below 10 get a leading zero, so d = 7 builds "07"; day 7 gets shift 0L
                // instead of 3001.
                save("wts_personroster", "attfilebase", fileBoIds[file], "rosterdate", day("2026-12-" + (d < 10 ? "0" : "") + d),
                    "rostertype", "0", "shift", d == 7 ? 0L : 3001L, "dateproperty", d == 7 ? 100002L : 100001L,
                    "iscurrentversion", Boolean.TRUE, "datastatus", "1");
            }
        }

        // a monthly attendance period with person periods for the first file
        long period = save("wtp_attperiod", "name", "Monthly");
        // Two monthly period entries are created; the end date is chosen per month because
        // November has 30 days and December 31.
        for (int m = 11; m <= 12; m++) {
            Date begin = day("2026-" + m + "-01");
            Date end = day(m == 11 ? "2026-11-30" : "2026-12-31");
            long entry = save("wtp_attperiodentry", "masterid", period, "begindate", begin, "enddate", end, "name", "2026-" + m);
            // Person periods are saved only for the first file, with attfileid and attfilevid both
            // set to its boid.
            save("wtp_perattperiod", "attfileid", fileBoIds[0], "attfilevid", fileBoIds[0], "period", period,
                "periodentry", entry, "startdate", begin, "enddate", end);
        }

        // F1: attendance files valid today
        AttFileQueryParam param = new AttFileQueryParam();
        // The query date is the current time, so the count printed depends on the day the program
        // runs.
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
            // A file with no entry in the map prints 0 rostered days, and an empty Optional prints
            // "no shift".
            List<DutyShift> list = shifts.getDutyShiftMap().get(boId);
            System.out.println("  file " + boId + ": " + (list == null ? 0 : list.size()) + " rostered days, on 12-08: "
                + shifts.getShiftByAttFileBoId(boId, day("2026-12-08")).map(s -> s.getName()).orElse("no shift"));
        }

        // P1: the person periods of the files
        PerAttPeriodQueryParam periodParam = new PerAttPeriodQueryParam();
        // The query asks for the first two files, but person periods exist only for the first.
        periodParam.setAttFileBoIdSet(new HashSet<>(Arrays.asList(fileBoIds[0], fileBoIds[1])));
        List<PerAttPeriod> periods = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(periodParam);
        System.out.println("P1 person periods: " + periods.size());
        for (PerAttPeriod p : periods) {
            System.out.println("  " + DAY.format(p.getPerAttBeginDate()) + " .. " + DAY.format(p.getPerAttEndDate()));
        }

        // B2: the duty date of bill spans of the first file
        BillShiftParam shiftParam = new BillShiftParam(fileBoIds[0], day("2026-12-06"), day("2026-12-12"));
        new BillShiftService().fillShiftInfo(Arrays.asList(shiftParam));
        List<Tuple<DutyShift, Shift>> rostered = new ArrayList<>();
        // Each pair is copied into a new Tuple, and the same list is then given to all four
        // requests as their shift info.
        shiftParam.getDutyShiftAndShift().forEach(t -> rostered.add(new Tuple<>(t.item1, t.item2)));
        // The four spans lie within one working day, run overnight across two days, cover several
        // days, and fall on the day rostered with shift 0.
        String[][] spans = {{"2026-12-08 10:00", "2026-12-08 12:00"}, {"2026-12-09 17:00", "2026-12-10 10:00"},
            {"2026-12-08 08:00", "2026-12-10 08:00"}, {"2026-12-07 10:00", "2026-12-07 12:00"}};
        List<BillOptionDutyDateReq> reqs = new ArrayList<>();
        for (String[] span : spans) {
            BillOptionDutyDateReq req = new BillOptionDutyDateReq();
            req.setAttFileBoId(fileBoIds[0]);
            req.setShiftInfo(rostered);
            req.setStartTime(at(span[0]));
            req.setEndTime(at(span[1]));
            reqs.add(req);
        }
        List<BillOptionDutyDateResp> resps = new BillOptionalDutyDateService().getDutyDate(reqs);
        System.out.println("B2 duty dates of bill spans:");
        // Response i is printed next to span i: its duty date when isCorrectMatch is true,
        // otherwise its error enum.
        for (int i = 0; i < spans.length; i++) {
            BillOptionDutyDateResp resp = resps.get(i);
            System.out.println("  " + spans[i][0] + " .. " + spans[i][1] + ": "
                + (resp.isCorrectMatch() ? DAY.format(resp.getDutyDate()) : String.valueOf(resp.getErrorEnum())));
        }
    }

    private static long save(String entity, Object... keyValues) {
        // The primary key is cast to Long, which relies on the helper assigning Long keys.
        return (Long) saveRow(entity, keyValues).getPkValue();
    }

    /**
     * keyValues alternate field name and value; an odd count throws ArrayIndexOutOfBoundsException
     * at keyValues[i + 1], and a non-String name throws ClassCastException.
     */
    private static DynamicObject saveRow(String entity, Object... keyValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return (DynamicObject) helper.saveOne(row);
    }

    private static void entry(DynamicObject head, String name, Object... keyValues) {
        // The child row is created from the entry type registered under name on the head's type,
        // so name must be an entry of that entity.
        DynamicObject row = new DynamicObject(head.getDynamicObjectType().getEntryType(name));
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        head.getDynamicObjectCollection(name).add(row);
        // The whole head row is saved again through a helper for its own entity, so every entry
        // call re-saves the head together with all its children.
        new HRBaseServiceHelper(head.getDynamicObjectType().getName()).saveOne(head);
    }

    private static Date at(String text) throws Exception {
        // A new formatter is built on each call; text that does not fit the minute pattern throws
        // ParseException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
    }

    private static Date day(String text) throws Exception {
        // The shared DAY pattern parses to midnight in the default time zone.
        return DAY.parse(text);
    }
}
