/*
 * Stand-in for the appstar statistics SDK's service starter, an outside SDK that can't be had
 * here. It only logs the start.
 */
package appstar.com.cn.service;

import android.content.Context;
import android.util.Log;

public class StartService {

	public static void startAppService(Context context) {
		Log.i("StartService", "app service started for " + context.getPackageName());
	}
}
