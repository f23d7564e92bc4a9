// Stand-in for the platform class kd.sdk.wtc.wtbs.common.access.AccessDtoExt: read-only view of a rule's conditions and expression.
package kd.sdk.wtc.wtbs.common.access;

import java.util.List;

public interface AccessDtoExt {

    String getConditionExpressStr();

    String getConditionExpressType();

    List<? extends ExpressTypeExt> getConditionExpressList();

    List<? extends ConditionDtoExt> getConditionList();
}
