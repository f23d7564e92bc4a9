/*
 * Models a department as one version in a time sequence, holding only a name alongside the
 * time-sequence data passed to the base class. Instances come from withTimeSeq, which wraps a new
 * object in a Builder; name fills the field and build hands the object out.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 部门
 */
public class AdminOrg extends AbstractTimeSeqVersion implements Serializable {


    private static final long serialVersionUID = -668912354826451127L;

    /**
     * 部门名称
     */
    private String name;

    protected AdminOrg(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }
    
    private AdminOrg() {
    }

    public static AdminOrg.Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity) {
        return new AdminOrg.Builder(new AdminOrg(timeSeqEntity));
    }

    public static class Builder {

        private AdminOrg adminOrg;

        protected Builder(AdminOrg adminOrg) {
            this.adminOrg = adminOrg;
        }

        public AdminOrg.Builder name(String name) {
            this.adminOrg.name = name;
            return this;
        }

        /**
         * Clears the builder's reference before returning, so each builder yields one object; a
         * later name call throws NullPointerException and a second build returns null.
         */
        public AdminOrg build() {
            AdminOrg tmp = this.adminOrg;
            this.adminOrg = null;
            return tmp;
        }
    }

    public String getName() {
        return name;
    }

    
}
