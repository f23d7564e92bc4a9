/*
 * Serializable holder for a condition expression, stored as a raw string, a type label,
 * ExpressType entries and ConditionDto conditions. The string's space-separated tokens are built
 * on first request and cached in a transient field, so they are never serialized and are rebuilt
 * after deserialization.
 */
package kd.wtc.wtbs.business.daterange.access;

import java.io.Serializable;
import java.util.List;

public class AccessDto implements Serializable {

	private static final long serialVersionUID = 7456740337203357977L;

	private String conditionExpressStr;

	private String conditionExpressType;

	private List<ExpressType> conditionExpressList;

	private List<ConditionDto> conditionList;

	/**
	 * Cache for getConditionExpressToken; it stays null until that method first runs.
	 */
	private transient String[] conditionExpressToken;

	public String getConditionExpressStr() {
		return conditionExpressStr;
	}

	public void setConditionExpressStr(String conditionExpressStr) {
		this.conditionExpressStr = conditionExpressStr;
	}

	public List<ConditionDto> getConditionList() {
		return conditionList;
	}

	public void setConditionList(List<ConditionDto> conditionList) {
		this.conditionList = conditionList;
	}

	public String getConditionExpressType() {
		return conditionExpressType;
	}

	public void setConditionExpressType(String conditionExpressType) {
		this.conditionExpressType = conditionExpressType;
	}

	public List<ExpressType> getConditionExpressList() {
		return conditionExpressList;
	}

	public void setConditionExpressList(List<ExpressType> conditionExpressList) {
		this.conditionExpressList = conditionExpressList;
	}

	public String[] getConditionExpressToken() {
		// conditionExpressStr must be non-null on the first call. Splitting on one space turns "a
		// AND b" into [a, AND, b], while two adjacent spaces yield an empty token.
		if (this.conditionExpressToken == null) {
			conditionExpressToken = this.conditionExpressStr.split(" ");
		}
		return this.conditionExpressToken;
	}
}
