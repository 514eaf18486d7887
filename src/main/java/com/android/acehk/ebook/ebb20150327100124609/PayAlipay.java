/*
 * Runs one Alipay payment for the book. onCreate builds the order text from BillKey's name and
 * price and calls the client on a worker thread. The result comes back to mHandler, which on
 * success stores PayStatus 1 in ebConfig, the flag Read checks, and sends the Alipay-OK broadcast.
 * The activity finishes whatever the outcome.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.rallatec.comm.BillKey;

public class PayAlipay extends Activity {

	// the Alipay client's result comes back here as message RQF_PAY
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AlixId.RQF_PAY:
				String result = (String) msg.obj;
				// Success is decided only by the 9000 status appearing in the result; any other
				// result text gets the failure Toast.
				if (result.contains("resultStatus={9000}")) {
					SharedPreferences sp = getSharedPreferences("ebConfig", MODE_PRIVATE);
					sp.edit().putInt("PayStatus", 1).commit();
					UniPayBroadCastConfigs.sendBroadCast(PayAlipay.this, UniPayBroadCastConfigs.RESULT_ALIPAY_OK);
				} else {
					Toast.makeText(PayAlipay.this, "支付宝支付失败!", Toast.LENGTH_LONG).show();
				}
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String orderInfo = "subject=\"" + BillKey.vacName + "\"&total_fee=\"" + BillKey.price + "\"";
		new Thread() {
			@Override
			public void run() {
				// pay blocks until the client answers, so it runs off the main thread. The
				// handler, created with the activity on the main thread, delivers the result back
				// there.
				String result = new AliPay(PayAlipay.this, mHandler).pay(orderInfo);
				Message msg = new Message();
				msg.what = AlixId.RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
}
