/*
 * Progress dialog that shows the unipay_progress_dialog layout and cannot be closed by the back
 * key or by touching outside it, so the code that shows it must also dismiss it.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Dialog;
import android.content.Context;

public class UniPayProgressDialog extends Dialog {

	private Context context;

	public UniPayProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initialize(context);
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	private final void initialize(Context context) {
		setContentView(R.layout.unipay_progress_dialog);
	}
	
}
