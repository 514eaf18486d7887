/*
 * Shows the payment-mode screen and prepares the shared payment parameters. onCreate copies app,
 * device and price details into UniPayPresetParameter and UniPayFixedParameter before any payment
 * option can be picked. Picking the bill option opens UniPayStartDialog; the other option starts
 * PayAlipay. A receiver registered in onResume turns the result codes carried in broadcasts into
 * toasts or an alert. On success or an already-paid result it writes PayStatus 1 to the "ebConfig"
 * preferences and closes the screen.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import appstar.com.cn.service.statistic.StatsImReport;

import com.rallatec.comm.BillKey;

public class UnipayStartActivity extends Activity 
{
    /**
     * These fields are filled by getAppInfo and stay "" if the package lookup fails.
     */
    private String appName = "";
    
    private String appVersion = "";
    
    private String deviceId = "";
    
    private String packageName = "";
    
    private String appId = "";
    
    private void showDialog(String message)
    {
    }

    /**
     * Persists PayStatus 1 before reporting, so the flag is set even if the report call fails. The
     * report passes BillKey.price and the order id stored by the dialog.
     */
    private void reportPayResult()
    {
		SharedPreferences sp = getSharedPreferences("ebConfig", MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putInt("PayStatus", 1);
		ed.commit();
		StatsImReport sir = new StatsImReport(this);
		sir.appPayReport(2, BillKey.price, UniPayPresetParameter.orderId);
    }
    
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // A broadcast without the PAY_RESULT extra is treated as RESULT_UNKNOWN.
            int result = intent.getIntExtra(UniPayBroadCastConfigs.PAY_RESULT, UniPayBroadCastConfigs.RESULT_UNKNOWN);
            
            // The dialog is built for every broadcast but shown only in the RESULT_UNICOM_FAILED
            // case.
            AlertDialog alertDialog = new AlertDialog.Builder(UnipayStartActivity.this)
            .setTitle("提示").create();
            
            alertDialog.setIcon(R.drawable.notification);
            
            switch (result)
            {
                case UniPayBroadCastConfigs.RESULT_UNKNOWN:
                	Toast.makeText(UnipayStartActivity.this, "未知原因，支付失败!", Toast.LENGTH_LONG).show();
                    break;

                /** 订单失败，未完成支付   */
                case UniPayBroadCastConfigs.RESULT_NO_ORDER:
                	Toast.makeText(UnipayStartActivity.this, "订单失败，未完成支付!", Toast.LENGTH_LONG).show();
                    break;

                case UniPayBroadCastConfigs.RESULT_FAILED:
                	Toast.makeText(UnipayStartActivity.this, "很抱歉，支付失败!", Toast.LENGTH_LONG).show();
                    break;

                /** 支付成功  */
                case UniPayBroadCastConfigs.RESULT_SUCCESS:
                	Toast.makeText(UnipayStartActivity.this, "恭喜您，支付成功!", Toast.LENGTH_LONG).show();
                	reportPayResult();
                    finish();
                    break;

                /** 支付失败  */
                case UniPayBroadCastConfigs.RESULT_TIMEOUT:
                	Toast.makeText(UnipayStartActivity.this, "网络超时，支付失败!", Toast.LENGTH_LONG).show();
                    break;

                case UniPayBroadCastConfigs.RESULT_UNICOM_FAILED:
                	alertDialog.setMessage("支付失败，确认允许发送短信权限，检查联通卡正确插入，或服务器繁忙请稍后再试！");
                	alertDialog.show();
                	break;

                // Persists the same PayStatus flag as a success but sends no pay report, since no
                // new order was paid.
                case UniPayBroadCastConfigs.RESULT_PAYED:
                	Toast.makeText(UnipayStartActivity.this, "亲，已经支付过啦！", Toast.LENGTH_LONG).show();
                    SharedPreferences sp = getSharedPreferences("ebConfig", MODE_PRIVATE);
                    Editor ed = sp.edit();
                    ed.putInt("PayStatus", 1);
                    ed.commit();
                    finish();
                    break;
                // Finishes silently; no toast or stored flag is written here.
                case UniPayBroadCastConfigs.RESULT_ALIPAY_OK:
                	finish();
                	break;
            }
        }
    };

    /**
     * Listens for broadcasts whose action string equals this app's package name; the field stays
     * "" if getAppInfo failed.
     */
    private void register()
    {
        IntentFilter intentFilter = new IntentFilter(packageName);
        
        registerReceiver(payResultReceiver,intentFilter);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.unipay_payment_mode);
        
        // Must run before the dialog can be opened, because UniPayStartDialog reads these static
        // parameters in initViews and fillOrderBean.
        setUniPayPara();
        
        initViews();
        
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        
        register();
        
    }
    
    private void initViews()
    {
        
        ImageButton closeBtn = (ImageButton)findViewById(R.id.unipay_back_select_ibtn);
        
        closeBtn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                finish();
                
            }
            
        });
        
        View view = findViewById(R.id.unipay_bill_ll);        
        view.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
               // A new dialog instance is built on every tap, so its views and progress dialog are
               // fresh each time.
               new UniPayStartDialog(UnipayStartActivity.this,R.style.dialog).show();
            }
        });
        
        View ali = findViewById(R.id.unipay_ali_ll);
        ali.setOnClickListener(new View.OnClickListener() 
        {
            
            @Override
            public void onClick(View v) 
            {
                Intent it = new Intent();
                it.setClass(UnipayStartActivity.this, PayAlipay.class);
                startActivity(it);
            }
        });
        
        TextView saySomethingTx = (TextView)findViewById(R.id.unipay_saysomething_tx);
        
        // This text shows BillKey.price, while the dialog shows UniPayPresetParameter.price
        // divided by 100.
        String via = "<font color='red'>"+BillKey.price+"</font>";
        String rmb = "<font color='red'>元</font>";
        String say = "<font color=\"#606060\">&nbsp;&nbsp;&nbsp;&nbsp;更多精彩故事，更多迷人情节，尽在vip章节，出版原价29.8元，现在您只需支付</font>";
        
        saySomethingTx.setText(Html.fromHtml(say+via+rmb));
        
    }
    
    private void setUniPayPara()
    {
        getAppInfo();
        
        // String.valueOf(199.0F) yields "199.0", which UniPayStartDialog parses and divides by
        // 100.
        String price = String.valueOf(199.0F);
        
        UniPayPresetParameter.version = appVersion;
        
        UniPayPresetParameter.appName = appName;
        
        UniPayPresetParameter.price = price;
        
        UniPayPresetParameter.deviceId = deviceId;
        
        UniPayPresetParameter.packageName = packageName;
        
        UniPayPresetParameter.appId = appId;
        
    	UniPayFixedParameter.vacCode = BillKey.vacCode;
        
        UniPayFixedParameter.vacName = BillKey.vacName;
        
    }
    
    /**
     * Reads the label, version name, device id and package name in one try block. If the package
     * is not found, every field assigned after the failing call keeps its "" value.
     */
    private void getAppInfo()
    {
        try 
        {
            PackageManager packageManager = getPackageManager();
            
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
            
            appName = applicationInfo.loadLabel(packageManager).toString();
            
            appVersion = packageInfo.versionName;
            
            deviceId = telephonyManager.getDeviceId();
            
            packageName = applicationInfo.packageName;
            
            appId = applicationInfo.packageName;
            
            // Keeps only the text after the last dot; for example, "a.b.c" becomes "c". A name
            // without a dot is kept whole, because lastIndexOf returns -1.
            appId = appId.substring(appId.lastIndexOf(".")+1, appId.length());
            
            UnipayLogConfigs.logs("参数准备appName："+appName);
            
            UnipayLogConfigs.logs("参数准备appVersion："+appVersion);
            
            UnipayLogConfigs.logs("参数准备deviceId："+deviceId);
            
            UnipayLogConfigs.logs("参数准备packageName："+packageName);
            
            UnipayLogConfigs.logs("参数准备appId："+appId);
            
        } catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
            
        } 
        
    }
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        
        unregisterReceiver(payResultReceiver);
        
    }
    
}
