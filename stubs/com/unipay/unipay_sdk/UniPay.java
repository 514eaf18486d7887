/*
 * Stand-in for the UniPay SMS billing SDK (billing, can't be had here). No SMS is sent: it
 * answers unpaid (arg1 2) unless a test's own call to setPaid(true) makes it answer paid (arg1 1).
 */
package com.unipay.unipay_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.unipay.beans.GameBaseBean;
import com.unipay.beans.PayValueBean;

public class UniPay {
	public enum payType {
		VAC
	}

	private static final UniPay instance = new UniPay();
	private boolean paid;

	public static UniPay getInstance() {
		return instance;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void pay(Activity activity, GameBaseBean base, PayValueBean value, payType type,
			Handler handler) {
		Message msg = handler.obtainMessage();
		msg.arg1 = paid ? 1 : 2;
		msg.arg2 = type.ordinal();
		msg.obj = (paid ? "paid: " : "not paid: ") + value;
		handler.sendMessage(msg);
	}
}
