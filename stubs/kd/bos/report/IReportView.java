// Stand-in for the platform class kd.bos.report.IReportView: a report view that can be refreshed.
package kd.bos.report;

import kd.bos.form.IFormView;

public interface IReportView extends IFormView {

    void refresh();
}
