/*
 * Top of the bill tree: an id, a parent id, a bill number, three ids for the file and person, and
 * a list of VaBillEntryEntityVo entries, each holding its own sub-entries. Serializing a bill
 * carries the whole tree except the transient DynamicObject in each entry.
 */
package kd.wtc.wtbs.common.model.bill.va;

import java.io.Serializable;
import java.util.List;

public class VaBillVo implements Serializable {

    private Long id;
    private Long parentId;
    private String billNo;
    /**
     * A boxed Long, unlike the primitive attFileBoid in VaBillParseParam, so null here means
     * unset. Unboxing a null into that primitive throws NullPointerException.
     */
    private Long attFileBoId;
    private Long attFileVid;
    private Long attPersonId;
    private List<VaBillEntryEntityVo> entryEntities;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public List<VaBillEntryEntityVo> getEntryEntities() {
        return entryEntities;
    }

    public void setEntryEntities(List<VaBillEntryEntityVo> entryEntities) {
        this.entryEntities = entryEntities;
    }
}
