/*
 * Downloads a file named by a URL into /sdcard/adEbook/ on a background thread, reports the result
 * with a toast and opens the file with the package-installer MIME type. The URL is split into
 * directory, base name and extension. The base name is percent-encoded for the request, but the
 * saved file keeps the raw name. The flags fileExist, connectFailed and connectCode are set during
 * doInBackground and read in onPostExecute, so one instance serves one execution.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadApkAutoSetup extends AsyncTask<String, Void, File> {

	boolean fileExist = false;
	boolean connectFailed = false;
	boolean networkIsOK = false;
	Context context;
	int connectCode = 0;
	
	public DownloadApkAutoSetup(Context context) {
		this.context = context;
	}
	
	private File downloadApkAndSetup(String url) {
		UrlFileInfo urlFileInfo = analyseDownloadUrl(url);
		return downLoadFile(urlFileInfo.getHttpUrl(), urlFileInfo.getFileName(), urlFileInfo.getFileType());
	}

	private UrlFileInfo analyseDownloadUrl(String url) {
		
		String tempFileType = url.substring(url.lastIndexOf("."), url.length());
		String tempFileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
		String tempUrl =  url.substring(0, url.lastIndexOf("/") + 1);
		return new UrlFileInfo(tempUrl, tempFileName, tempFileType);
	}

	private File downLoadFile(String httpUrl, String fileNames, String fileType) {

		String fileName = chineseToHexString(fileNames) + fileType;
		File tmpFile = new File("/sdcard/adEbook/");
		if (!tmpFile.exists()){
			// mkdir creates only the last folder, so this needs /sdcard to exist already.
			tmpFile.mkdir();
		}
		final File file = new File("/sdcard/adEbook/" + fileNames + fileType);
		// An existing file of that name skips the network entirely; onPostExecute then reports it
		// as already downloaded and opens it.
		if (file.exists()) {
			fileExist = true;
		}else{
			try{
				URL url = new URL(httpUrl + fileName);
				try {
					networkIsOK = isNetworkConnected(context);
					// No active network marks the download as failed, but the connection is still
					// attempted.
					if(networkIsOK==false){
						connectFailed = true;
					}
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(5 * 1000);
					connectCode = conn.getResponseCode();
					
					// Any code from 1 to 399 is accepted as a body to save; 400 and above marks
					// failure and keeps the code for the toast.
					if(connectCode<400 && connectCode!=0){
						InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(file);
						try {
							byte[] buf = new byte[256];
							conn.connect();
							double count = 0;
							// count is never changed, so the loop ends only when a read returns 0
							// or less or the stream is null.
							while (count <= 100) {
								if (is != null) {
									int numRead = is.read(buf);
									if (numRead <= 0) {
										break;
									} else {
										fos.write(buf, 0, numRead);
									}
								} else {
									break;
								}
							}
						} finally {
							conn.disconnect();
							fos.close();
							is.close();
						}
					}else{
						connectFailed = true;
					}
				} catch (IOException e) {
					connectFailed = true;
					// a download cut short is no download: the next run must not take it for one
					file.delete();
					e.printStackTrace();
				}
			}catch (MalformedURLException e) {
				connectFailed = true;
				e.printStackTrace();
			}
		}
		return file;
	
	}

	/**
	 * Percent-encodes the platform default charset bytes of text. (b + 256) % 256 maps signed
	 * bytes to 0–255. Example: "ab" becomes "61 62 ", then "61%62%", and finally "%61%62". Null or
	 * empty text gives "".
	 */
	private String chineseToHexString(String text) {
		if (text != null && text.length() > 0) {
			byte[] bytes = text.getBytes();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				sb.append(Integer.toHexString((bytes[i] + 256) % 256) + " ");
			}
			String tempSb = sb.toString().replace(" ", "%");
			return "%" + tempSb.substring(0, tempSb.lastIndexOf("%"));
		}
		return "";
	}

	@Override
	protected File doInBackground(String... params) {
		
		// Only the first parameter is used; at least one URL must be passed to execute.
		return downloadApkAndSetup(params[0]);
	}
	
	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		// A failure returns before openFile. Both a fresh download and an existing file are
		// opened.
		if(fileExist){
			Toast.makeText(context, context.getString(R.string.download_apk_alread), Toast.LENGTH_SHORT).show();
		}else{
			if(connectFailed){
				// connectCode is still 0 when no response code was read, so the toast then ends in
				// 0.
				Toast.makeText(context, context.getString(R.string.download_apk_failed)+ connectCode, Toast.LENGTH_SHORT).show();
				return;
			}else{
				Toast.makeText(context, context.getString(R.string.download_apk_success), Toast.LENGTH_SHORT).show();
			}
		}
		openFile(result);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
	 */
	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	/**
	 * Returns false when the context is null or there is no active network; otherwise it returns
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {
	    if (context != null) {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            return mNetworkInfo.isAvailable();  
	        }  
	    }  
	    return false;  
	}  
	
	class UrlFileInfo {
		String httpUrl;
		String fileName;
		String fileType;

		public UrlFileInfo(String httpUrl, String fileName, String fileType) {
			this.httpUrl = httpUrl;
			this.fileName = fileName;
			this.fileType = fileType;
		}

		public String getHttpUrl() {
			return httpUrl;
		}

		public String getFileName() {
			return fileName;
		}

		public String getFileType() {
			return fileType;
		}
	}
 

}
