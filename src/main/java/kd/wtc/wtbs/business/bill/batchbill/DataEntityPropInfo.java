/*
 * Holds one property as a plain mutable object: its name, the names of its owning entity and that
 * entity's parent, two independent false-by-default placement flags, and an optional link to a
 * corresponding instance. Nothing is validated, so any field may stay null.
 */
package kd.wtc.wtbs.business.bill.batchbill;

/**
 * 实体和实体属性信息表，用于开单对应关系以及批量修改单的赋值
 */
public class DataEntityPropInfo {

	/**
	 * 主DyName
	 */
	private String parentParent;

	/**
	 * 所属DyName
	 */
	private String parent;

	/**
	 * 属性名
	 */
	private String propName;

    /**
     * 对应属性
     */
    private DataEntityPropInfo valueProp;

    /**
     * 所属实体
     */
    private boolean isEntry = false;
    
    /**
     * 所属子项
     */
    private boolean isSubEntry = false;

	public String getParentParent() {
		return parentParent;
	}

	public void setParentParent(String parentParent) {
		this.parentParent = parentParent;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public DataEntityPropInfo getValueProp() {
		return valueProp;
	}

	/**
	 * Stores a reference to another instance, so chains can form, and no cycle or self-link check
	 * is made.
	 */
	public void setValueProp(DataEntityPropInfo valueProp) {
		this.valueProp = valueProp;
	}

	public boolean isEntry() {
		return isEntry;
	}

	public void setEntry(boolean entry) {
		isEntry = entry;
	}
	
	public boolean isSubEntry() {
		return isSubEntry;
	}

	/**
	 * Set independently of setEntry, since the class does not require isEntry to be true when this
	 * flag is.
	 */
	public void setSubEntry(boolean subEntry) {
		isSubEntry = subEntry;
	}

}
