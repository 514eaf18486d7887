/*
 * Splash screen that stores the screen metrics and the ad settings read from string resources in
 * GrobalVar, shows the welcome layout, then after LOAD_DISPLAY_TIME opens Cover and finishes.
 * Before that delay ends, the rest of onCreate saves the preferences handle, loads ad status from
 * cache or network, and starts the app service.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import appstar.com.cn.service.StartService;

import com.rallatec.comm.GrobalVar;
import com.rallatec.comm.TimeRange;
import com.utils.ace.GetCachedData;

public class Welcome extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);  
		
		DisplayMetrics dMetrics=new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		int width=dMetrics.widthPixels;
		GrobalVar.setScreenWidth(width);
		float density=dMetrics.density; 
		
		int height=dMetrics.heightPixels;  
		GrobalVar.setScreenheight(height);
		// Pixel diagonal divided by 160 times density gives the diagonal in inches, e.g. 1080x1920
		// at density 3 gives 2202.9 / 480, about 4.59.
		float screenSize=(float) (Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2))/(160*density));
		GrobalVar.setScreenSize(screenSize);
		
		this.getWindow().setFormat(PixelFormat.RGBA_8888);  
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	
		//初始化参数
		GrobalVar.setAdtype(this.getString(R.string.type));
		GrobalVar.setAdStyle(this.getString(R.string.adStyle));
		GrobalVar.setUrl(this.getString(R.string.url));
		// Integer.valueOf throws NumberFormatException if any of these resources is not a whole
		// number.
		GrobalVar.setHeight(Integer.valueOf(this.getString(R.string.height)));
		GrobalVar.setPosition(Integer.valueOf(this.getString(R.string.position)));
		GrobalVar.setHasAd(Integer.valueOf(this.getString(R.string.hasAd)));
		GrobalVar.setDelayTime(Integer.valueOf(this.getString(R.string.delayTime)));
		GrobalVar.setAdname(this.getString(R.string.adname));
		GrobalVar.setAdId(this.getString(R.string.adid));
		
		// Each comma-separated entry is split on underscore into a begin and an end; an entry
		// without an underscore throws ArrayIndexOutOfBoundsException.
		String[] areaTime=this.getString(R.string.displaytime).split(",");
		for(int i=0;i<areaTime.length;i++){
			TimeRange timeRange=new TimeRange();
			timeRange.setBegin(areaTime[i].split("_")[0]);
			timeRange.setEnd(areaTime[i].split("_")[1]);
			GrobalVar.getTimeRanges().add(timeRange);
		}
		  
		setContentView(R.layout.welcome);
		
		Handler handler = new Handler();  
		// The runnable runs on this thread's looper after 2000 ms, so initConfig, getAdStatus and
		// the service start below all run first.
		handler.postDelayed(new Runnable(){  
			@Override  
			public void run() {
				// 加载等待2秒后执行
				Intent intent = new Intent(Welcome.this,Cover.class);  
				startActivity(intent);  

				finish();  

			}}, LOAD_DISPLAY_TIME );  
		
		//加载配置信息
		initConfig();
		
		getAdStatus();
		
		//启动服务
		StartService.startAppService(Welcome.this);
	}
	
	private void initConfig(){
		//参数配置
		GrobalVar.setSp( Welcome.this.getSharedPreferences("ebConfig", MODE_PRIVATE));

	}
	
	private void getAdStatus(){
				GetCachedData gcd=new GetCachedData(this);
				// 86400000 ms is 24 hours; a zero last-success time also takes this branch, so the
				// first run always fetches from the network.
				if(gcd.getCurrentTimeMillis() - gcd.getAdStatusSuccessTime() > 86400000L) {    
					//cache data fail ,  get data from web    					
					Log.i("load_book", "first time or 24 hours later");
					GetAdStatus gas=new GetAdStatus(this, Utils.getChannel(this));
					String url="http://channel.example/app/queryDistrFlag.action?";
					gas.execute(url);																
						 				 				
				}else {												
					//first judge the the cacheData has or not
					Log.i("load_book", "get cacheData");
	    			String adStatusCacheData = gcd.getAdStatusCacheJSONData() ;
					// An empty cached string means nothing usable is stored, so the network
					// request is made even within 24 hours.
					if (adStatusCacheData.equals("") ){
						GetAdStatus gas=new GetAdStatus(this, Utils.getChannel(this));
						String url="http://channel.example/app/queryDistrFlag.action?";
						gas.execute(url);															
				    }else {
				    	 GetAdStatus.getAdStatusFromJSONData(adStatusCacheData);	   		   
					}	
				}    	        		       		
			}
	private static final int LOAD_DISPLAY_TIME = 2000 ; 
	
}
