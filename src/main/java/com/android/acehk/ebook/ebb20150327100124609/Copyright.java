package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Activity;
import android.os.Bundle;

public class Copyright extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires this superclass call, or the activity fails when launched.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyright);
	}
}
