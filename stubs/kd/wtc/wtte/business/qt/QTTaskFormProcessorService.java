// Stand-in for the platform class kd.wtc.wtte.business.qt.QTTaskFormProcessorService: the wtte form processor of a quota calculation (wtte_qttie): works as TieTaskFormProcessorService and opens its result record in the entity of the request's "accountmode".
package kd.wtc.wtte.business.qt;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService;

public class QTTaskFormProcessorService extends TieTaskFormProcessorService {

    public QTTaskFormProcessorService() {
        super("wtte_qttie", "Quota calculation");
    }

    @Override
    protected HRBaseServiceHelper resultDao(WTCTaskRequestStd request) {
        return QTAccountModeHelper.getDaoByAccountMode((String) request.getParams().get("accountmode"));
    }
}
