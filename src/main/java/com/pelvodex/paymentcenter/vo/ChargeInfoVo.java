/*
 * Holds one charge record's display strings as a plain bean: header text, mode, order number,
 * summary, date and time. Each getter returns exactly what its setter stored, with no parsing or
 * validation, and a field reads null until set.
 */
package com.pelvodex.paymentcenter.vo;

public class ChargeInfoVo {
	private String headerText; 
	private String chargeMode; 
	private String orderNo; 
	private String summary; 
	/**
	 * Date and time are kept in separate string fields, so any formatting or combining of the two
	 * is left to callers.
	 */
	private String chargeDate; 
	private String time;
	
	public String getHeaderText() {
		return headerText;
	}
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
	public String getChargeMode() {
		return chargeMode;
	}
	public void setChargeMode(String chargeMode) {
		this.chargeMode = chargeMode;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getChargeDate() {
		return chargeDate;
	}
	public void setChargeDate(String chargeDate) {
		this.chargeDate = chargeDate;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

}
