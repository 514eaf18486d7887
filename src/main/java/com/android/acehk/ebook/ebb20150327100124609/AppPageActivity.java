/*
 * Reader screen that BookIndex opens; all its behaviour is inherited from Read.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.os.Bundle;

public class AppPageActivity extends Read {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
