/*
 * Shared payment state held in mutable static fields; every value starts empty except uid, so
 * readers such as UniPayBroadCastConfigs see empty strings until a value is assigned.
 */
package com.android.acehk.ebook.ebb20150327100124609;

public class UniPayPresetParameter {

	public static String appId = "";// 应用ID
	public static String packageName = "";//应用的包名
	public static String appName = "";// 应用名称
	public static String price = "";// 支付费用
	public static String uid = "vendor"; //业务中购买参数
	public static String orderId = "";// 平台生成的订单
	public static String version = ""; //应用版本号
	public static String deviceId = "";//设备ID
}
