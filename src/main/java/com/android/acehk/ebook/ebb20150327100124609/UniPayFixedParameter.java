/*
 * Merchant and product identifiers and display text for the payment flow, held as mutable public
 * statics.
 */
package com.android.acehk.ebook.ebb20150327100124609;

public class UniPayFixedParameter {

	public static String cpId = "YOUR_CP_ID";
	public static String cpCode = "YOUR_CP_CODE";
	public static String virtualAppId = "YOUR_VIRTUAL_APP_ID";
	public static String vacCode = "YOUR_VAC_CODE";
	public static String payChannelId = "YOUR_PAY_CHANNEL_ID";
	public static String company = "示例软件有限公司";
	public static String customerPhone = "400 000 0000";
	public static String payBusinessName = "vip阅读";
	public static String vacName = "vip阅读";
}
