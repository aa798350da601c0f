/*
 * Pairs one list record of any type with the label of the section it is grouped under; both fields
 * are public and can be changed.
 */
package com.pelvodex.paymentcenter.vo;

/**
 * 分组列表的一行：记录本身(如ChargeInfoVo)与它所属的分组(年份)
 */
public class SectionListItem {

	public Object item;
	public String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}
}
