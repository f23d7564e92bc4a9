/*
 * Presents an internal AccessDto through the SDK AccessDtoExt interface. The two string getters
 * pass straight through. The expression list and the condition list are wrapped element by element
 * in ExpressTypeExtBridge and ConditionDtoExtBridge, so SDK callers only see the Ext types.
 */
package kd.wtc.wtbs.business.util.ext;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;
import kd.sdk.wtc.wtbs.common.access.AccessDtoExt;
import kd.sdk.wtc.wtbs.common.access.ConditionDtoExt;
import kd.sdk.wtc.wtbs.common.access.ExpressTypeExt;
import kd.wtc.wtbs.business.daterange.access.AccessDto;

public class AccessDtoExtBridge implements AccessDtoExt {

    private AccessDto dto;

    public AccessDtoExtBridge(AccessDto dto) {
        this.dto = dto;
    }

    @Override
    public String getConditionExpressStr() {
        return dto.getConditionExpressStr();
    }

    @Override
    public String getConditionExpressType() {
        return dto.getConditionExpressType();
    }

    @Override
    public List<? extends ExpressTypeExt> getConditionExpressList() {
        if (CollectionUtils.isEmpty(dto.getConditionExpressList())) {
            // An empty source list gives the shared immutable empty list, so callers must not add
            // to the result.
            return Collections.EMPTY_LIST;
        }
        // A new list of fresh wrappers is built on every call, so edits to it never reach the
        // dto's list, while each wrapper still reads through to the original element.
        List<ExpressTypeExtBridge> bridges = dto.getConditionExpressList().stream()
            .map(e -> new ExpressTypeExtBridge(e)).collect(Collectors.toList());
        return bridges;
    }

    @Override
    public List<? extends ConditionDtoExt> getConditionList() {
        if (CollectionUtils.isEmpty(dto.getConditionList())) {
            return Collections.EMPTY_LIST;
        }
        List<ConditionDtoExtBridge> bridges = dto.getConditionList().stream()
            .map(e -> new ConditionDtoExtBridge(e)).collect(Collectors.toList());
        return bridges;
    }
}
