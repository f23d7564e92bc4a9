package kd.wtc.wtbs.business.report;

public interface TieReportDao {

    /**
     * 落地计算报告.
     *
     * @param reportSaveRequest 保存计算报告DTO
     */
    void save(TieReportSaveRequest reportSaveRequest);
}
