/*
 * Account identifier string with a type byte that is compared against the two TYPE_ constants.
 */
package com.zalbevia.teacher.response.vo;

public class Account {

	/**
	 * Static but not final, so these are not compile-time constants and cannot serve as switch
	 * case labels.
	 */
	public static byte TYPE_PHONE = 1;
	public static byte TYPE_COMMON = 2;

	public byte accountType;
	public String account;
}
