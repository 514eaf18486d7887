/*
 * Drives the book details screen, the review page and registration against VendorServer. The
 * download case publishes a cover and a book, checks the labels and the cover image, and checks
 * that a click saves the file and asks the system to view it. A 404, and a connection cut midway,
 * must each end in a failure Toast; the cut must also leave no file behind. The review case checks
 * the loaded URL, and the registration case covers rejected input, a new name, a repeated name and
 * non-ASCII input.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallatec.comm.GrobalVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.VendorServer;

public class DetailsTest extends AppTest {

	@Test
	public void bookDetailsShowTheBookAndDownloadIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		byte[] png = app.getResources().openRawResource(R.drawable.icon).readAllBytes();
		byte[] book = "a downloaded book".getBytes("UTF-8");
		VendorServer.publishFile("/covers/7.png", png);
		VendorServer.publishFile("/books/mountain.apk", book);
		File saved = new File("/sdcard/adEbook/mountain.apk");
		// Deleted first, so the byte comparison below can only pass on a fresh download.
		saved.delete();

		BookDetailActivity detail = open(details("http://www.vendor.example/books/mountain.apk"));
		assertEquals("山间小站", ((TextView) detail.findViewById(R.id.details_name)).getText().toString());
		assertEquals("作者：老陈", ((TextView) detail.findViewById(R.id.details_author)).getText().toString());
		assertEquals("价格：1.99", ((TextView) detail.findViewById(R.id.details_price)).getText().toString());
		ImageView cover = detail.findViewById(R.id.details_img);
		// The cover loads on another thread, so the wait polls until a bitmap replaces whatever
		// drawable was there.
		waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable);

		detail.findViewById(R.id.download_btn).performClick();
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertArrayEquals(book, Files.readAllBytes(saved.toPath()));
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());

		BookDetailActivity missing = open(details("http://www.vendor.example/books/missing.apk"));
		missing.findViewById(R.id.download_btn).performClick();
		// The path was never published, so the download must fail with code 404 shown in the
		// Toast.
		waitUntil(() -> "下载失败，错误码：404".equals(ShadowToast.getTextOfLatestToast()));

		// the connection drops partway: nothing of the book stays to pass for a download next time
		File broken = new File("/sdcard/adEbook/broken.apk");
		broken.delete();
		try (ServerSocket host = dropsPartway()) {
			BookDetailActivity dropped = open(details("http://www.vendor.example:" + host.getLocalPort() + "/books/broken.apk"));
			dropped.findViewById(R.id.download_btn).performClick();
			// The status line said 200, so the Toast carries 200 even though the body stopped
			// short.
			waitUntil(() -> "下载失败，错误码：200".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(broken.exists());
	}

	@Test
	public void reviewDetailLoadsTheReview() throws Exception {
		GrobalVar.subjectId = "1234";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewDetail.class).putExtra("reviewid", "5678");
		WebView web = open(intent).findViewById(R.id.reviewdetail);
		// The address puts reviewid 5678 into the path and GrobalVar.subjectId 1234 into the id
		// parameter.
		assertEquals("http://m.douban.com/book/review/5678/?id=1234", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void regDialogChecksTheInputAndRegistersANewName() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		RegDialog dialog = register(host, "r", "secret1");
		// "r" is one character, below the 2 to 15 allowed, so a Toast rejects it and the progress
		// view never appears.
		assertEquals("用户名：请输入字母、数字、_(2-15个字符)", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, dialog.findViewById(R.id.reg_progress).getVisibility());
		dialog = register(host, "reader_1", "12345");
		// A five-character password is one short of the six required.
		assertEquals("密码：输入合法字符（6-16个非中文字符）", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, dialog.findViewById(R.id.reg_progress).getVisibility());

		TextView status = register(host, "reader_1", "secret1").findViewById(R.id.reg_status);
		waitUntil(() -> "注册成功!".equals(status.getText().toString()));
		assertEquals("reader_1", RegUtils.getUserName(host));
		assertTrue(RegUtils.getRegStatus(host));

		TextView again = register(host, "reader_1", "secret2").findViewById(R.id.reg_status);
		waitUntil(() -> "注册失败!".equals(again.getText().toString()));
		assertEquals(false, RegUtils.getRegStatus(host));

		// A non-ASCII name and a password containing @ and & must register and be stored
		// unchanged.
		TextView chinese = register(host, "读者_甲", "p@ss&w0rd").findViewById(R.id.reg_status);
		waitUntil(() -> "注册成功!".equals(chinese.getText().toString()));
		assertEquals("读者_甲", RegUtils.getUserName(host));
		assertEquals("p@ss&w0rd", RegUtils.getPassword(host));
	}

	private static RegDialog register(Activity host, String user, String password) {
		// A fresh dialog for every call, so input or status from one case cannot carry into the
		// next.
		RegDialog dialog = new RegDialog(host, R.style.dialog);
		dialog.show();
		((EditText) dialog.findViewById(R.id.reg_username_edit)).setText(user);
		((EditText) dialog.findViewById(R.id.reg_psw_edit)).setText(password);
		dialog.findViewById(R.id.reg).performClick();
		return dialog;
	}

	/** A file host that sends the first bytes of a file, then drops the connection. */
	private static ServerSocket dropsPartway() throws IOException {
		// Port 0 takes any free port; the backlog is 1 and the socket listens on loopback, since
		// only one client ever connects.
		ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket client = host.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
				// Skips the request headers up to the blank line that ends them.
				while (!request.readLine().isEmpty()) {
				}
				// Sends one chunk of 0x10 = 16 bytes, the text "the book's start", and no closing
				// zero-size chunk. Leaving the try then closes the socket, so the body ends
				// mid-stream.
				client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\nthe book's start\r\n".getBytes("UTF-8"));
			} catch (IOException e) {
			}
		}).start();
		return host;
	}

	/**
	 * Every case shares these extras; only the download URL changes.
	 */
	private static Intent details(String downloadUrl) {
		return new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
				.putExtra("bookName", "山间小站").putExtra("bookauthor", "老陈").putExtra("bookPrice", "1.99")
				.putExtra("bookDes", "一座山间小站的故事").putExtra("bookPbTime", "2015-03-27")
				.putExtra("bookSize", "4KB").putExtra("bookDownloadCount", "12")
				.putExtra("imageUrl", "http://www.vendor.example/covers/7.png")
				.putExtra("bookDownloadUrl", downloadUrl);
	}
}
