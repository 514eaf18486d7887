/*
 * Fixed billing constants: original and discounted price, item name and code, pay item number and
 * the apk identifier.
 */
package com.rallatec.comm;

public class BillKey {
	public static final float originalPrice=29.80f;
	public static final float price=1.99f;
	public static final String vacName="vip阅读2";
	public static final String vacCode="140424033356";
	public static final int mPayItem=5;
	
	public static final String apkName="ebb20150327100124609";
}
