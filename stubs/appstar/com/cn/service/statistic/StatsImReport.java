/*
 * Stand-in for the appstar statistics SDK's payment report, an outside SDK that can't be had
 * here. It only logs what it is given.
 */
package appstar.com.cn.service.statistic;

import android.content.Context;
import android.util.Log;

public class StatsImReport {
	private Context context;

	public StatsImReport(Context context) {
		this.context = context;
	}

	public void appPayReport(int payType, float fee, String orderId) {
		Log.i("StatsImReport", context.getPackageName() + " paid: type " + payType + ", fee " + fee
				+ ", order " + orderId);
	}
}
