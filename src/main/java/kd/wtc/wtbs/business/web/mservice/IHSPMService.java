package kd.wtc.wtbs.business.web.mservice;

import java.util.List;
import java.util.Map;

public interface IHSPMService {

    /**
     * 查询人员档案
     * @param personId -
     * @param Id -
     * @return -
     */
    List<Map<String, Object>> queryErManFileDetail(long personId, long Id);

}
