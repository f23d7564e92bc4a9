/*
 * Contract for generating per-person attendance periods: a date check, start and end date bounds,
 * and a generation method whose result type is chosen by the caller.
 */
package kd.wtc.wtbs.business.web.attperiod;

import java.util.Date;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodGenParam;

public interface IPerAttPeriodGenService {

    boolean checkDate();

    Date getStartDate();

    Date getEndDate();

    <T extends PerAttPeriod> T genPerAttPeriod(PerAttPeriodGenParam genParam, Long orgId);

}
