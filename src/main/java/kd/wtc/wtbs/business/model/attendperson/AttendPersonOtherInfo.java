/*
 * Holds person data with no time sequence, at present a single date, and is built only through
 * create(), which returns a Builder around a fresh instance. Unlike most models in this package it
 * does not implement Serializable.
 */
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

/**
 * 人员的其它信息，不需要有时间序列的
 */
public class AttendPersonOtherInfo {
    

    
    /**
     * 第一次有效状态的生效日期
     */
    private Date qtFirstEffectDate;

    public Date getQtFirstEffectDate() {
        return qtFirstEffectDate;
    }

    public static AttendPersonOtherInfo.Builder create() {
        return new AttendPersonOtherInfo.Builder(new AttendPersonOtherInfo());
    }

    public static class Builder {

        private AttendPersonOtherInfo attendPersonOtherInfo;

        protected Builder(AttendPersonOtherInfo attendPersonOtherInfo) {
            this.attendPersonOtherInfo = attendPersonOtherInfo;
        }

        public Builder qtFirstEffectDate(Date qtFirstEffectDate) {
            this.attendPersonOtherInfo.qtFirstEffectDate = qtFirstEffectDate;
            return this;
        }

        /**
         * Hands out the instance and drops the builder's reference, so each builder produces one
         * object.
         */
        public AttendPersonOtherInfo build() {
            AttendPersonOtherInfo tmp = this.attendPersonOtherInfo;
            this.attendPersonOtherInfo = null;
            return tmp;
        }
    }
}
