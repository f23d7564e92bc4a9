/*
 * Carries user search criteria: search type and text, the app and permission entity and field, an
 * admin org, a date range and paging values. The form view is transient and its getter is hidden
 * from fastjson, so the view is lost whenever the object is serialised or written as JSON. Every
 * other field travels normally.
 */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.Date;

import com.alibaba.fastjson.annotation.JSONField;
import kd.bos.form.IFormView;

public class UserCustomParam implements Serializable {

    private String userId;
    private String searchType;
    private transient IFormView view;
    /**
     * Primitive, so it is false unless set.
     */
    private boolean containCurrentUser;
    private String searchContent;
    private String appId;
    private String authEntity;
    private String authField;
    /**
     * Boxed, so it can be null, unlike the primitive org ids in AttFileQueryParam.
     */
    private Long affiliateAdminOrgId;
    private Date startDate;
    private Date endDate;
    /**
     * Primitive ints default to 0 when not set, and nothing here checks that they are positive.
     */
    private int pageNum;
    private int pageSize;

    private static final long serialVersionUID = 1L;

    /**
     * With the getter excluded, fastjson never writes the view even though setView exists.
     */
    @JSONField(serialize = false)
    public IFormView getView() {
        return view;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public boolean isContainCurrentUser() {
        return containCurrentUser;
    }

    public void setContainCurrentUser(boolean containCurrentUser) {
        this.containCurrentUser = containCurrentUser;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthEntity() {
        return authEntity;
    }

    public void setAuthEntity(String authEntity) {
        this.authEntity = authEntity;
    }

    public String getAuthField() {
        return authField;
    }

    public void setAuthField(String authField) {
        this.authField = authField;
    }

    public Long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(Long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
