/*
 * Supplies chapter titles to a list view. Each row shortens its title to a width-dependent length,
 * highlights the chapter that GrobalVar marks as selected and shows the VIP image from the fifth
 * entry on. Rows are recycled, and a ViewHolder kept in each row's tag avoids repeated view
 * lookups.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallatec.comm.GrobalVar;

import java.util.ArrayList;

public class IndexAdapter extends BaseAdapter{
	private ArrayList<String> list = null;
	LayoutInflater inflater;
	View view;
	ViewHolder holder;
	RelativeLayout buttonLayout = null;
	TextView buttonText = null;
	private Context mContext;
	
	public IndexAdapter(Context context, ArrayList<String> list) {
		super();
		mContext = context;
		this.list = list;
	}
	
	/**
	 * Returns the position itself, not the title string.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);

		if (convertView == null) {
			
				convertView = inflater.inflate(R.layout.item_index, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.indexText);
				holder.buttonLayout = (RelativeLayout)convertView.findViewById(R.id.LinearLayoutButton);
				holder.vip_image = (ImageView)convertView.findViewById(R.id.vip_image);
				convertView.setTag(holder);
				
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		String ss=list.get(position);
		// The character limit is screenWidth * 16 / 480 with integer division; on a 720-pixel
		// screen that is 24, so a longer title shows its first 24 characters plus "...".
		if(ss.length()>GrobalVar.getScreenWidth()*16/480){
			holder.text1.setText(ss.substring(0,GrobalVar.getScreenWidth()*16/480)+"...");
		}else{
			holder.text1.setText(ss);
		}

		buttonLayout = holder.buttonLayout;
		buttonText = holder.text1;
		// Both branches set every state, because a recycled row may still carry the highlight of
		// another position.
		if(GrobalVar.getSelectedChapter() == position) {
        	buttonText.setSelected(true);
        	buttonText.setPressed(true);
        	buttonLayout.setBackgroundColor(Color.rgb(255,245,214));
        }else{
        	buttonText.setSelected(false);
        	buttonText.setPressed(false);
        	buttonLayout.setBackgroundColor(Color.TRANSPARENT);
        }
		// entries from the fifth on are marked as VIP
		if (4 <= position) {
			holder.vip_image.setVisibility(View.VISIBLE);
		} else {
			holder.vip_image.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public int getCount() {
		return list.size();
	}
	
	/**
	 * Caches the three child views of one row so that getView looks them up only when it inflates
	 * a new row.
	 */
	static class ViewHolder{
		public TextView text1;
		public RelativeLayout buttonLayout;
		public ImageView vip_image;
	}

}
