/*
 * Builds the JSON request bodies sent to the payment channel server: an order request from a
 * UniPayOrderBean, a pay-status query by order id, and an already-paid check by app id and device
 * id. Each method logs the string through UnipayLogConfigs.logs and returns it. If a JSONException
 * occurs, the result is the empty string, which is still logged and returned.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import org.json.JSONException;
import org.json.JSONObject;

public class UniPayJsonConverter {
	
	/**
	 * 请求订单时候的序列化工具
	 */
	public static String orderBeanToJson(UniPayOrderBean ob){
		String jsonresult = "";
		try {
			JSONObject jsonObj = new JSONObject();

			// Key case varies ("channelid" and "cpid" are lowercase, "virtualAppId" is camel
			// case), so copy the spellings exactly when adding fields.
			jsonObj.put("appId", ob.getAppId());
			jsonObj.put("appName", ob.getAppName());
			jsonObj.put("payFee", ob.getPayFee());
			jsonObj.put("feeName", ob.getFeeName());
			jsonObj.put("appDeveloper", ob.getAppDeveloper());
			jsonObj.put("serviceId", ob.getServiceId());
			jsonObj.put("channelid", ob.getChannelid());
			jsonObj.put("cpid", ob.getCpid());
			jsonObj.put("imei", ob.getImei());
			jsonObj.put("appversion", ob.getAppversion());
			jsonObj.put("virtualAppId", ob.getVirtualAppId());

			jsonresult = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnipayLogConfigs.logs("向渠道服务器发起订单请求:request的json串为:"+jsonresult);
		return jsonresult;
	}
	/**
	 * 请求是否支付的请求json串
	 */
	public static String payResultRequestJson(String orderId){

		String jsonresult = "";
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("orderId", orderId);

			jsonresult = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnipayLogConfigs.logs("向渠道服务器获取支付状态:request的json串为:"+jsonresult);
		return jsonresult;
	}
	/**
	 * 到渠道服务器查询是否已经付费的请求json串
	 * @param appId
	 * @param deviceId
	 */
	public static String checkPayedRequestJson(String appId,String deviceId){
		String resultJson = "";
		try {
			JSONObject jsonObj = new JSONObject();

			jsonObj.put("appId", appId);
			jsonObj.put("deviceId", deviceId);

			resultJson = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UnipayLogConfigs.logs("向渠道服务器请求检查是否已经付费:request的json串为:"+resultJson);
		return resultJson;
	
	}
}
