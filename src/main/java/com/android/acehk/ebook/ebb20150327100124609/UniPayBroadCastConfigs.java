/*
 * Result codes for a payment, plus a helper that broadcasts one of them as the int extra
 * "payResult". The Intent action is whatever UniPayPresetParameter.packageName holds at call time,
 * so receivers must register for that action and packageName must be set before sending.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.content.Context;
import android.content.Intent;

public class UniPayBroadCastConfigs {

	public final static int RESULT_UNKNOWN = 0;
	public final static int RESULT_NO_ORDER = 1;
	public final static int RESULT_FAILED = 2;
	public final static int RESULT_SUCCESS = 3;
	public final static int RESULT_TIMEOUT = 4;
	public final static int RESULT_UNICOM_FAILED = 5;
	public final static int RESULT_PAYED = 6;
	public final static int RESULT_ALIPAY_OK = 7;
	
	public static final String PAY_RESULT = "payResult";
	
	public static void sendBroadCast(Context context,int paynum){
		Intent msgrcv = new Intent(UniPayPresetParameter.packageName);
		msgrcv.putExtra(PAY_RESULT, paynum);
		context.sendBroadcast(msgrcv);
	}
}
