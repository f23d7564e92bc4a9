/*
 * Immutable holder of a start date and an end date, plus flags for whether the range can be edited
 * and whether it is shown.
 */
package kd.wtc.wtbs.business.model.attfile;

import java.util.Date;

public class AttFileF7DateScope {

    private final Date startDate    ;
    private final Date endDate      ;
    private final Boolean allowEdit ;
    private final Boolean visible   ;

    /**
     * The primitive allowEdit is boxed and visible is set to TRUE, so this constructor never
     * leaves either flag null.
     */
    public AttFileF7DateScope(Date startDate, Date endDate, boolean allowEdit) {
        this.startDate  = startDate;
        this.endDate    = endDate;
        this.allowEdit  = allowEdit;
        this.visible    = Boolean.TRUE;
    }

    /**
     * Either flag may be null here; isAllowEdit or isVisible then returns null, which throws if
     * the caller unboxes it.
     */
    public AttFileF7DateScope(Date startDate, Date endDate, Boolean allowEdit, Boolean visible) {
        this.startDate  = startDate;
        this.endDate    = endDate;
        this.allowEdit  = allowEdit;
        this.visible    = visible;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Boolean isAllowEdit() {
        return allowEdit;
    }

    public Boolean isVisible(){
        return visible;
    }
}
