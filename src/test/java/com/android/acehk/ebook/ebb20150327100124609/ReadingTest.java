/*
 * Drives the book app's screens through Robolectric in the order a reader meets them: Welcome,
 * then Cover, then BookIndex, then AppPageActivity. Each hand-over is checked by the Intent that
 * the activity's shadow recorded. openIndex and openChapter chain those steps, so every reading
 * test reaches the index or a chapter the way taps would. The tests share the "ebConfig"
 * preferences: "path" names the book file that Cover writes, path + "begin" holds the reader's
 * byte offset, and "PayStatus" set to 1 lets the reader past the paid chapters.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallatec.comm.GrobalVar;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReadingTest extends AppTest {

	@Test
	public void welcomeFillsGrobalVarAndHandsOverToCoverAfterTwoSeconds() {
		// The count is taken before launch because GrobalVar's list is static and may already hold
		// ranges from earlier tests; Welcome's setup must add exactly two.
		int ranges = GrobalVar.getTimeRanges().size();
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		assertEquals(ranges + 2, GrobalVar.getTimeRanges().size());
		assertEquals(320, GrobalVar.getScreenWidth());
		// Idling 1900 ms and then 100 ms brackets the delay: nothing may start by 1.9 s and Cover
		// must have started by 2 s, so a delay moved either way fails one of the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Cover.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void coverFirstRunWritesTheBookAndItsIndex() throws Exception {
		Cover cover = start();
		SharedPreferences sp = cover.getSharedPreferences("ebConfig", 0);
		byte[] head = new byte[16];
		// Cover's first run stores the book file's path under "path".
		try (FileInputStream book = new FileInputStream(sp.getString("path", null))) {
			book.read(head);
		}
		// The file is UTF-16BE, so 16 bytes are 8 characters: "####" (4), the three-character
		// heading (3) and a space (1).
		assertEquals("####第一章 ", new String(head, "UTF-16BE"));
		// Each row is one chapter: begin is where it starts (0 for the first, at the file head)
		// and word is its heading without the #### marker.
		Cursor cur = new IndexHelper(cover).getReadableDatabase()
				.query("indexhelper", new String[] { "begin", "word" }, null, null, null, null, null);
		assertEquals(6, cur.getCount());
		cur.moveToFirst();
		assertEquals(0, cur.getInt(0));
		assertEquals("第一章 雾里的站台", cur.getString(1));
		cur.close();
		assertEquals(View.VISIBLE, cover.findViewById(R.id.btn_index).getVisibility());
		cover.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(Copyright.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void indexMarksVipChaptersAndKeepsThemFromUnpaidReaders() throws Exception {
		BookIndex index = openIndex();
		ListView list = index.findViewById(R.id.indexId);
		assertEquals(6, list.getAdapter().getCount());
		// The VIP mark is off for row 3 and on for row 4, so chapters from the fifth on are the
		// paid ones.
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.vip_image).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(4, null, list).findViewById(R.id.vip_image).getVisibility());
		// With no PayStatus saved, a click on a VIP row starts UnipayStartActivity instead of the
		// reader. getNextStartedActivity consumes that Intent, so the check below sees the
		// reader's Intent.
		list.performItemClick(null, 4, 4);
		assertEquals(UnipayStartActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 0, 0);
		Intent read = shadowOf(index).getNextStartedActivity();
		assertEquals(AppPageActivity.class.getName(), read.getComponent().getClassName());
		// The reader gets the book through the "bookPath" extra, which must equal the saved path.
		assertEquals(index.getSharedPreferences("ebConfig", 0).getString("path", null), read.getStringExtra("bookPath"));
	}

	@Test
	public void readerTurnsPagesSavesItsPlaceAndStopsUnpaidReadersAtTheFifthChapter() throws Exception {
		AppPageActivity read = openChapter(2);
		SharedPreferences sp = read.getSharedPreferences("ebConfig", 0);
		// The reading position is kept per book, under the book's path followed by "begin".
		String key = sp.getString("path", null) + "begin";
		TextView page = read.findViewById(R.id.read_text);
		String first = page.getText().toString();
		int begin = sp.getInt(key, 0);
		assertTrue(first.startsWith("####第三章"));
		read.findViewById(R.id.read_next).performClick();
		assertNotEquals(first, page.getText().toString());
		// Next must move the saved offset forward, and prev must restore both the same text and
		// the same offset, so paging back lands exactly where it left.
		assertTrue(sp.getInt(key, 0) > begin);
		read.findViewById(R.id.read_prev).performClick();
		assertEquals(first, page.getText().toString());
		assertEquals(begin, sp.getInt(key, 0));

		// peekNextStartedActivity does not consume the Intent, so it is still there for the check
		// after the loop. The cap of 10 ends the loop even if no payment prompt ever starts.
		for (int i = 0; i < 10 && shadowOf(read).peekNextStartedActivity() == null; i++) {
			// No page on the way may show the fifth chapter's heading, so the reader has to end
			// the page before the paid chapter.
			assertFalse(page.getText().toString().contains("第五章"));
			read.findViewById(R.id.read_next).performClick();
		}
		assertEquals(UnipayStartActivity.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());
		sp.edit().putInt("PayStatus", 1).commit();
		// With PayStatus 1 the same next click now lands on the fifth chapter's head.
		read.findViewById(R.id.read_next).performClick();
		assertTrue(page.getText().toString().startsWith("####第五章"));

		// Menu in the reader returns to BookIndex: it sets RESULT_OK with close = "closelastindex"
		// and finishes.
		read.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(BookIndex.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(read).getResultCode());
		assertEquals("closelastindex", shadowOf(read).getResultIntent().getStringExtra("close"));
		assertTrue(read.isFinishing());
	}

	@Test
	public void aPageIsWhatReadTextShowsInFullAndTheNextStartsRightAfterIt() throws Exception {
		AppPageActivity read = openChapter(0);
		SharedPreferences sp = read.getSharedPreferences("ebConfig", 0);
		String path = sp.getString("path", null);
		byte[] bytes = Files.readAllBytes(Paths.get(path));
		// The saved offset counts bytes of UTF-16BE text, so decoding from it gives the book from
		// the current page on; for chapter 0 the offset is 0.
		int begin = sp.getInt(path + "begin", 0);
		String book = new String(bytes, begin, bytes.length - begin, "UTF-16BE");
		TextView page = read.findViewById(R.id.read_text);
		String first = page.getText().toString();
		read.findViewById(R.id.read_next).performClick();
		// Idling runs the queued main-looper work, so the new page is laid out before it is
		// measured.
		shadowOf(Looper.getMainLooper()).idle();
		String second = page.getText().toString();
		// This is the height left for text once the compound padding is taken off; page lines must
		// end within it.
		int height = page.getHeight() - page.getCompoundPaddingTop() - page.getCompoundPaddingBottom();
		Layout layout = page.getLayout();
		// the line of the page's last character fits (after a closing newline only an empty line follows)
		assertTrue(layout.getLineBottom(layout.getLineForOffset(second.length() - 1)) <= height);
		// The two pages must join with no gap and no overlap.
		assertTrue(book.startsWith(first + second));
		// the book's next line would not fit below the second page
		page.setText(book.substring(first.length()));
		layout = page.getLayout();
		// In this text, offset second.length() is the first character after page two; a line
		// bottom past the height shows that the page was filled as far as it could be.
		assertTrue(layout.getLineBottom(layout.getLineForOffset(second.length())) > height);
	}

	/** Opens the reader from the index at chapter i. */
	private static AppPageActivity openChapter(int i) throws Exception {
		BookIndex index = openIndex();
		((ListView) index.findViewById(R.id.indexId)).performItemClick(null, i, i);
		return open(shadowOf(index).getNextStartedActivity());
	}

	/**
	 * Reaches the index through Cover's button, so it depends on the index that Cover's first run
	 * built.
	 */
	private static BookIndex openIndex() throws Exception {
		Cover cover = start();
		cover.findViewById(R.id.btn_index).performClick();
		return open(shadowOf(cover).getNextStartedActivity());
	}
}
