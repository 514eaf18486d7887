/*
 * On first launch, indicated by the isInit flag in the "ebConfig" preferences, a background task
 * copies the book's raw resource parts into one text file and then scans that file for chapter
 * lines marked with "####". Each chapter title is stored with its start offset in the indexHelper
 * table. When the scan is done, a message to the main-thread handler shows or hides the index
 * button. loadfile must run before buildIndex_new, because it sets mPath and the charset that the
 * scan reads. The screen also measures the status bar height after layout and starts an update
 * check.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ace.update.UpdateNotification;
import com.ace.update.UpdateUtils;
import com.rallatec.comm.GrobalVar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class Cover extends Activity {
	
	private Button btnStart;
	private Button btnIndex;
	
	private Intent it;
	private SharedPreferences sp;
	private boolean isInit = false;
	/**
	 * Static and shared by both initialization steps; it comes from the "path" preference on later
	 * launches and is set by loadfile on the first one.
	 */
	private static String mPath = null;
	/**
	 * Holds the title of the last chapter marker found, with every "####" removed.
	 */
	private static String word = "";
	protected ProgressDialog mDialog = null;
	private ProgressDialog mpDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singlecover);
		
		sp = getSharedPreferences("ebConfig", Context.MODE_PRIVATE);
		// Both values are written only by the init path, so a fresh install reads false and null
		// and takes the initialization branch.
		isInit = sp.getBoolean("isInit", false);
		mPath = sp.getString("path", null);
		String charsetName = sp.getString("CharsetName", "UTF-16BE");
		GrobalVar.setCharsetName(charsetName);
		// The task runs only until initialization succeeds; its onPostExecute closes the dialog
		// shown here.
		if(!isInit){
			new AsyncSetApprove().execute("");
			showProgressDialog("正在初始化,请您稍候...");
		}
		TextView bookName = (TextView)findViewById(R.id.bookName);
		GrobalVar.setIndexName(bookName.getText().toString());
		btnStart = (Button)findViewById(R.id.btn_start_reading);
		btnStart.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				it = new Intent();
				it.setClass(Cover.this, AppPageActivity.class);
				startActivity(it);
			}
		});
		// Posting to the button delays the measurement until the view is attached and laid out, so
		// the decor view's visible frame is filled in; its top edge is the status bar height.
		btnStart.post(new Calculater());
		btnIndex = (Button)findViewById(R.id.btn_index);
		btnIndex.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				it = new Intent();
				it.putExtra("from", "cover");
				it.setClass(Cover.this, BookIndex.class);
				startActivity(it);
			}
		});
		
		// The default of true keeps the index button hidden until a scan has stored at least one
		// chapter marker.
		boolean noIndex=sp.getBoolean("noIndex", true);
		GrobalVar.setNoIndex(noIndex);
		if(noIndex){
			btnIndex.setVisibility(View.GONE);
		}
		
        checkUpdate();
		
	}
	
	
	
	private void checkUpdate(){
		UpdateNotification notice = new UpdateNotification(
				this, 
				R.drawable.notification, 
				R.drawable.icon, 
				getString(R.string.app_name));

		
		// Only on Ice Cream Sandwich and later is the notification prepared and handed to the
		// version check; older systems check without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			notice.setNotice();
			UpdateUtils.checkServiceVersion(this, notice);
		} else {
			UpdateUtils.checkServiceVersion(this, null);
		}
    }
	
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_MENU ){
			it = new Intent();
			it.setClass(Cover.this, Copyright.class);
			startActivity(it);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	public void showProgressDialog(String msg){
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(msg);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.show();
	}
	public void closeProgressDialog(){
		if (mpDialog != null)
			mpDialog.dismiss();
	}
	
	/**
	 * Rebuilds the index from the file at mPath. begin is the running byte offset of the current
	 * line: the first line counts its encoded bytes plus 1, each later line its bytes plus 2.
	 * Example in UTF-16BE: a first line "ab" gives len 5; the next line "####c" (10 bytes) starts
	 * at begin 5 and raises len to 17, so the row (mPath, 5, "c") is stored. Scanning stops at end
	 * of file or once len reaches the file size.
	 */
	public void buildIndex_new() {
		final int SUCCESS = 1;
		final int NO_KEYWORD = 2;
		int success = 0;
		int begin = 0;		
		File book_file = new File(mPath);
		// A missing file only logs a stack trace; the method carries on and the failure surfaces
		// in the reads below.
		if(!book_file.exists())
		{
			try {
				throw new FileNotFoundException();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		long fileSize=book_file.length();
		IndexHelper indexHelper = new IndexHelper(Cover.this);
		SQLiteDatabase db = indexHelper.getWritableDatabase();
		
		// Every old row is deleted, so a rebuild never keeps entries from an earlier scan.
		db.delete("indexHelper", null, null);
		
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(
					new FileInputStream(mPath), GrobalVar.getCharsetName());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		String tmpStr = null;
		try {
			BufferedReader br = new BufferedReader(isr);
			tmpStr = br.readLine();
			int len;
			// An empty file makes readLine return null, so this throws; the outer catch logs it,
			// success stays 0 and message 1 hides the index button.
			if(tmpStr.equals("")){
				len=1;
			} else {	
				len = tmpStr.getBytes(GrobalVar.getCharsetName()).length + 1;
			}
			while (tmpStr != null && len<fileSize) {
				int indx = tmpStr.indexOf("####");
				if (indx!=-1) {
					word = tmpStr.replaceAll("####", "");
					success = SUCCESS;
					GrobalVar.setNoIndex(false);
					// The first marker found persists noIndex as false, so later launches show the
					// index button.
					sp.edit().putBoolean("noIndex", false).commit();
					try {
						db.execSQL("insert into indexhelper (path ,begin,word) values (?,?,?)",
								new String[] { mPath, begin+"", word });					
					} catch (SQLException e) {
						// A failed insert ends the scan with NO_KEYWORD, which hides the button
						// and leaves isInit false.
						success = NO_KEYWORD;
						break;
					} catch (Exception e){
						success = NO_KEYWORD;
						break;
					}
				}
								
				begin = len;
				tmpStr = br.readLine();
				if(tmpStr == null || tmpStr.equals("")){
					len=len+2;
				} else {
					len=len+tmpStr.getBytes(GrobalVar.getCharsetName()).length+2;
				}
			}
			br.close();	
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.close();
		}
		
		// Only a run that stored at least one marker marks initialization done; any other outcome
		// leaves isInit false, so the copy and scan run again on the next launch.
		if (success == SUCCESS) {
			isInit = true;
			sp.edit().putBoolean("isInit", true).commit();
			Message message=new Message();
			message.what=2;
			handler.sendMessage(message);
		} else {
			Message message=new Message();
			message.what=1;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Joins the resource parts listed in the bookid array into one file in the .system folder of
	 * the app's files directory. Part i is read from raw id R.raw.book + i, and every line is
	 * rewritten in the resource charset ending in "\n".
	 */
	public void loadfile() {
		File path=Cover.this.getFilesDir();	
		File ebook=new File(path+"/"+".system");
		
		if(!ebook.exists())
		{
			ebook.mkdirs();
		}
		final String[] strings = getResources().getStringArray(R.array.bookid);			
		for (int i = 0; i < strings.length; i++) {
			try{
				mPath = ebook+"/"+getString(R.string.charset);
				// the first part starts the file, each further part is appended to it
				FileOutputStream out = new FileOutputStream(mPath, i > 0);
				// raw resource ids of the book parts follow each other from the first one
				final InputStream inStream = this.getResources().openRawResource(
						R.raw.book+i);
				String inCharsetName = getString(R.string.charsetname);
				// The charset and path are saved so later launches can open the copied file
				// without copying again.
				GrobalVar.setCharsetName(inCharsetName);	
				sp.edit().putString("CharsetName", inCharsetName).commit();
				sp.edit().putString("path", mPath).commit();
				inStream.reset();
				InputStreamReader isr = new InputStreamReader(inStream, inCharsetName);
				BufferedReader bufferedIn = new BufferedReader(isr);
				BufferedWriter bufferedOut = new BufferedWriter(new OutputStreamWriter(out, inCharsetName));
				String tmpStr=bufferedIn.readLine();
				while(tmpStr!=null){					
					if(tmpStr.equals(""))
					{
						// A blank line becomes a single newline, so empty lines survive the copy.
						tmpStr= "\n";
					}
					else{
						tmpStr=tmpStr + "\n";
					}
					bufferedOut.write(tmpStr);                
					tmpStr=bufferedIn.readLine();    
				}         
				bufferedOut.flush();
				bufferedIn.close();
				bufferedOut.close();
			}catch(Exception e){
				e.printStackTrace();
			}	
		}		
	}
	
	/**
	 * Runs the copy and the scan off the main thread; results reach the UI through the handler
	 * message, and the dialog is closed when doInBackground returns.
	 */
	class AsyncSetApprove extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			if (isInit == false) {
				loadfile();
				buildIndex_new();
	
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {			
			super.onPostExecute(result);
			closeProgressDialog();
		}
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change the button. Message 1 hides the button, and any other value shows it.
	 */
	handler handler=new handler();
	class handler extends Handler{
		 public void handleMessage(Message msg) {
			if (msg.what ==1) {
				btnIndex.setVisibility(View.GONE);
			}else{
				btnIndex.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	}
	/**
	 * Stores the status bar height in GrobalVar when run after layout.
	 */
	class Calculater implements Runnable{
		public void run() {
			Rect rect = new Rect();
		    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect); 
		    int statusBarHeight = rect.top;
		    GrobalVar.setStatusBarHeight(statusBarHeight);
		}
		
	}
	
	
	
}
