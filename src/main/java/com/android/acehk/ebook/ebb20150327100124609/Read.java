/*
 * Shows a book one screen at a time, decoding its bytes with the charset from GrobalVar and saving
 * the current page's first byte per book in ebConfig. onCreate loads the whole file and the
 * chapter offsets, then lays out the saved page once read_text has a size. The next and previous
 * buttons keep a stack of earlier starts, so going back returns to the exact pages already seen.
 * An unpaid reader stops at the fifth chapter.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallatec.comm.GrobalVar;

import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The reader: shows the book page by page from the saved byte offset.
 */
public class Read extends Activity {
	// how much of the book is first laid out to fill a page; doubled until it overfills read_text
	private static final int PAGE_BYTES = 2048;

	private SharedPreferences sp;
	private String bookPath;
	private byte[] book = new byte[0];
	private Charset charset;
	private TextView pageText;
	/**
	 * begin and end bound the bytes of the page on screen, end exclusive; the next page starts at
	 * end.
	 */
	private int begin;
	private int end;
	// where the VIP chapters (the fifth on) begin, -1 when the book has fewer than five
	private int vipBegin = -1;
	private Stack<Integer> history = new Stack<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.read);
		pageText = (TextView) findViewById(R.id.read_text);
		sp = getSharedPreferences("ebConfig", MODE_PRIVATE);
		charset = Charset.forName(GrobalVar.getCharsetName());
		bookPath = getIntent().getStringExtra("bookPath");
		if (bookPath == null) {
			bookPath = sp.getString("path", null);
		}
		try {
			RandomAccessFile file = new RandomAccessFile(bookPath, "r");
			book = new byte[(int) file.length()];
			file.readFully(book);
			file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		@SuppressWarnings("unchecked")
		ArrayList<Integer> ilist = (ArrayList<Integer>) getIntent().getSerializableExtra("ilist");
		if (ilist == null) {
			ilist = loadBegins();
		}
		// With five or more chapters, the fifth start is rounded up to a multiple of 4: 1001
		// becomes (1001 + 3) / 4 * 4 = 1004, while 1000 stays 1000.
		if (ilist.size() >= 5) {
			// rounded up to a multiple of 4, as BookIndex.changeBegin rounds it
			vipBegin = (ilist.get(4) + 3) / 4 * 4;
		}
		findViewById(R.id.read_next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int from = begin;
				// The old start is pushed only when turnTo really turned the page, so a turn that
				// went to payment leaves no entry in history.
				if (end < book.length && turnTo(end)) {
					history.push(from);
				}
			}
		});
		findViewById(R.id.read_prev).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!history.isEmpty()) {
					turnTo(history.pop());
				} else if (begin > 0) {
					// With no history, for example after a restart, the previous page is estimated
					// by stepping back one page length: begin 3000 and end 4200 give 1800, and the
					// result never drops below 0.
					turnTo(Math.max(0, begin - (end - begin)));
				}
			}
		});
		// read_text has its size once it is laid out
		pageText.post(new Runnable() {
			public void run() {
				turnTo(sp.getInt(bookPath + "begin", 0));
			}
		});
	}

	/**
	 * Reads every row's begin in the order the query returns them, unsorted. An empty table gives
	 * an empty list, and so no VIP limit.
	 */
	private ArrayList<Integer> loadBegins() {
		ArrayList<Integer> begins = new ArrayList<Integer>();
		SQLiteDatabase db = new IndexHelper(this).getReadableDatabase();
		Cursor cur = db.query("indexhelper", new String[] { "begin" }, null, null, null, null, null);
		while (cur.moveToNext()) {
			begins.add(cur.getInt(0));
		}
		cur.close();
		db.close();
		return begins;
	}

	/**
	 * Shows the page that starts at byte offset start and saves that offset; an unpaid reader
	 * is sent to the payment instead of into the VIP chapters.
	 */
	private boolean turnTo(int start) {
		boolean paid = sp.getInt("PayStatus", 0) == 1;
		if (!paid && vipBegin >= 0 && start >= vipBegin) {
			Intent it = new Intent();
			it.setClass(Read.this, UnipayStartActivity.class);
			startActivity(it);
			return false;
		}
		// For an unpaid reader the text is cut at vipBegin, so the last free page never shows VIP
		// bytes.
		int limit = !paid && vipBegin >= 0 ? vipBegin : book.length;
		int height = pageText.getHeight() - pageText.getCompoundPaddingTop() - pageText.getCompoundPaddingBottom();
		String text;
		Layout layout;
		// Decodes a growing slice of 2048, 4096, 8192 bytes and so on, until the laid-out text
		// runs past the visible height or reaches limit.
		for (int size = PAGE_BYTES;; size *= 2) {
			int to = Math.min(limit, start + size);
			text = new String(book, start, Math.max(0, to - start), charset);
			pageText.setText(text);
			layout = pageText.getLayout();
			if (to == limit || layout.getLineBottom(layout.getLineCount() - 1) > height) {
				break;
			}
		}
		// the page ends with the last line that read_text shows in full
		int lines = 1;
		while (lines < layout.getLineCount() && layout.getLineBottom(lines) <= height) {
			lines++;
		}
		String page = text.substring(0, layout.getLineEnd(lines - 1));
		begin = start;
		// end counts the bytes of the shown text re-encoded, so the next page starts right after
		// the last whole line.
		end = start + page.getBytes(charset).length;
		pageText.setText(page);
		sp.edit().putInt(bookPath + "begin", begin).commit();
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// back to a new index; the one that opened this reader closes on this result
			Intent it = new Intent();
			it.setClass(Read.this, BookIndex.class);
			startActivity(it);
			Intent data = new Intent();
			data.putExtra("close", "closelastindex");
			setResult(RESULT_OK, data);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
