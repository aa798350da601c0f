/*
 * Parallel tables of product identifiers and prices: index i of each array describes one product.
 */
package com.braratro.thirdparty.purchase;

public class PurchaseConstant {
	
	public final static String[] purChaseItemArray={"dota_pay_000","dota_pay_010","dota_pay_020","dota_pay_030","dota_pay_040","dota_pay_050","dota_pay_060",};
	public final static int[] purChaseItemPriceArray={25,648,328,198,98,30,6};
}
