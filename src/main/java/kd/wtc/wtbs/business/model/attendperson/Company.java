/*
 * Models a company as one version in a time sequence, holding only a name. Creation goes through
 * withTimeSeq and its Builder; unlike AdminOrg it does not implement Serializable and declares no
 * serialVersionUID.
 */
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;

/**
 * 公司
 */
public class Company extends AbstractTimeSeqVersion {

    /**
     * 公司名称
     */
    private String name;

    protected Company(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    public static Company.Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity) {
        return new Company.Builder(new Company(timeSeqEntity));
    }

    public static class Builder {

        private Company company;

        protected Builder(Company company) {
            this.company = company;
        }

        /**
         * Returns the company and clears the builder, so name must be called before build; calling
         * it afterwards throws NullPointerException.
         */
        public Company build() {
            Company tmp = this.company;
            this.company = null;
            return tmp;
        }

        public Company.Builder name(String name) {
            this.company.name = name;
            return this;
        }
    }

    public String getName() {
        return name;
    }

    private Company() {
    }
}
