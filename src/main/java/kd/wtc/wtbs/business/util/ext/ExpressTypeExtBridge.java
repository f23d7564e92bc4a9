/*
 * Exposes an ExpressType through the SDK ExpressTypeExt interface. Each of the four getters reads
 * straight from the wrapped object. AccessDtoExtBridge creates one of these for each condition
 * expression entry.
 */
package kd.wtc.wtbs.business.util.ext;

import kd.sdk.wtc.wtbs.common.access.ExpressTypeExt;
import kd.wtc.wtbs.business.daterange.access.ExpressType;

public class ExpressTypeExtBridge implements ExpressTypeExt {

    private ExpressType dto;

    public ExpressTypeExtBridge(ExpressType dto) {
        this.dto = dto;
    }

    @Override
    public String getName() {
        return dto.getName();
    }

    @Override
    public String getLogical() {
        return dto.getLogical();
    }

    @Override
    public String getLeftBracket() {
        return dto.getLeftBracket();
    }

    @Override
    public String getRightBracket() {
        return dto.getRightBracket();
    }
}
