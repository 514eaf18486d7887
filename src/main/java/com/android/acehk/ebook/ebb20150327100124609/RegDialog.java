/*
 * Registration dialog: checks a user name and password typed into two fields, posts them with the
 * device id as a form to a registration endpoint on a background AsyncTask, and shows the outcome.
 * The register click copies the field text into the username and psw fields before starting
 * RegisterTask. The task's background step writes statusCode, and onPostExecute on the UI thread
 * reads it to choose between success and failure. On success the credentials and a true
 * registration flag go through RegUtils; on failure the flag is set false and the register and
 * exit buttons reappear.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class RegDialog extends Dialog {

	private String TAG = "RegDialog";
	private Context context;

	private TextView regOK;
	private TextView reg;
	private TextView exit;

	private EditText userNameEt;
	private EditText pswEt;
	private TextView regStatus;
	private ProgressBar pb;
	private View reg_action;
	/**
	 * HTTP status of the last registration response, written by postRegiste on the worker thread
	 * and read by onPostExecute; it is 0 until a response arrives.
	 */
	private int statusCode = 0;

	/**
	 * Copied from the edit texts on each register click, so edits made while the request runs
	 * change neither what is posted nor what onPostExecute saves.
	 */
	private String username = "";
	private String psw = "";
	
	public RegDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initialize(context);
	}

	/**
	 * Binds the views from R.layout.reg and wires the listeners; OK and exit both just dismiss,
	 * and differ only in which one onPostExecute leaves visible.
	 */
	private final void initialize(Context context) {
		setContentView(R.layout.reg);
	
		pb = (ProgressBar) findViewById(R.id.reg_progress);
		regStatus = (TextView) findViewById(R.id.reg_status);
		reg_action = findViewById(R.id.reg_action);
		
		regOK= (TextView)findViewById(R.id.reg_ok);
		regOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		exit= (TextView)findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();				
			}
		});
		reg= (TextView)findViewById(R.id.reg);
		reg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ///////////注册*******************/////
				username = userNameEt.getText().toString();
				psw = pswEt.getText().toString();
				// The user name is checked before the password, so only the first failing rule is
				// reported, and the request starts only when both pass.
				if (!isValidUsername(username)) {
					Toast.makeText(context, "用户名：请输入字母、数字、_(2-15个字符)",Toast.LENGTH_LONG).show();
				} else if (!isValidPsw(psw)) {
					Toast.makeText(context,"密码：输入合法字符（6-16个非中文字符）", Toast.LENGTH_LONG).show();
				} else {
					regStatus.setText("正在注册...");
					regStatus.setVisibility(View.VISIBLE);
					pb.setVisibility(View.VISIBLE);
					// Hiding the action row while the progress bar shows keeps a second click from
					// starting another task; onPostExecute makes it visible again.
					reg_action.setVisibility(View.GONE);

					String regUrl = "http://www.vendor.example/ace/singleEbkUserRegister.action?/";
					new RegisterTask().execute(new String[] { regUrl });
				}
			}
		});
		
		userNameEt = (EditText) findViewById(R.id.reg_username_edit);
		// Validation also runs when a field loses focus, but there it only shows the hint and
		// blocks nothing.
		userNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(!isValidUsername(userNameEt.getText().toString())){						
						Toast.makeText(context, "用户名：请输入字母、数字、_(2-15个字符)", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		pswEt = (EditText) findViewById(R.id.reg_psw_edit);
		pswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(!isValidPsw(pswEt.getText().toString())){
						Toast.makeText(context, "密码：输入合法字符（6-16个非中文字符）", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Runs the POST off the UI thread; onPostExecute picks its branch from statusCode.
	 */
	private class RegisterTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			pb.setVisibility(View.GONE);
			reg_action.setVisibility(View.VISIBLE);
			regStatus.setVisibility(View.VISIBLE);
			// 200 and 301 are handled the same way: credentials stored, flag set true, and only
			// the OK button left showing.
			if (statusCode == HttpStatus.SC_OK) {
				regStatus.setText("注册成功!");
				RegUtils.saveUserNamePsw(context, username, psw);
				RegUtils.setRegStatus(context, true);
				reg.setVisibility(View.GONE);
				exit.setVisibility(View.GONE);
				regOK.setVisibility(View.VISIBLE);
			}else{
				if(statusCode == HttpStatus.SC_MOVED_PERMANENTLY){
					regStatus.setText("注册成功!");
					RegUtils.saveUserNamePsw(context, username, psw);
					RegUtils.setRegStatus(context, true);
					reg.setVisibility(View.GONE);
					exit.setVisibility(View.GONE);
					regOK.setVisibility(View.VISIBLE);
				}else{
					// Any other status, including 0 when no response was received, counts as
					// failure and restores the register and exit buttons.
					regStatus.setText("注册失败!");
					reg.setVisibility(View.VISIBLE);
					exit.setVisibility(View.VISIBLE);
					regOK.setVisibility(View.GONE);
					RegUtils.setRegStatus(context, false);
				}
			}
		}

		@Override
		protected String doInBackground(String... urls) {
			// Any exception escaping postRegiste becomes a fixed message string, so the task
			// itself never fails; statusCode is not touched here.
			String result = "";
			try {
				result = postRegiste(urls[0]);
			} catch (Exception e) {
				e.printStackTrace();
				result = "Unable to retrieve web page. URL may be invalid.";
			}
			return result;
		}

		// 具体的方法实现
		private String postRegiste(String uriAPI) throws Exception {
			// Sends deviceId, userName and password as a UTF-8 URL-encoded form body, with a 5000
			// ms connect timeout and a 5000 ms read timeout. The body is read in full before
			// abort() in finally releases the connection, and failures yield a "Fail: " string
			// instead of throwing.
			HttpPost postMethod = new HttpPost(uriAPI);
			String result = "";
			// HTTP setup
			int timeoutConnection = 5000;
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					timeoutConnection);

			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("deviceId",
					Utils.getDeviceId(context)));
			params.add(new BasicNameValuePair("userName", username));
			params.add(new BasicNameValuePair("password", psw));

			try {
				postMethod.setHeader("User-Agent", "Mozilla/4.5");
				postMethod.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse httpResponse = httpClient.execute(postMethod);
				// Set before the body is read, so the status is kept even if reading the body
				// fails; retrieveInputStream handles its own I/O errors.
				statusCode = httpResponse.getStatusLine().getStatusCode();
				result = retrieveInputStream(httpResponse.getEntity());
			} catch (Exception e) {
				Log.e("AceStat", e.getMessage());
				result = "Fail: " + e.getMessage().toString();
			} finally {
				postMethod.abort();
			}
			return result;
		}

		/**
		 * Decodes the entity as UTF-8. The char buffer is sized from Content-Length, or 10000 when
		 * the length is unknown (negative); for example a 300-byte body gives a 300-char buffer
		 * read at most 299 chars at a time. Reading stops when read returns 0 or -1, and on a read
		 * error whatever was collected so far is returned.
		 */
		protected String retrieveInputStream(HttpEntity httpEntity) {
			int length = (int) httpEntity.getContentLength();
			if (length < 0) {
				length = 10000;
			}
			StringBuffer stringBuffer = new StringBuffer(length);
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(
						httpEntity.getContent(), HTTP.UTF_8);
				char[] charBuffer = new char[length];
				int count;
				while ((count = inputStreamReader.read(charBuffer, 0,
						length - 1)) > 0) {
					stringBuffer.append(charBuffer, 0, count);
				}
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage());
			} catch (IllegalStateException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
			return stringBuffer.toString();
		}

	}

	/**
	 * 验证 用户名输入是否有误
	 * 
	 * @param code
	 * @return 根据中文 英文字符 或 _  验证输入字符 
	 */
	private boolean isValidUsername(String code) {
		// Must match the whole string: 2 to 15 chars, each a word character (ASCII letter, digit
		// or _) or a char from one of the two listed Unicode ranges; for example "ab" passes while
		// "a" and "a-b" fail.
		String all="^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{2,15}$";

		Pattern pattern = Pattern.compile(all); 
		Matcher matcher = pattern.matcher(code);
		return matcher.matches();
	}

	/**
	 * 验证 密码输入是否有误
	 * 
	 * @param code
	 * @return 输入非中文根据 6-16个字符
	 */
	private boolean isValidPsw(String code) {
		// Rejects the password if any char in this range appears anywhere (find, not matches), or
		// if the length in UTF-16 units is outside 6 to 16 inclusive; for example "abc12" (5)
		// fails and "abc123" passes.
		String gexCh = "[\u4e00-\u9fa5]";
		Pattern reg = Pattern.compile(gexCh);
		boolean isCh = reg.matcher(code).find();

		boolean lenRight = false;
		int len = code.length();
		if (len <= 16 && len >= 6) {
			lenRight = true;
		} 

		return !isCh && lenRight;
	}
	
}
