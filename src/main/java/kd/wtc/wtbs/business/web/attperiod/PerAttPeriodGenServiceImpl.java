/*
 * Builds a PerAttPeriod from a generation parameter that carries an attendance file, a period and
 * one of its entries, copying their ids and dates and composing a readable string id. A date range
 * can be fixed through the two-argument constructor and is read back by the getters. checkDate
 * returns true unconditionally.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodGenParam;

public class PerAttPeriodGenServiceImpl implements IPerAttPeriodGenService {
    /**
     * Set only by the two-argument constructor, so both stay null when the no-argument constructor
     * is used.
     */
    private Date startDate;
    private Date endDate;

    public PerAttPeriodGenServiceImpl() {
    }
    public PerAttPeriodGenServiceImpl(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public boolean checkDate() {
        return true;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    /**
     * 没法做类型校验，所以每个setkey必须确定是否一致
     */
    @Override
    public PerAttPeriod genPerAttPeriod(PerAttPeriodGenParam perAttPeriodGenParam, Long id) {

        PerAttPeriod perAttPeriod = new PerAttPeriod();

        DynamicObject fileDy = perAttPeriodGenParam.getFileDy();
        DynamicObject periodEntry = perAttPeriodGenParam.getPeriodEntry();
        DynamicObject periodDy = perAttPeriodGenParam.getPeriodDy();

        // The dotted key reads the id of the person referenced by the file. Its value is reused
        // for the person field and as the first segment of the composed id.
        long attPersonId = fileDy.getLong("attperson.id");
        perAttPeriod.setPersonId(attPersonId);
        long attPeriodId = periodEntry.getLong("id");
        long periodId = periodDy.getLong("id");
        perAttPeriod.setFileId(fileDy.getLong("id"));
        perAttPeriod.setFileBoId(fileDy.getLong("boid"));
        perAttPeriod.setAttPeriodId(attPeriodId);
        perAttPeriod.setPeriodId(periodId);
        perAttPeriod.setAttPeriodStartDate(periodEntry.getDate("begindate"));
        perAttPeriod.setAttPeriodEndDate(periodEntry.getDate("enddate"));
        perAttPeriod.setPerAttBeginDate(perAttPeriodGenParam.getPerAttPeriodStartDate());
        perAttPeriod.setPerAttEndDate(perAttPeriodGenParam.getPerAttPeriodEndDate());
        perAttPeriod.setMhsa(periodEntry.getLong("mhsa.id"));
        // The id joins person id, period entry id and the formatted start and end dates with
        // underscores. For example, person 5 and entry 9 give 5_9_<start yyyy-MM-dd>_<end
        // yyyy-MM-dd>.
        perAttPeriod.setId(attPersonId
                + "_" + attPeriodId
                + "_" + HRDateTimeUtils.format(perAttPeriodGenParam.getPerAttPeriodStartDate(), "yyyy-MM-dd")
                + "_" + HRDateTimeUtils.format(perAttPeriodGenParam.getPerAttPeriodEndDate(), "yyyy-MM-dd"));
        return perAttPeriod;
    }

}
