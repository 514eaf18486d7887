/*
 * Stand-in for the UniPay SMS billing SDK (billing, can't be had here): what a payment buys.
 */
package com.unipay.beans;

public class PayValueBean {
	private String vacCode;
	private String payBusinessName;
	private String price;
	private String orderId;

	public PayValueBean(String vacCode, String payBusinessName, String price, String orderId) {
		this.vacCode = vacCode;
		this.payBusinessName = payBusinessName;
		this.price = price;
		this.orderId = orderId;
	}

	@Override
	public String toString() {
		return vacCode + " " + payBusinessName + " " + price + " order " + orderId;
	}
}
