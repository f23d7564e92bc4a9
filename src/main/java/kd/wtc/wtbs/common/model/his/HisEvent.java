/*
 * Serializable record of one history event: created time, event id, an optional BO id and a source
 * entity, all set only by the constructors since no setters exist.
 */
package kd.wtc.wtbs.common.model.his;

import java.io.Serializable;
import java.util.Date;

public class HisEvent implements Serializable {

    private Date createdTime;
    private Long eventId;
    private Long boId;
    private String sourceEntity;

    private static final long serialVersionUID = 1L;

    public HisEvent(Date createdTime, Long eventId, String sourceEntity) {
        // Leaves boId null, so callers must handle a missing BO id.
        this(createdTime, eventId, null, sourceEntity);
    }

    public HisEvent(Date createdTime, Long eventId, Long boId, String sourceEntity) {
        this.createdTime = createdTime;
        this.eventId = eventId;
        this.boId = boId;
        this.sourceEntity = sourceEntity;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public Long getEventId() {
        return eventId;
    }

    public Long getBoId() {
        return boId;
    }

    public String getSourceEntity() {
        return sourceEntity;
    }
}
