/*
 * Holds a begin and an end as text; neither is parsed or compared.
 */
package com.rallatec.comm;

public class TimeRange {
	private String begin;
	private String end;

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
