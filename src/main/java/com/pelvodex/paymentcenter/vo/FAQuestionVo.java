/*
 * Holds one help-question entry as three strings: a tip, a title and a message. Each is returned
 * exactly as set and is null until set.
 */
package com.pelvodex.paymentcenter.vo;

public class FAQuestionVo {
	private String questionTip;
	private String questionTitle;
	private String questionMsg;
	public String getQuestionTip() {
		return questionTip;
	}
	public void setQuestionTip(String questionTip) {
		this.questionTip = questionTip;
	}
	public String getQuestionTitle() {
		return questionTitle;
	}
	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}
	public String getQuestionMsg() {
		return questionMsg;
	}
	public void setQuestionMsg(String questionMsg) {
		this.questionMsg = questionMsg;
	}
	
}
