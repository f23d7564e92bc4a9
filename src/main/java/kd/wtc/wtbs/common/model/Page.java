/*
 * Holds one page of records together with its size, start and totals. The totals are not computed
 * here; the caller must set them.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Page<T> implements Serializable {

    private int pageSize;
    private int pageStart;
    private List<T> listRecords;
    /**
     * Stays 0 until setTotalRecord is called, and the same holds for totalPage.
     */
    private int totalRecord;
    private int totalPage;

    private static final long serialVersionUID = 1L;

    public Page() {
        this.listRecords = new ArrayList<>();
    }

    public Page(int pageSize, int pageStart, List<T> listRecords) {
        this.pageSize = pageSize;
        this.pageStart = pageStart;
        // A null list is replaced with an empty one, and the list has no setter, so getListRecords
        // never returns null.
        this.listRecords = listRecords == null ? new ArrayList<>() : listRecords;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageStart() {
        return pageStart;
    }

    public List<T> getListRecords() {
        return listRecords;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(int totalRecord) {
        this.totalRecord = totalRecord;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
