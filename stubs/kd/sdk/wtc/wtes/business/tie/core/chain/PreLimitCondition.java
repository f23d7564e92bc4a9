// Stand-in for the platform class kd.sdk.wtc.wtes.business.tie.core.chain.PreLimitCondition: a person's prepared facts for judging limit conditions.
package kd.sdk.wtc.wtes.business.tie.core.chain;

import java.util.Date;

public interface PreLimitCondition {

    Long getGender();

    Integer getAge();

    Date getBeginServiceDate();

    Date getEntryDate();

    Date getRegularDate();

    Long getLaborRelStatus();

    Long getJobLevel();

    Long getJobGrade();

    Long getObSeq();

    Long getWorkPlace();

    Long getDependencyType();
}
