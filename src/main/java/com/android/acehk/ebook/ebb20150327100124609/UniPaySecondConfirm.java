/*
 * Shows a purchase confirmation screen filled from static parameter classes and, on confirm,
 * starts a VAC payment through the UniPay SDK. The SDK reports to unipayHandler; on arg1 1 the
 * activity asks the channel server for the order status, running each query on a new thread after
 * a 500 ms pause. That thread hands the raw response or an error to callChannelSerHandler through
 * sendMessage. processOKMsg turns the orderStatus into a broadcast and queries again while the
 * status is "3", until reDoCount reaches MAX_REDO_COUNT. The paths that end the flow dismiss the
 * progress dialog and finish the activity, and all but SDK code 3 also send a broadcast.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.unipay.beans.GameBaseBean;
import com.unipay.beans.PayValueBean;
import com.unipay.tools.MultimodeConfig;
import com.unipay.unipay_sdk.UniPay;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UniPaySecondConfirm extends Activity {
    // Order status values returned by the channel server
    private static final String PAY_SUCCESS = "0";
    /**
     * Statuses "1" and "2" lead to the same failure broadcast in processOKMsg.
     */
    private static final String PAY_PRA_ERROR = "1";
    private static final String PAY_FAILED = "2";
    private static final String PAY_PROCESSING = "3";
    /**
     * Used as Message.what values; sendMessage leaves what at 0 for any other code, and 0 matches
     * neither branch of callChannelSerHandler.
     */
    private static final int MSG_WHAT_ERROR = 1;
    private static final int MSG_WHAT_OK = 2;
    private GameBaseBean baseBean = null;
    private PayValueBean valueBean = null;
    /**
     * Written on the worker thread in callChannelServer, then passed on by value in the message
     * Bundle rather than read back from this field.
     */
    private String responseStr = "";
    /**
     * Created in setRemindInfoToViews during onCreate, so it exists before the confirm button or
     * either handler can use it.
     */
    private UniPayProgressDialog unipayStartProgress;
    /**
     * Counts the extra status queries made after "processing" replies. The query started by the
     * SDK callback is not counted.
     */
    private int reDoCount = 0;
    /**
     * With a limit of 10, one initial query plus 10 re-queries are made, so the 11th "3" reply
     * leads to the timeout broadcast. Each query waits 500 ms and may take up to 10 s to connect
     * and another 10 s to read.
     */
    private final int MAX_REDO_COUNT = 10;
    /**
     * Built in a field initializer while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper. Results posted from the worker thread are
     * handled on the UI thread, where the dialog can be dismissed.
     */
    Handler callChannelSerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            if (msg.what == MSG_WHAT_ERROR) {
                processErrorMsg(data);
            } else if (msg.what == MSG_WHAT_OK) {
                processOKMsg(data);
            }
        }
    };
    // Receives the result callback of the UniPay SDK
    private Handler unipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("unipay", "\u652f\u4ed8\u56de\u8c03\u7ed3\u679c\uff1a" + msg.arg1 + ";\u56de\u8c03\u7c7b\u578b:" + msg.arg2
                    + ";\u6d88\u606f\u8fd4\u56de:" + msg.obj.toString());
            // Only arg1 is used to choose a branch. Code 1 confirms with the channel server, code
            // 2 sends the failure broadcast, and code 3 closes the screen with no broadcast. Other
            // codes are ignored.
            switch (msg.arg1) {
                case 1:
                    getPayResult();
                    break;
                case 2:
                    UniPayBroadCastConfigs.sendBroadCast(getApplicationContext(), UniPayBroadCastConfigs.RESULT_UNICOM_FAILED);
                    unipayStartProgress.dismiss();
                    finish();
                    break;
                case 3:
                    unipayStartProgress.dismiss();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Any non-200 HTTP status or exception reaches here, and it is reported as RESULT_UNKNOWN
     * rather than RESULT_FAILED.
     */
    private void processErrorMsg(Bundle data) {
        String error = data.getString("error");
        UnipayLogConfigs.logs("\u5411\u6e20\u9053\u670d\u52a1\u5668\u83b7\u53d6\u652f\u4ed8\u72b6\u6001:\u9519\u8bef\u4fe1\u606f->" + error);
        UniPayBroadCastConfigs.sendBroadCast(getApplicationContext(), UniPayBroadCastConfigs.RESULT_UNKNOWN);
        unipayStartProgress.dismiss();
        finish();
    }

    private void processOKMsg(Bundle data) {
        String value = data.getString("value");
        UnipayLogConfigs.logs("\u5411\u6e20\u9053\u670d\u52a1\u5668\u83b7\u53d6\u652f\u4ed8\u72b6\u6001:\u53cd\u9988\u4fe1\u606f->" + value);
        // On unreadable JSON this is the empty string, which matches no branch below. In that case
        // nothing is broadcast and the dialog stays shown.
        String payResult = getPayResultFromJson(value);
        if (payResult.equals(PAY_PRA_ERROR) || payResult.equals(PAY_FAILED)) {
            UniPayBroadCastConfigs.sendBroadCast(getApplicationContext(), UniPayBroadCastConfigs.RESULT_FAILED);
            unipayStartProgress.dismiss();
            finish();
        } else if (payResult.equals(PAY_PROCESSING)) {
            // Still processing: poll again until the retry limit is reached
            if (reDoCount < MAX_REDO_COUNT) {
                UnipayLogConfigs.logs("\u5411\u6e20\u9053\u670d\u52a1\u5668\u83b7\u53d6\u652f\u4ed8:\u91cd\u53d1\u6b21\u6570\uff0c" + reDoCount);
                // getPayResult only starts a thread and returns at once, so the counter is raised
                // before the next reply can arrive on this handler's thread.
                getPayResult();
                reDoCount++;
            } else if (reDoCount == MAX_REDO_COUNT) {
                reDoCount = 0;
                UniPayBroadCastConfigs.sendBroadCast(getApplicationContext(), UniPayBroadCastConfigs.RESULT_TIMEOUT);
                UnipayLogConfigs.logs("\u5411\u6e20\u9053\u670d\u52a1\u5668\u83b7\u53d6\u652f\u4ed8:\u8d85\u65f6\u4e86\uff0c\u4eb2" + reDoCount);
                unipayStartProgress.dismiss();
                finish();
            }
        } else if (payResult.equals(PAY_SUCCESS)) {
            UniPayBroadCastConfigs.sendBroadCast(getApplicationContext(), UniPayBroadCastConfigs.RESULT_SUCCESS);
            unipayStartProgress.dismiss();
            finish();
        }
    }

    /**
     * Reads the order status from the channel server's JSON response.
     */
    private String getPayResultFromJson(String jsonString) {
        String payResult = "";
        try {
            JSONObject jo = new JSONObject(jsonString);
            // A missing orderStatus key throws JSONException just as malformed JSON does, and the
            // method then returns the empty string.
            payResult = jo.getString("orderStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payResult;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unipay_second_confirm);
        // initViews only registers listeners. The dialog they use is created in the next call,
        // before any click can happen.
        initViews();
        setRemindInfoToViews();
    }

    private void setRemindInfoToViews() {
        TextView payBusinessNameTx = (TextView) findViewById(R.id.unipay_remind_buy_what_txt);
        TextView priceTx = (TextView) findViewById(R.id.unipay_remind_buy_price_tx);
        TextView appNameTx = (TextView) findViewById(R.id.unipay_remind_buy_appname_txt);
        TextView appProviderTx = (TextView) findViewById(R.id.unipay_remind_buy_provider_txt);
        TextView customerPhoneTx = (TextView) findViewById(R.id.unipay_remind_buy_phone_txt);
        TextView versionNameTx = (TextView) findViewById(R.id.unipay_confirm_versionname_tx);
        unipayStartProgress = new UniPayProgressDialog(this, R.style.dialog);
        appProviderTx.setText(UniPayFixedParameter.company);
        payBusinessNameTx.setText(UniPayFixedParameter.payBusinessName + "\u6743\u9650");
        // Price is given in cents
        priceTx.setText(Float.valueOf(UniPayPresetParameter.price) / 100 + "\u5143");
        appNameTx.setText(UniPayPresetParameter.appName);
        customerPhoneTx.setText(UniPayFixedParameter.customerPhone);
        versionNameTx.setText("\u7248\u672c\uff1aV" + UniPayPresetParameter.version);
    }

    private void initViews() {
        ImageButton ibtn = (ImageButton) findViewById(R.id.unipay_back_confirm_ibtn);
        Button btnYes = (Button) findViewById(R.id.unipay_confirm_pay_yes_btn);
        Button btnNo = (Button) findViewById(R.id.unipay_confirm_pay_no_btn);
        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown before the SDK call and stays up until a handler dismisses
                // it.
                unipayStartProgress.show();
                callUnicomServer();
            }
        });
        ibtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both beans must exist before UniPay.pay is called, and callUnicomServer builds them first.
     * Each value is logged as it is passed.
     */
    private void setUniPayBeans() {
        baseBean = new GameBaseBean(UniPayFixedParameter.virtualAppId,
                UniPayFixedParameter.cpCode, UniPayFixedParameter.cpId,
                UniPayFixedParameter.company,
                UniPayFixedParameter.customerPhone, UniPayPresetParameter.appName,
                UniPayPresetParameter.uid,
                UniPayFixedParameter.payChannelId);
        valueBean = new PayValueBean(UniPayFixedParameter.vacCode,
                UniPayFixedParameter.payBusinessName, UniPayPresetParameter.price,
                UniPayPresetParameter.orderId);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1a\u865a\u62df\u4f5c\u54c1appid\uff1a" + UniPayFixedParameter.virtualAppId);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1acpCode\uff1a" + UniPayFixedParameter.cpCode);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1acpId\uff1a" + UniPayFixedParameter.cpId);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1acompany\uff1a" + UniPayFixedParameter.company);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1acustomerPhone\uff1a" + UniPayFixedParameter.customerPhone);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1aappName\uff1a" + UniPayPresetParameter.appName);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1auid\uff1a" + UniPayPresetParameter.uid);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1apayChannelId\uff1a" + UniPayFixedParameter.payChannelId);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1avacCode\uff1a" + UniPayFixedParameter.vacCode);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1apayBusinessName\uff1a" + UniPayFixedParameter.payBusinessName);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1aprice\uff1a" + UniPayPresetParameter.price);
        UnipayLogConfigs.logs("\u5411\u8054\u901a\u8bf7\u6c42\uff1aorderId\uff1a" + UniPayPresetParameter.orderId);
    }

    /**
     * Starts the payment through the UniPay SDK.
     */
    private void callUnicomServer() {

        setUniPayBeans();
        // The callback URL is set on the SDK config before pay, so it applies to this payment.
        MultimodeConfig.setCallbackUrl(UniPayChannelSerAPI.CALLBACK_URL);
        // The SDK result is delivered to unipayHandler, which decides whether the channel server
        // is queried.
        UniPay.getInstance().pay(this, baseBean, valueBean, UniPay.payType.VAC, unipayHandler);
    }

    /**
     * Queries the channel server for the payment result on a background thread after a short delay.
     */
    private void getPayResult() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the pause short, and the query still runs.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs on the new thread because Android throws NetworkOnMainThreadException for
                // network I/O on the main thread.
                callChannelServer();
            }
        };
        Thread callThread = new Thread(runnable);
        callThread.start();
    }

    private void callChannelServer() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpRequest = new HttpPost(UniPayChannelSerAPI.CALL_PAYRESULT_URL);

        httpRequest.addHeader("Content-Type", "application/json");
        // Connection and read timeouts are both 10000 ms. A timeout throws, which the catch below
        // reports as an error.
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                10000);
        httpClient.getParams()
                .setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        // The body identifies the order only by UniPayPresetParameter.orderId.
        String requestJson = UniPayJsonConverter
                .payResultRequestJson(UniPayPresetParameter.orderId);
        try {
            StringEntity se = new StringEntity(requestJson, "UTF-8");
            se.setContentType("application/json");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json"));
            httpRequest.setEntity(se);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // Only status 200 counts as a reply. Any other code is sent as error text, for example
            // "500".
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                responseStr = EntityUtils.toString(httpResponse.getEntity());
                sendMessage("value", responseStr);
            } else {
                responseStr = String.valueOf(httpResponse.getStatusLine().getStatusCode());
                sendMessage("error", responseStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from encoding, execution or reading the body are all reported through the
            // error path, so the dialog is still dismissed.
            sendMessage("error", e.toString());
        }
    }

    /**
     * Passes the channel server's result to callChannelSerHandler.
     *
     * @param msgCode "error" or "value"
     * @param msgStr
     */
    private void sendMessage(String msgCode, String msgStr) {
        // msgCode is both the Bundle key and the message type, so the handler reads the same key
        // it branches on.
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString(msgCode, msgStr);
        msg.setData(data);
        // Any other msgCode leaves what at 0, and the handler ignores it.
        if (msgCode.equals("error")) {
            msg.what = MSG_WHAT_ERROR;
        } else if (msgCode.equals("value")) {
            msg.what = MSG_WHAT_OK;
        }
        // Posts to the main-looper handler, moving the result off the worker thread.
        callChannelSerHandler.sendMessage(msg);
    }

    /**
     * This lifecycle override and the ones below only call super and hold no state of their own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }


}
