/*
 * Walks the payment flows: SMS billing through UnipayStartActivity and its confirm screen, a
 * device the server already knows as paid, a server that is down, and Alipay. UniPay and AliPay
 * refuse until setPaid(true). Every case ends by reading PayStatus from ebConfig, the flag Read
 * checks before the VIP chapters.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.unipay.unipay_sdk.UniPay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.VendorServer;

public class PaymentTest extends AppTest {

	@After
	public void refuseAgain() {
		// Both flags are static, so they are reset after each case; otherwise a paying case would
		// carry into the next one.
		UniPay.getInstance().setPaid(false);
		AliPay.setPaid(false);
	}

	@Test
	public void smsPaymentThatTheSdkRefusesLeavesTheBookUnpaid() throws Exception {
		UnipayStartActivity pay = payBySms();
		UniPaySecondConfirm confirm = confirmScreen(pay);
		assertEquals("1.99元", text(confirm, R.id.unipay_remind_buy_price_tx));
		assertEquals("版本：V1.0", text(confirm, R.id.unipay_confirm_versionname_tx));
		confirm.findViewById(R.id.unipay_confirm_pay_yes_btn).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(confirm.isFinishing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("支付失败"));
		assertEquals(0, payStatus());
	}

	@Test
	public void acceptedSmsPaymentIsReportedAndOpensTheVipChapters() throws Exception {
		// start builds the chapter index first, which the chapter click at the end of this case
		// depends on.
		Cover cover = start();
		UniPay.getInstance().setPaid(true);
		UnipayStartActivity pay = payBySms();
		UniPaySecondConfirm confirm = confirmScreen(pay);
		// VendorServer is told this order is paid before the user confirms it.
		VendorServer.markOrderPaid(UniPayPresetParameter.orderId);
		confirm.findViewById(R.id.unipay_confirm_pay_yes_btn).performClick();
		waitUntil(pay::isFinishing);
		assertEquals(1, payStatus());
		assertTrue(ShadowLog.getLogsForTag("StatsImReport").get(0).msg.endsWith(UniPayPresetParameter.orderId));

		cover.findViewById(R.id.btn_index).performClick();
		BookIndex index = open(shadowOf(cover).getNextStartedActivity());
		((ListView) index.findViewById(R.id.indexId)).performItemClick(null, 4, 4);
		AppPageActivity read = open(shadowOf(index).getNextStartedActivity());
		assertTrue(text(read, R.id.read_text).startsWith("####第五章"));
	}

	@Test
	public void deviceThatPaidBeforeIsTakenAsPaid() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		VendorServer.markDevicePaid("860000000000001");
		UnipayStartActivity pay = payBySms();
		// A known device id skips the confirm screen: the start activity finishes by itself and
		// shows the already-paid Toast.
		waitUntil(pay::isFinishing);
		assertEquals("亲，已经支付过啦！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, payStatus());
	}

	@Test
	public void channelServerDownFailsThePayment() throws Exception {
		VendorServer.stop();
		try {
			payBySms();
			waitUntil(() -> "未知原因，支付失败!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restarted in finally, so later cases in this class still find a running server.
			VendorServer.start();
		}
		assertEquals(0, payStatus());
	}

	@Test
	public void alipayPaysOnlyWhenTheClientAccepts() throws Exception {
		UnipayStartActivity pay = Robolectric.buildActivity(UnipayStartActivity.class).setup().get();
		pay.findViewById(R.id.unipay_ali_ll).performClick();
		PayAlipay alipay = open(shadowOf(pay).getNextStartedActivity());
		waitUntil(alipay::isFinishing);
		// AliPay refuses by default, so the result lacks the 9000 status and PayAlipay shows its
		// failure Toast.
		assertEquals("支付宝支付失败!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, payStatus());

		AliPay.setPaid(true);
		pay.findViewById(R.id.unipay_ali_ll).performClick();
		open(shadowOf(pay).getNextStartedActivity());
		// This time the wait is on the start activity itself, which finishes once the payment has
		// succeeded.
		waitUntil(pay::isFinishing);
		assertEquals(1, payStatus());
	}

	private static UnipayStartActivity payBySms() {
		UnipayStartActivity pay = Robolectric.buildActivity(UnipayStartActivity.class).setup().get();
		// The bill option opens a dialog, and its confirm button starts the SMS payment.
		pay.findViewById(R.id.unipay_bill_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.unipay_confirm_btn).performClick();
		return pay;
	}

	private static UniPaySecondConfirm confirmScreen(UnipayStartActivity pay) throws Exception {
		// The confirm screen may start only after background work, so the helper polls until it
		// appears.
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		return open(shadowOf(pay).getNextStartedActivity());
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int payStatus() {
		// The same preferences file and key that PayAlipay and Read use.
		return RuntimeEnvironment.getApplication().getSharedPreferences("ebConfig", 0).getInt("PayStatus", 0);
	}
}
