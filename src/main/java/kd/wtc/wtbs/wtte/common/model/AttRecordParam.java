/*
 * Immutable set of switches plus one date for an attendance-record run in the wtte app. Values are
 * collected on the mutable nested Builder, then build() passes the builder to the private
 * constructor, which copies every field once. Only the Builder can create an instance, and the
 * result offers getters only. Any switch left unset on the builder is false, and recaldate is
 * null.
 */
package kd.wtc.wtbs.wtte.common.model;

import java.util.Date;

/**
 * wtte 应用的考勤记录参数：各开关与算薪截止日期，用 builder() 构建。
 */
public class AttRecordParam {

    /**
     * Every field is final and assigned only in the constructor, so an instance never changes
     * after build(); the names mirror field keys and are kept as they stand, including
     * checkboxfield and checkboxfield1.
     */
    private final boolean adjustmentatteitem;
    private final boolean adjustmentbill;
    private final boolean attefile;
    private final boolean bill;
    private final boolean checkboxfield;
    private final boolean checkboxfield1;
    private final boolean evectionbill;
    private final boolean needfreeze;
    private final boolean overtimebill;
    private final boolean schedule;
    private final boolean supplementbill;
    private final boolean supplyoriginalcard;
    private final boolean vacationbill;
    /**
     * Date is mutable and is kept as the same instance the builder held, so changing that Date
     * later also changes what getRecaldate returns.
     */
    private final Date recaldate;

    /**
     * The constructor copies all fourteen values at once, so changing the builder after build()
     * does not affect objects already built.
     */
    private AttRecordParam(Builder builder) {
        this.adjustmentatteitem = builder.adjustmentatteitem;
        this.adjustmentbill = builder.adjustmentbill;
        this.attefile = builder.attefile;
        this.bill = builder.bill;
        this.checkboxfield = builder.checkboxfield;
        this.checkboxfield1 = builder.checkboxfield1;
        this.evectionbill = builder.evectionbill;
        this.needfreeze = builder.needfreeze;
        this.overtimebill = builder.overtimebill;
        this.schedule = builder.schedule;
        this.supplementbill = builder.supplementbill;
        this.supplyoriginalcard = builder.supplyoriginalcard;
        this.vacationbill = builder.vacationbill;
        this.recaldate = builder.recaldate;
    }

    /**
     * The only entry point for creating an instance, since the constructor is private.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each getter returns its field unchanged; a flag never set on the builder reads as false.
     */
    public boolean isAdjustmentatteitem() {
        return adjustmentatteitem;
    }

    public boolean isAdjustmentbill() {
        return adjustmentbill;
    }

    public boolean isAttefile() {
        return attefile;
    }

    public boolean isBill() {
        return bill;
    }

    public boolean isCheckboxfield() {
        return checkboxfield;
    }

    public boolean isCheckboxfield1() {
        return checkboxfield1;
    }

    public boolean isEvectionbill() {
        return evectionbill;
    }

    public boolean isNeedfreeze() {
        return needfreeze;
    }

    public boolean isOvertimebill() {
        return overtimebill;
    }

    public boolean isSchedule() {
        return schedule;
    }

    public boolean isSupplementbill() {
        return supplementbill;
    }

    public boolean isSupplyoriginalcard() {
        return supplyoriginalcard;
    }

    public boolean isVacationbill() {
        return vacationbill;
    }

    public Date getRecaldate() {
        return recaldate;
    }

    /**
     * The builder is mutable and can be reused: each build() call captures the current values in a
     * new instance, so a template builder can produce several objects that differ in one switch.
     */
    public static class Builder {

        /**
         * Fields default to false and null, which is how any switch not named in the chain ends up
         * in the built object.
         */
        private boolean adjustmentatteitem;
        private boolean adjustmentbill;
        private boolean attefile;
        private boolean bill;
        private boolean checkboxfield;
        private boolean checkboxfield1;
        private boolean evectionbill;
        private boolean needfreeze;
        private boolean overtimebill;
        private boolean schedule;
        private boolean supplementbill;
        private boolean supplyoriginalcard;
        private boolean vacationbill;
        private Date recaldate;

        /**
         * Each setter stores one value and returns this, so calls chain in any order; a setter
         * called twice keeps the last value.
         */
        public Builder adjustmentatteitem(boolean adjustmentatteitem) {
            this.adjustmentatteitem = adjustmentatteitem;
            return this;
        }

        public Builder adjustmentbill(boolean adjustmentbill) {
            this.adjustmentbill = adjustmentbill;
            return this;
        }

        public Builder attefile(boolean attefile) {
            this.attefile = attefile;
            return this;
        }

        public Builder bill(boolean bill) {
            this.bill = bill;
            return this;
        }

        public Builder checkboxfield(boolean checkboxfield) {
            this.checkboxfield = checkboxfield;
            return this;
        }

        public Builder checkboxfield1(boolean checkboxfield1) {
            this.checkboxfield1 = checkboxfield1;
            return this;
        }

        public Builder evectionbill(boolean evectionbill) {
            this.evectionbill = evectionbill;
            return this;
        }

        public Builder needfreeze(boolean needfreeze) {
            this.needfreeze = needfreeze;
            return this;
        }

        public Builder overtimebill(boolean overtimebill) {
            this.overtimebill = overtimebill;
            return this;
        }

        public Builder schedule(boolean schedule) {
            this.schedule = schedule;
            return this;
        }

        public Builder supplementbill(boolean supplementbill) {
            this.supplementbill = supplementbill;
            return this;
        }

        public Builder supplyoriginalcard(boolean supplyoriginalcard) {
            this.supplyoriginalcard = supplyoriginalcard;
            return this;
        }

        public Builder vacationbill(boolean vacationbill) {
            this.vacationbill = vacationbill;
            return this;
        }

        /**
         * The Date is stored without copying, so the caller should not modify it after passing it
         * in.
         */
        public Builder recaldate(Date recaldate) {
            this.recaldate = recaldate;
            return this;
        }

        /**
         * build() can be called more than once, and each call returns a new, independent object.
         */
        public AttRecordParam build() {
            return new AttRecordParam(this);
        }
    }
}
