/*
 * Wraps an AgreedLocation as one version in a time sequence. AttendPerson keeps a TimeSeqBo of
 * these, and AttendPersonCurrModel keeps the single version for one point in time.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.model.attfileauth.AgreedLocation;

public class ContrWorkLoc extends AbstractTimeSeqVersion implements Serializable {


    private static final long serialVersionUID = -6718216441822006615L;

    private AgreedLocation agreedLocation;

    private ContrWorkLoc() {
    }

    protected ContrWorkLoc(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    public static ContrWorkLoc.Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity) {
        return new ContrWorkLoc.Builder(new ContrWorkLoc(timeSeqEntity));
    }

    public static class Builder {

        private ContrWorkLoc contrWorkLoc;

        protected Builder(ContrWorkLoc contrWorkLoc) {
            this.contrWorkLoc = contrWorkLoc;
        }

        public ContrWorkLoc.Builder agreedLocation(AgreedLocation agreedLocation) {
            this.contrWorkLoc.agreedLocation = agreedLocation;
            return this;
        }

        /**
         * Single-use: the builder's reference is cleared before the instance is returned, so
         * agreedLocation must be set first.
         */
        public ContrWorkLoc build() {
            ContrWorkLoc tmp = this.contrWorkLoc;
            this.contrWorkLoc = null;
            return tmp;
        }
    }

    public AgreedLocation getAgreedLocation() {
        return agreedLocation;
    }
}
