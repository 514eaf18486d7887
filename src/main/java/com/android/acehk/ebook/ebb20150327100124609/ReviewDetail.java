/*
 * Shows a review page in a WebView with JavaScript, file access and zoom enabled. The page address
 * is built from the "reviewid" intent extra and GrobalVar.subjectId, every link is kept inside the
 * WebView, and a spinner shows from before the load until progress reports 100 percent.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallatec.comm.GrobalVar;

public class ReviewDetail extends Activity {

	private String curl;
	private String code;
	private WebView webview;
	private ProgressDialog mpDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reviewdetail);

		webview = (WebView) findViewById(R.id.reviewdetail);
		WebSettings ws = webview.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setBuiltInZoomControls(true);

		String reviewid = this.getIntent().getStringExtra("reviewid");
		// A missing extra puts the text "null" into the path, as Java string concatenation does.
		String rurl = "http://m.douban.com/book/review/" + reviewid +"/?id="+GrobalVar.subjectId;

		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				webview.getUrl();

				setProgress(progress);
				// Progress can reach 100 on every page load, including links followed inside the
				// view; only the most recently shown dialog is dismissed.
				if (progress == 100) {
					closeProgressDialog();
				}
			}
		});

		showProgressDialog("加载中");
		webview.loadUrl(rurl);
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void showProgressDialog(String msg) {
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(msg);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.show();
	}

	public void closeProgressDialog() {
		// Guards against a progress callback arriving before showProgressDialog has created the
		// dialog.
		if (mpDialog != null) {
			mpDialog.dismiss();
		}
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

}
