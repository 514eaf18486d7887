/*
 * Stand-in for the Alipay client (billing, can't be had here). Nothing is charged: it answers
 * unpaid (resultStatus 6001) unless a test's own call to setPaid(true) makes it answer paid (9000).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static boolean paid;

	public AliPay(Activity activity, Handler handler) {
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String orderInfo) {
		return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={" + orderInfo + "}";
	}
}
