/*
 * Gives an ImageView its picture, first from a file cache on external storage and, on a miss, from
 * the network. A cache hit is shown at once on the caller's thread. A miss is fetched on a new
 * thread, written to the cache and handed to the UI thread.
 */
package com.utils.ace;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from its cache file in a folder of the external storage, or else downloads it
 * off the UI thread and caches it there.
 */
public class ImageDownloader {

	public void imageDownload(final String url, final ImageView imageView, String path,
			final Activity activity, final OnImageDownload download) {
		// path is appended directly to the storage root, so it needs its own leading slash. The
		// file name is the URL's hashCode in hex.
		final File file = new File(Environment.getExternalStorageDirectory() + path,
				Integer.toHexString(url.hashCode()));
		Bitmap cached = BitmapFactory.decodeFile(file.getPath());
		if (cached != null) {
			show(url, imageView, cached, download);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(5 * 1000);
					// Any status other than 200 ends quietly: no callback runs and no file is
					// written.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int numRead;
					while ((numRead = is.read(buf)) > 0) {
						bytes.write(buf, 0, numRead);
					}
					is.close();
					conn.disconnect();
					byte[] data = bytes.toByteArray();
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Bytes that do not decode as an image are neither cached nor shown.
					if (bitmap == null) {
						return;
					}
					file.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(data);
					fos.close();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							show(url, imageView, bitmap, download);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void show(String url, ImageView imageView, Bitmap bitmap, OnImageDownload download) {
		// The view may have been reused for another URL while the image loaded, so only a view
		// still tagged with this URL gets the bitmap. The callback runs either way.
		if (url.equals(imageView.getTag())) {
			imageView.setImageBitmap(bitmap);
		}
		download.onDownloadSucc(bitmap, url, imageView);
	}
}
