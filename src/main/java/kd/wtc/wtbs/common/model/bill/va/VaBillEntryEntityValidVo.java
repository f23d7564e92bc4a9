/*
 * Pairs one bill entry with the list of time spans worked out for it. The entry is fixed in the
 * constructor and has no setter, while the span list starts null and is filled later through its
 * setter.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.List;

public class VaBillEntryEntityValidVo implements Serializable {

    private VaBillEntryEntityVo entry;
    private List<VaEntryValidTimeVo> vaEntryValidTimeVoList;

    private static final long serialVersionUID = 1L;

    public VaBillEntryEntityValidVo(VaBillEntryEntityVo entry) {
        this.entry = entry;
    }

    public VaBillEntryEntityVo getEntry() {
        return entry;
    }

    public List<VaEntryValidTimeVo> getVaEntryValidTimeVoList() {
        return vaEntryValidTimeVoList;
    }

    public void setVaEntryValidTimeVoList(List<VaEntryValidTimeVo> vaEntryValidTimeVoList) {
        this.vaEntryValidTimeVoList = vaEntryValidTimeVoList;
    }
}
