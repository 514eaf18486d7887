/*
 * Runs the confirmation dialog of a payment flow. It shows the price and a service phone number.
 * On confirm it first asks a server whether this device has already paid. Depending on the reply,
 * it either reports that result or asks a second server call for a new order id and opens
 * UniPaySecondConfirm. Both HTTP calls run on plain worker threads and post exactly one Message
 * each to a Handler on the main thread. Outcomes other than opening the confirm activity are
 * announced through UniPayBroadCastConfigs.sendBroadCast. The order id is handed on through the
 * static UniPayPresetParameter.orderId.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UniPayStartDialog extends Dialog 
{
	
    private TextView unipayTipsTx;
    
    /**
     * Written by whichever background request finished last, with either the response body or the
     * HTTP status code as text. Handlers never read this field; the value travels inside the
     * Message bundle instead.
     */
    private String responseStr = "";
    
    private TextView unipayCustomerPhoneTx;
    
    /**
     * Message codes shared by both handlers: sendMessage and sendCheckPayedMessage map the bundle
     * key "error" to 1 and "value" to 2.
     */
    private static final int MSG_WHAT_ERROR = 1;
    
    private static final int MSG_WHAT_OK = 2;
    
    /**
     * Values of the orderStatus field in the paid-check reply: checkPayed treats "0" as already
     * paid, and both "1" and "2" as a reason to request a new order.
     */
    private static final String PAY_SUCCESS="0";
    private static final String PAY_PRA_ERROR="1";
    private static final String PAY_FAILED="2";
    
    /**
     * Shown from the confirm click until a final outcome; every path that ends the flow dismisses
     * it.
     */
    private UniPayProgressDialog unipayStartProgress;
    
    /**
     * Created without a Looper argument, so it runs on the thread that built the dialog. That lets
     * it dismiss the progress and start an activity after the worker thread in callRequestOrderId
     * posts its result.
     */
    private Handler requestOrderIdHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            
            Bundle data = msg.getData();
            
            // The order request is always the last network step, so the progress is dismissed
            // whatever the outcome.
            unipayStartProgress.dismiss();
            
            if(msg.what==MSG_WHAT_ERROR)
            {
                String error = data.getString("error");
                
                UnipayLogConfigs.logs("向渠道服务器发起订单请求:错误信息->"+error);
                
                UniPayBroadCastConfigs.sendBroadCast(context, UniPayBroadCastConfigs.RESULT_NO_ORDER);
                
            }else if(msg.what==MSG_WHAT_OK)
            {
                String value = data.getString("value");
                
                UnipayLogConfigs.logs("向渠道服务器发起订单请求:反馈信息->"+value);
                
                // The order id is kept only in UniPayPresetParameter.orderId, so it must be stored
                // before the confirm activity is started on the next line.
                setOrderId(value);
                
                startConfirmActivity();
                
            }
            
        }
        
    };
    
    /**
     * Unlike the order handler, this one leaves the progress visible on success, because
     * checkPayed may go on to request an order and that handler dismisses it.
     */
    private Handler checkPayedHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            
            Bundle data = msg.getData();
            
            if(msg.what==MSG_WHAT_ERROR)
            {
                String error = data.getString("error");
                
                UnipayLogConfigs.logs("向渠道服务器请求检查是否已经付费:错误信息->"+error);
                
                unipayStartProgress.dismiss();
                
                // A failed check means the paid state is not known, so RESULT_UNKNOWN is sent
                // rather than RESULT_NO_ORDER.
                UniPayBroadCastConfigs.sendBroadCast(context, UniPayBroadCastConfigs.RESULT_UNKNOWN);
                
            }else if(msg.what==MSG_WHAT_OK)
            {
                String value = data.getString("value");
                
                UnipayLogConfigs.logs("向渠道服务器请求检查是否已经付费:反馈信息->"+value);
                
                checkPayed(value);
                
            }
            
        }
        
    };
    
    private Context context;
    
    /**
     * The context is kept because broadcasts, the toast, the progress dialog and startActivity all
     * go through it; UnipayStartActivity passes itself here.
     */
    public UniPayStartDialog(Context context,int theme)
    {
        super(context, theme);
        
        this.context = context;
        
        initialize(context);
        
    }
    
    /**
     * Example: a reply of {"orderStatus":"0"} dismisses the progress and broadcasts RESULT_PAYED,
     * while "1" or "2" keep the progress up and start a new order request. An unparsable reply
     * yields "", which matches no branch, so nothing further is sent.
     */
    private void checkPayed(String json)
    {
        String payedResult = getcheckPayedFromJson(json);
        
        if(payedResult.equals(PAY_SUCCESS))
        {
        	unipayStartProgress.dismiss();
        	
            UniPayBroadCastConfigs.sendBroadCast(context, UniPayBroadCastConfigs.RESULT_PAYED);
            
        }else if(payedResult.equals(PAY_FAILED))
        {
        	requestOrderId();
        	
        }else if(payedResult.equals(PAY_PRA_ERROR))
        {
        	requestOrderId();
        }
    }
    
    private void requestOrderId()
    {
        runRequestOrderId();
    }
    
    /**
     * org.json getString throws JSONException when the key is missing, so both bad JSON and an
     * absent orderStatus end up returning "".
     */
    private String getcheckPayedFromJson(String json)
    {
        String orderStatus = "";
        
        try 
        {
            JSONObject jsonObject = new JSONObject(json);
            
            orderStatus = jsonObject.getString("orderStatus");
            
        } catch (JSONException e) 
        {
            e.printStackTrace();
        }
        
        return orderStatus;
    }
    
    /**
     * setContentView has to run first, because setClickEvent and initViews look up views in the
     * layout it inflates.
     */
    private final void initialize(Context context)
    {
        setContentView(R.layout.unipay_start_dialog);
        
        setClickEvent();
        
        initProgressDialog();
        
        initViews();
        
    }
    
    private void initViews()
    {
        unipayTipsTx = (TextView)findViewById(R.id.unipay_tips_txt);
        
        // price is a string such as "199.0" set by UnipayStartActivity, so dividing the parsed
        // float by 100 shows 1.99. A non-numeric price makes Float.valueOf throw
        // NumberFormatException here.
        String via = "<font color='red'>"+Float.valueOf(UniPayPresetParameter.price)/100+"</font>";
        String want = "<font color=\"#606060\">您将选择使用『"+UniPayFixedParameter.payBusinessName +"』业务 共需花费人民币</font>";
        String rmb = "<font color='red'>元</font>";
        
        // Html.fromHtml lets the gray lead text, the red amount and the red currency sign share
        // one TextView.
        unipayTipsTx.setText(Html.fromHtml(want+via+rmb));
        
        unipayCustomerPhoneTx = (TextView)findViewById(R.id.unipay_customer_phone_tx);
        unipayCustomerPhoneTx.setText(UniPayFixedParameter.customerPhone);
        
    }
    
    private void initProgressDialog()
    {
        unipayStartProgress = new UniPayProgressDialog(context, R.style.dialog);
        
    }
    
    private void setClickEvent()
    {
        ImageButton ibtn = (ImageButton)findViewById(R.id.unipay_exit_start_ibtn);
        
        ibtn.setOnClickListener(new View.OnClickListener() 
        {
            
            @Override
            public void onClick(View v) 
            {
                dismiss();
                
            }
        });
        
        Button btn = (Button)findViewById(R.id.unipay_confirm_btn);
        
        btn.setOnClickListener(new View.OnClickListener() 
        {
            
            @Override
            public void onClick(View v) 
            {
                // This is only a local connectivity test; server failures still arrive later
                // through the handlers.
                if(checkNetworkOK())
                {
                    // The worker thread starts before show(). Its reply is delivered to a handler
                    // on this same main thread, so it cannot be processed until this click handler
                    // returns. By then the progress is already visible.
                    runCheckPayed();
                    
                    dismiss();
                    
                    unipayStartProgress.show();
                    
                }else
                {
                    Toast.makeText(context, "亲，网络不给啊！", Toast.LENGTH_SHORT).show();
                    
                }
            }
        });
        
    }
    
    /**
     * Returns true only when an active network exists and reports itself available; with no active
     * network, getActiveNetworkInfo returns null.
     */
    private boolean checkNetworkOK()
    {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo info = cManager.getActiveNetworkInfo();
        
        if (info != null && info.isAvailable()) 
        {
            return true;
            
        }else
        {
            return false;
            
        }
    }
    
    /**
     * Reached only from a successful order reply, after setOrderId has stored the id.
     */
    private void startConfirmActivity()
    {
        Intent intent = new Intent();
        
        intent.setClass(context, UniPaySecondConfirm.class);
        
        context.startActivity(intent);
        
    }
    
    /**##################################访问渠道数据服务器#############################################  */
    
    private void runRequestOrderId()
    {
        // Android forbids network I/O on the main thread, so the request runs on a new plain
        // thread and reports back only through requestOrderIdHandler.
        Runnable runnable = new Runnable() 
        {
            
            @Override
            public void run() 
            {
                callRequestOrderId();
                
            }
        };
        
        new Thread(runnable).start();
        
    }
    
    private void runCheckPayed()
    {
        // Same pattern for the paid-status check; every confirm click starts a fresh thread.
        Runnable runnable = new Runnable() 
        {
            
            @Override
            public void run() 
            {
                callCheckPayed();
                
            }
        };
        
        new Thread(runnable).start();
        
    }
    
    private void setOrderId(String result)
    {
        UniPayPresetParameter.orderId = getOrderId(result);
        
    }
    
    /**
     * Builds the order JSON from the shared parameter classes, POSTs it, and turns every outcome
     * into exactly one message. HTTP 200 sends the body, any other status sends the code as text,
     * and any exception sends its text.
     */
    private void callRequestOrderId()
    {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        
        HttpPost httpRequest = new HttpPost(UniPayChannelSerAPI.CALL_ORDERID_URL);
       
        httpRequest.addHeader("Content-Type","application/json");
        
        // Both timeouts are 10000 ms, so a stalled connect or a stalled read ends in the catch
        // block, as an error message, after about 10 seconds each.
        httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
        
        httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
       
        UniPayOrderBean orderBean = new UniPayOrderBean();
       
        fillOrderBean(orderBean);
       
        String requestJson = UniPayJsonConverter.orderBeanToJson(orderBean);
     
        try
        {
            StringEntity se = new StringEntity(requestJson,"UTF-8");
           
            se.setContentType("application/json");
            
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
            
            httpRequest.setEntity(se);
           
            HttpResponse response = httpClient.execute(httpRequest);
            
            // Only status 200 counts as success; redirects and other 2xx codes are reported as
            // errors.
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
            {
            	 responseStr = EntityUtils.toString(response.getEntity());
           	
           	      sendMessage("value", responseStr);
           	 
            }else
            {
            	 responseStr = String.valueOf(response.getStatusLine().getStatusCode());
            	 
            	 sendMessage("error", responseStr);
            	 
            }
           
        } catch (Exception e)
        {
            e.printStackTrace();
            
            sendMessage("error", e.toString());
        }
    }
   
    /**
     * Sends only appId and deviceId; the orderStatus in the reply decides in checkPayed whether a
     * new order is needed.
     */
    private void callCheckPayed()
    {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        
        HttpPost httpRequest = new HttpPost(UniPayChannelSerAPI.CALL_CHECK_PAYED_URL);
        
        httpRequest.addHeader("Content-Type","application/json");
        
        httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
        
        httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10000);
        
        String requestJson = UniPayJsonConverter.checkPayedRequestJson(UniPayPresetParameter.appId,UniPayPresetParameter.deviceId);
     
        try
        {
            StringEntity se = new StringEntity(requestJson,"UTF-8");

            se.setContentType("application/json");
           
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
            
            httpRequest.setEntity(se);
          
            HttpResponse response = httpClient.execute(httpRequest);
          
            if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
            {
            	 responseStr = EntityUtils.toString(response.getEntity());
            	
            	 sendCheckPayedMessage("value", responseStr);
            	 
            }else
            {
            	 responseStr = String.valueOf(response.getStatusLine().getStatusCode());
            	
            	 sendCheckPayedMessage("error", responseStr);
            	 
            }
           
        } catch (Exception e)
        {
            e.printStackTrace();
           
            sendCheckPayedMessage("error", e.toString());
            
        }
    }
    
    /**
     * A key other than "error" or "value" would leave what at 0, which neither handler branch
     * handles. The callers only ever pass those two keys.
     */
    private void sendMessage(String msgCode,String msgStr)
    {
        Message msg = new Message();
        
        Bundle data = new Bundle();
        
        data.putString(msgCode, msgStr);
        
        msg.setData(data);
        
        if(msgCode.equals("error"))
        {
            msg.what = MSG_WHAT_ERROR;
            
        }else if(msgCode.equals("value"))
        {
            msg.what = MSG_WHAT_OK;
            
        }
        
        requestOrderIdHandler.sendMessage(msg);
        
    }
    
    /**
     * Mirrors sendMessage but targets checkPayedHandler, so the two requests never share a
     * handler.
     */
    private void sendCheckPayedMessage(String msgCode,String msgStr)
    {
        Message msg = new Message();
       
        Bundle data = new Bundle();
       
        data.putString(msgCode, msgStr);
        
        msg.setData(data);
        
        if(msgCode.equals("error"))
        {
            msg.what = MSG_WHAT_ERROR;
           
        }else if(msgCode.equals("value"))
        {
            msg.what = MSG_WHAT_OK;
            
        }
        
        checkPayedHandler.sendMessage(msg);
        
    }
    
    /**
     * Copies the values set by UnipayStartActivity and the fixed configuration into the bean.
     * Those fields are filled in the activity's onCreate, before this dialog can be opened.
     */
    public void fillOrderBean(UniPayOrderBean orderBean)
    {
    	orderBean.setAppName(UniPayPresetParameter.appName);
    	orderBean.setFeeName(UniPayFixedParameter.vacName);
    	orderBean.setPayFee(UniPayPresetParameter.price);
    	orderBean.setAppDeveloper(UniPayFixedParameter.company);
    	orderBean.setAppId(UniPayPresetParameter.appId);
    	orderBean.setServiceId(UniPayFixedParameter.vacCode);
    	orderBean.setChannelid(UniPayFixedParameter.payChannelId);
    	orderBean.setCpid(UniPayFixedParameter.cpId);
    	orderBean.setImei(UniPayPresetParameter.deviceId); 	
    	orderBean.setAppversion(UniPayPresetParameter.version);
    	orderBean.setVirtualAppId(UniPayFixedParameter.virtualAppId);
      
    }
    
    /**
     * Returns "" if the reply is not JSON or lacks orderId. setOrderId still stores that empty id
     * before the confirm activity starts.
     */
    private String getOrderId(String result)
    {
        String orderId = "";
        
        try 
        {
            JSONObject jsonObject = new JSONObject(result);
           
            orderId = jsonObject.getString("orderId");
           
        } catch (JSONException e) 
        {
            e.printStackTrace();
           
        }
       
        return orderId;
    }
}
