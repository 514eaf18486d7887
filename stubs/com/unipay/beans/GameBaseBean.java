/*
 * Stand-in for the UniPay SMS billing SDK (billing, can't be had here): the app's side of a
 * payment, in the order that UniPaySecondConfirm passes it.
 */
package com.unipay.beans;

public class GameBaseBean {
	private String[] fields;

	public GameBaseBean(String virtualAppId, String cpCode, String cpId, String company,
			String customerPhone, String appName, String uid, String payChannelId) {
		fields = new String[] { virtualAppId, cpCode, cpId, company, customerPhone, appName, uid,
				payChannelId };
	}
}
