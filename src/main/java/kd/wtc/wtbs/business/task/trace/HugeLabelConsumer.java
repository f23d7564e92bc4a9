/*
 * Consumes a queued message carrying a span id and a label value too long to keep inline, and
 * stores that value as a wtbs_taskreportex record. The full text goes to labelinfo_tag and a
 * prefix capped at CalculateReportConstants.FILE_TEXT_TAG_LENGTH goes to labelinfo. The message is
 * acknowledged only after the save returns.
 */
package kd.wtc.wtbs.business.task.trace;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.wtes.common.calreport.CalculateReportConstants;

public class HugeLabelConsumer implements MessageConsumer {
    @Override
    public void onMessage(Object object, String messageId, boolean retryFlag, MessageAcker messageAcker) {
        // The payload must be a Tuple whose key is the id and whose value is the label text; any
        // other object fails this cast before anything is saved.
        Tuple<Long, String> tuple = (Tuple<Long, String>) object;
        Long id = tuple.getKey();
        String hugeLabelValue = tuple.getValue();
        saveLabel(id, hugeLabelValue);
        // Runs only if saveLabel returned normally, so a failed save leaves the message
        // unacknowledged.
        messageAcker.ack(messageId);
    }

    private void saveLabel(Long id, String hugeLabelValue) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbs_taskreportex");
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject("wtbs_taskreportex");
        dynamicObject.set("labelinfo_tag", hugeLabelValue);
        dynamicObject.set("id",id);
        // Math.min keeps substring in range: a value shorter than the limit is stored whole, and a
        // longer one is cut to exactly the limit's length.
        dynamicObject.set("labelinfo",hugeLabelValue.substring(0, Math.min(CalculateReportConstants.FILE_TEXT_TAG_LENGTH,hugeLabelValue.length())));
        serviceHelper.saveOne(dynamicObject);
    }
}
