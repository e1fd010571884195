/*
 * An ArrayAdapter over topic name strings whose row and dropdown views show each name after it is
 * run through the Converter.
 */
package com.galtaro.android.newslive.common.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtaro.android.newslive.common.R;
import com.galtaro.android.newslive.common.text.converter.Converter;

/**
 * Topic names of one newspaper for the action bar dropdown, shown through the Converter.
 */
public class NewsPaperTopicNamesAdapter extends ArrayAdapter<String> {

	public NewsPaperTopicNamesAdapter(Context ctx, String[] topics) {
		super(ctx, R.layout.action_bar_title_list_item, topics);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convert((TextView) super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return convert((TextView) super.getDropDownView(position, convertView, parent));
	}

	/**
	 * Converts the text that ArrayAdapter has just set from the item. Because that text is set
	 * fresh on each call, a recycled view is never converted twice.
	 */
	private TextView convert(TextView tv) {
		tv.setText(Converter.getInstance().convert(getContext(), tv.getText().toString()));
		return tv;
	}
}
