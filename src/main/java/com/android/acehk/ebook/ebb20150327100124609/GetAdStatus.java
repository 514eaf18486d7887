/*
 * POSTs the given channel and a fixed app id to the URL passed to execute and reads the reply body
 * as UTF-8 text. Only when the HTTP status was 200 does onPostExecute cache the reply time and raw
 * JSON and copy adBookFlag and baiduFlag into GrobalVar. statusCode is written on the background
 * thread and read in onPostExecute, so a failed or cut-short request is never cached. The parser
 * is static and works on any JSON string without a task.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.rallatec.comm.GrobalVar;
import com.utils.ace.GetCachedData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class GetAdStatus extends AsyncTask<String, Void, String>{
	private GetCachedData ccd;
	private int statusCode = 0;
	private Context context;
	private String channel = "";
	
	public GetAdStatus(Context context, String channel){
		this.context = context;
		this.channel = channel;
		ccd = new GetCachedData(context);
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Error replies and the "Fail:" or "Unable to retrieve" texts are never cached or parsed,
		// because statusCode is then not 200.
		if(statusCode == HttpStatus.SC_OK ){
			ccd.putAdStatusSuccessTime(System.currentTimeMillis());
			ccd.putAdStatusCacheJSONData(result);
			GetAdStatus.getAdStatusFromJSONData(result);
		}
	}
	
	/**
	 * Both keys are read before either field is set, so a reply missing either key leaves
	 * GrobalVar unchanged and only logs the exception.
	 */
	public static void getAdStatusFromJSONData(String result){
		
		try {
        	JSONObject webResult = new JSONObject(result);
        	String adBookFlag = webResult.getString("adBookFlag");
        	String baiduFlag = webResult.getString("baiduFlag");
        	
        	GrobalVar.adBookFlag = adBookFlag;
        	GrobalVar.baiduFlag = baiduFlag;
        	Log.i("adFlag","adBookFlag"+adBookFlag);
        	Log.i("adFlag","GrobalVar.adBookFlag"+GrobalVar.adBookFlag);
        	
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	@Override
	protected String doInBackground(String... urls) {
		String result = "";
		try {
			result = postGetStatus(urls[0]);
		} catch (Exception e) {
			e.printStackTrace();
			// This text reaches onPostExecute only with a non-200 statusCode, so it is discarded
			// there.
			return "Unable to retrieve web page. URL may be invalid.";
		}
		return result;
	}

	private String postGetStatus(String uriAPI) throws Exception {
		HttpPost postMethod = new HttpPost(uriAPI);
		String result = "";
		
		int timeoutConnection = 5000;
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("channelId", channel));
		params.add(new BasicNameValuePair("appId", "ebb20150327100124609"));

		try {
			// The two pairs are sent as a UTF-8 form body; both timeouts above are 5 seconds.
			postMethod.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = httpClient.execute(postMethod);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			result = retrieveInputStream(httpResponse.getEntity());
		} catch (Exception e) {
			// A failure before the status line is read leaves statusCode at 0.
			result = "Fail: " + e.getMessage().toString();
		} finally {
			// Aborting releases the connection once the body has been read or the request has
			// failed.
			postMethod.abort();
		}
		return result;
	}

	protected String retrieveInputStream(HttpEntity httpEntity) {

		// The content length sizes both the buffer and each read; an unknown length of -1 falls
		// back to 10000 characters.
		int length = (int) httpEntity.getContentLength();

		if (length < 0)
			length = 10000;

		StringBuffer stringBuffer = new StringBuffer(length);

		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					httpEntity.getContent(), HTTP.UTF_8);

			char buffer[] = new char[length];

			int count;

			// Each read asks for at most length - 1 characters and appends what arrives, until the
			// reader reports no more.
			while ((count = inputStreamReader.read(buffer, 0, length - 1)) > 0) {
				stringBuffer.append(buffer, 0, count);
			}
		} catch (IllegalStateException e) {
		} catch (IOException e) {
			// a body cut short is no answer: it is neither cached nor used
			statusCode = 0;
		}

		return stringBuffer.toString();
	}
}
