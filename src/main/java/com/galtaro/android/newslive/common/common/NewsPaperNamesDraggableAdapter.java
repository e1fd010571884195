/*
 * List adapter that shows newspaper names in a given font size and the cached text colour. getView
 * lets the superclass inflate or reuse the row, keeps its text view in a holder tag, and tags the
 * row with the newspaper name. getOrderedList reads the names back in the adapter's current order.
 */
package com.galtaro.android.newslive.common.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galtaro.android.newslive.common.R;
import com.galtaro.android.newslive.common.beans.Newspaper;
import com.galtaro.android.newslive.common.text.converter.Converter;
import com.galtaro.android.newslive.common.utility.Cache;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NewsPaperNamesDraggableAdapter extends ArrayAdapter<Newspaper> {

	public static final String TAG = "NewsPaperNamesAdapter";

	private class ViewHolder {
        public TextView tView;
    }

	private final Context mContext;

	/**
	 * Static, so all instances share the values computed by the first adapter: fontSize 13 gives
	 * 30 dip, which is 60 px at density 2.0. If 43 - fontSize is 0, top stays 0 and the next
	 * instance computes it again.
	 */
	private static int top = 0;
	private static int left = 0;
	private int fontSize = 0;
	private int listItem;

	public NewsPaperNamesDraggableAdapter(Context ctx, int listItem, List<Newspaper> items, int fontSize) {
		super(ctx, listItem, android.R.id.text1, items);
		this.mContext = ctx;
		this.fontSize = fontSize;
		this.listItem = listItem;
		if (top == 0) {
			top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43 - this.fontSize, mContext.getResources().getDisplayMetrics());
			left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, mContext.getResources().getDisplayMetrics());
		}
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// A view that differs from convertView was newly inflated and gets its holder here; a
		// recycled view already carries one.
		if (v != convertView && v != null) {
			ViewHolder holder = new ViewHolder();
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            holder.tView = tv;
            v.setTag(R.id.TAG_TEXT_VIEW, holder);
		}
		ViewHolder holder = (ViewHolder) v.getTag(R.id.TAG_TEXT_VIEW);
		holder.tView.setTextColor(Color.parseColor(Cache.getInstance().getTextColor(mContext)));
		holder.tView.setTextSize(fontSize);
		holder.tView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT, 16));
		holder.tView.setText(Converter.getInstance().convert(mContext, getItem(position).getName()));
		// The name tag lets code that holds only the row view find which newspaper it shows.
		v.setTag(R.id.TAG_NAME, getItem(position).getName());
		return v;
	}

	public Set<String> getOrderedList() {
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		// Walking by position makes the set follow the adapter's current order; the LinkedHashSet
		// keeps that order and drops repeated names.
		for (int i = 0; i < getCount(); i++) {
			set.add(getItem(i).getName());
		}
		return set;
	}
}
