/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvodex.paymentcenter.vo;

public class PayInfoVo {

}
