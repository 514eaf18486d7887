/*
 * Shows one book's details, all taken from string extras on the launching Intent, and lets the
 * user download the book or go back. onCreate must inflate the layout before initView looks up the
 * views, and initView must run before setData, which writes into those view fields. The download
 * button hands the book's link to a DownloadApkAutoSetup task, and the cover is fetched by
 * ImageDownloader into the view it is given.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.ace.ImageDownloader;
import com.utils.ace.OnImageDownload;

public class BookDetailActivity extends Activity {
	private TextView nameTx,authorTx,detailsTx,pbTimeTx,downloadCountTx,fileSizeTx,bookPriceTx;
	private Button backBtn,downloadBtn;
	private ImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_details);
		initView();
		setData();
	}

	private void initView(){
		nameTx=(TextView) findViewById(R.id.details_name);
		authorTx=(TextView) findViewById(R.id.details_author);
		detailsTx=(TextView) findViewById(R.id.details_txt);
		// Lets a description longer than the view's height be scrolled inside the TextView itself.
		detailsTx.setMovementMethod(ScrollingMovementMethod.getInstance());
		pbTimeTx=(TextView) findViewById(R.id.details_time);
		imageView=(ImageView) findViewById(R.id.details_img);
		downloadBtn=(Button)findViewById(R.id.download_btn);
		backBtn=(Button)findViewById(R.id.back_btn);
		downloadCountTx=(TextView)findViewById(R.id.details_download_count);
		fileSizeTx=(TextView)findViewById(R.id.details_file_size);
		bookPriceTx=(TextView)findViewById(R.id.details_price);
	}
	/**
	 * Each value comes from a fixed extra key, so the launcher must use the same keys; a missing
	 * extra is null, and concatenation then displays the word "null" after the label.
	 */
	private void setData(){
		Intent intent=getIntent();
		String name=intent.getStringExtra("bookName");
		String details=intent.getStringExtra("bookDes");
		String pbTime=intent.getStringExtra("bookPbTime");
		String author=intent.getStringExtra("bookauthor");
		final String price=intent.getStringExtra("bookPrice");
		String fileSize=intent.getStringExtra("bookSize");
		String downloadCount=intent.getStringExtra("bookDownloadCount");
		// Final so the download click listener below can capture it.
		final String  bookDownloadURL=intent.getStringExtra("bookDownloadUrl");
		String imageUrl=intent.getStringExtra("imageUrl");
		nameTx.setText(name);
		detailsTx.setText(details);
		pbTimeTx.setText(getString(R.string.book_create_time)+pbTime);
		authorTx.setText(getString(R.string.book_author)+author);
		downloadCountTx.setText(getString(R.string.book_download_count)+downloadCount);
		fileSizeTx.setText(getString(R.string.book_size)+fileSize);
		bookPriceTx.setText(getString(R.string.book_price)+price);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookDetailActivity.this.finish();
			}
		});
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task object is built on every tap and given the link as its single
				// argument.
				DownloadApkAutoSetup daasTask = new DownloadApkAutoSetup(BookDetailActivity.this);
				daasTask.execute(new String[] { bookDownloadURL });
				Toast.makeText(BookDetailActivity.this, getString(R.string.book_begin_download)+bookDownloadURL, Toast.LENGTH_SHORT).show();
			}
		});
		ImageDownloader mDownloader = new ImageDownloader();
		// Cache folder handed to the downloader along with the URL.
		String path = "/adEbook"+ "/coverCache";
		// The success callback is empty because the downloader already receives imageView
		// directly.
		OnImageDownload download =new OnImageDownload() {
			
			@Override
			public void onDownloadSucc(Bitmap resultBitmap, String c_url,
					ImageView mimageView) {
			}
		};
		// The tag records which URL this view is waiting for before the download starts.
		imageView.setTag(imageUrl);
		mDownloader.imageDownload(imageUrl, imageView, path, this, download);
	}
}
