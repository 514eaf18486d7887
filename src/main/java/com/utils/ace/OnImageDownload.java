/*
 * The callback ImageDownloader invokes with each loaded bitmap, its URL and its view.
 */
package com.utils.ace;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
	void onDownloadSucc(Bitmap bitmap, String c_url, ImageView imageView);
}
