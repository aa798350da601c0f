/*
 * Rearranges a partner string by cutting it into five pieces and swapping the second and fourth
 * pieces, using fixed cut points in each method.
 */
package com.pelvodex.paymentcenter.util.payutil.alix;

public class PartnerUtil {

	// to modify short partner number to a long one
	public static String getLongPartnerInfo(String partnerInfo) {
		int length = partnerInfo.length();
		String[] arrPartner = null;
		// Cuts at 10, 25, length-25 and length-15, so input shorter than 50 characters makes
		// substring throw.
		arrPartner = new String[] {
				partnerInfo.substring(0, 10),
				partnerInfo.substring(10, 25),
				partnerInfo.substring(25, length - 25),
				partnerInfo.substring(length - 25, length - 15),
				partnerInfo.substring(length - 15, length) };
		StringBuffer sb = new StringBuffer();
		sb.append(arrPartner[0]).append(arrPartner[3]).append(arrPartner[2])
				.append(arrPartner[1]).append(arrPartner[4]);

		return sb.toString();
	}

	// to set and modify partner number
	public static String getShortPartnerInfo(String partnerInfo) {
		int length = partnerInfo.length();
		String[] arrPartner = null;
		// Cuts at 2, 5, length-5 and length-3, so the input needs at least 10 characters; for
		// example, "ABCDEFGHIJ" becomes "ABFGCDEHIJ".
		arrPartner = new String[] { partnerInfo.substring(0, 2),
				partnerInfo.substring(2, 5),
				partnerInfo.substring(5, length - 5),
				partnerInfo.substring(length - 5, length - 3),
				partnerInfo.substring(length - 3, length) };
		StringBuffer sb = new StringBuffer();
		sb.append(arrPartner[0]).append(arrPartner[3]).append(arrPartner[2])
				.append(arrPartner[1]).append(arrPartner[4]);

		return sb.toString();
	}
}
