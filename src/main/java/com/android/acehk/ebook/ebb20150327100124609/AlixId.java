/*
 * Groups three int constants, counting up from a base of zero.
 */
package com.android.acehk.ebook.ebb20150327100124609;

public final class AlixId {
	public static final int BASE_ID = 0;
	public static final int RQF_PAY = 1;
	public static final int RQF_INSTALL_CHECK = 2;
}
