/*
 * Stand-in for the UniPay SMS billing SDK (billing, can't be had here): keeps the callback URL.
 */
package com.unipay.tools;

public class MultimodeConfig {
	private static String callbackUrl;

	public static void setCallbackUrl(String url) {
		callbackUrl = url;
	}
}
