// Stand-in for the platform class kd.wtc.wtpm.business.cardmatch.MatchTaskDisPatchServiceImpl: the wtpm form processor of a card match (wtpm_match): works as TieTaskFormProcessorService and opens its wtpm_matchresult record.
package kd.wtc.wtpm.business.cardmatch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtte.business.attcalculate.TieTaskFormProcessorService;

public class MatchTaskDisPatchServiceImpl extends TieTaskFormProcessorService {

    public MatchTaskDisPatchServiceImpl() {
        super("wtpm_match", "Card match");
    }

    @Override
    protected void saveResult(WTCTaskRequestStd request) {
        HRBaseServiceHelper resultDao = new HRBaseServiceHelper("wtpm_matchresult");
        DynamicObject result = resultDao.generateEmptyDynamicObject();
        result.set("task", request.getTaskId());
        resultDao.saveOne(result);
    }
}
