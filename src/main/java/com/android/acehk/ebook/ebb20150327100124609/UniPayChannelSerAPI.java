/*
 * Endpoint addresses on the payment channel server, all built from one host constant; the fields
 * are mutable statics, and CALLBACK_URL ends in "?" so a query string can be appended.
 */
package com.android.acehk.ebook.ebb20150327100124609;

public class UniPayChannelSerAPI {
			
	private final static String HOME_URL = "http://pay.vendor.example";
	
	public static String CALLBACK_URL = HOME_URL+"/ace/orderCheck.jsp?";

	public static String CALL_ORDERID_URL = HOME_URL+"/ace/order.action";

	public static String CALL_PAYRESULT_URL = HOME_URL+"/ace/result.action";
	
	public static String CALL_CHECK_PAYED_URL = HOME_URL+"/ace/appResult.action";
}
