/*
 * Table-of-contents screen: chapter titles and their start offsets are read from the "indexhelper"
 * SQLite table and shown in a list. Settings in the "ebConfig" preferences decide whether the
 * index loads at all ("isInit"), which book it belongs to ("path"), and whether every chapter may
 * be opened ("PayStatus"). Tapping an allowed entry saves a rounded start offset for that book and
 * opens AppPageActivity; other entries open UnipayStartActivity. When the reader returns OK with a
 * "close" value ending in "closelastindex", this screen finishes too.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.rallatec.comm.GrobalVar;

import java.util.ArrayList;

public class BookIndex extends Activity {
	/**
	 * Static, so the value is shared by every instance and set again on each onCreate.
	 */
	private static String bookPath = null;
	private static int begin;
	private ListView indexList;
	private IndexAdapter indexAdapter;
	private IndexHelper indexHelper;
	private int REQUEST_CODE_READ = 0;
	/**
	 * slist and ilist are parallel lists: the same position holds a chapter title and its start
	 * offset.
	 */
	private ArrayList<String> slist = null;
	private ArrayList<Integer> ilist = null;
	private Intent it;
	private SharedPreferences sp;
	private int isPayed=0;
	private boolean isInit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myindex);
		indexHelper = new IndexHelper(this);
		indexList = (ListView) findViewById(R.id.indexId);
		sp = this.getSharedPreferences("ebConfig", MODE_PRIVATE);
		isPayed=sp.getInt("PayStatus", 0);
		bookPath = sp.getString("path", null);
		isInit = sp.getBoolean("isInit", false);
		// Without isInit the list stays empty and has no click listener.
		if(isInit){
			loadIndexAdapter();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_MENU){
			it=new Intent();
			it.setClass(BookIndex.this,Copyright.class);
			startActivity(it);
		}
		return super.onKeyUp(keyCode, event);
	}

	public void loadIndexAdapter() {
		loadIndex();
		// The adapter is created only on the first call.
		if (indexAdapter == null) {
			indexAdapter = new IndexAdapter(this, slist);
			indexList.setAdapter(indexAdapter);
			if (slist != null && slist.size() > 0) {
				// Restores the chapter last chosen, as kept in GrobalVar.
				indexList.setSelection(GrobalVar.getSelectedChapter());
			}
		}
		indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				begin = ilist.get(position);
				GrobalVar.setSelectedChapter(position);
				indexAdapter.notifyDataSetInvalidated();
				// Read again on each tap so a payment made meanwhile takes effect without
				// recreating this screen.
				isPayed=sp.getInt("PayStatus", 0);
				// unpaid readers may only open the first four entries
				if(isPayed==1 || position+1 < 5){
					// A negative offset is neither rounded nor saved.
					if (begin >= 0) {
						begin = changeBegin(begin);
						// The key joins the book path with "begin", so each book keeps its own
						// offset; commit writes it at once.
						sp.edit().putInt(bookPath + "begin", begin).commit();
					}
					it = new Intent();
					it.setClass(BookIndex.this, AppPageActivity.class);
					it.putExtra("bookPath", bookPath);
					// Both lists travel as Serializable extras, together with the tapped position.
					it.putExtra("ilist", ilist);
					it.putExtra("slist", slist);
					it.putExtra("indexNUm", position);
					startActivityForResult(it, REQUEST_CODE_READ);
				}else{
					Intent intent=new Intent();
					intent.setClass(BookIndex.this,UnipayStartActivity.class);
					startActivity(intent);
				}
			}
		});
	}


	public void loadIndex() {
		SQLiteDatabase db = indexHelper.getReadableDatabase();
		 String[] col = new String[] { "begin", "word" };
		Cursor cur = db.query("indexhelper", col, null, null, null, null,
				null);
		int num = cur.getCount();
		// With no rows, only a toast is shown and slist and ilist keep their previous values,
		// which are null on a first load.
		if (num == 0) {
			Toast.makeText(this, "\u8be5\u4e66\u8fd8\u6ca1\u6709\u6807\u8bc6\u76ee\u5f55", Toast.LENGTH_SHORT).show();
		} else {
			slist = new ArrayList<String>();
			ilist = new ArrayList<Integer>();
			// There is no ORDER BY, so entries appear in whatever order the query returns rows.
			while (cur.moveToNext()) {
				String word = cur.getString(cur.getColumnIndex("word"));
				int beginValue = cur.getInt(cur.getColumnIndex("begin"));
				slist.add(word);
				ilist.add(beginValue);
			}
		}
		db.close();
		cur.close();
	}


	public void insertDb(String bookPath, int begin, String word) {
		SQLiteDatabase db = indexHelper.getWritableDatabase();
		try {
			// Values are bound through placeholders, and begin is turned into text before binding.
			db.execSQL("insert into indexhelper (path"
					+ " ,begin" + ",word) values (?,?,?)", new String[] { bookPath,
					"" + begin, word });
			db.close();
		} catch (SQLException e) {
			Toast.makeText(this, "\u521b\u5efa\u76ee\u5f55\u5931\u8d25", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			Toast.makeText(this, "\u521b\u5efa\u76ee\u5f55\u5931\u8d25", Toast.LENGTH_SHORT)
					.show();
		}
	}
	// rounds a positive begin up to the next multiple of 4
	public int changeBegin(int begin) {
		// Example: 9 % 4 is 1, so it becomes 12; 10 becomes 12; 12 is unchanged. A negative value
		// gives a negative remainder in Java and is returned as is.
		if (begin % 4 == 1) {
			begin += 3;
		} else if(begin % 4 == 2){
			begin += 2;
		} else if(begin % 4 == 3){
			begin += 1;
		}
		return begin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the reader that come back with RESULT_OK are checked.
		if (requestCode == REQUEST_CODE_READ && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				String close = extras.getString("close");
				// Matches any value ending in "closelastindex", not just that exact string.
				if (close != null && close.endsWith("closelastindex")) {
					finish();
				}
			}
		}

	}

	
}
