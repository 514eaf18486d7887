/*
 * Logs through Log.i under TAG only when debug equals 1; otherwise calls do nothing.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.util.Log;

public class UnipayLogConfigs 
{
	
	public static String TAG = "unipay";
	
	private static int debug = 0;
	
	public static void logs(String logs)
	{
		if(debug == 1)
		{
			Log.i(TAG, logs);
		}
		
	}

}
