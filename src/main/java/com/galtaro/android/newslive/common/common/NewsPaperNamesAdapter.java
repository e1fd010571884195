/*
 * An ArrayAdapter over Newspaper objects whose row and dropdown views both show the newspaper's
 * name, run through the Converter, at a fixed text size.
 */
package com.galtaro.android.newslive.common.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galtaro.android.newslive.common.beans.Newspaper;
import com.galtaro.android.newslive.common.text.converter.Converter;

import java.util.List;

/**
 * Newspaper names for the action bar dropdown, shown through the Converter.
 */
public class NewsPaperNamesAdapter extends ArrayAdapter<Newspaper> {

	private final int fontSize;

	public NewsPaperNamesAdapter(Context ctx, int listItem, List<Newspaper> items, int fontSize) {
		super(ctx, listItem, items);
		this.fontSize = fontSize;
	}

	/**
	 * Notification is turned off so that clear and addAll do not each refresh the list; the caller
	 * must call notifyDataSetChanged for the new items to show.
	 */
	public void setItems(List<Newspaper> items) {
		setNotifyOnChange(false);
		clear();
		addAll(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setName((TextView) super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setName((TextView) super.getDropDownView(position, convertView, parent), position);
	}

	private TextView setName(TextView tv, int position) {
		// setTextSize with a plain number uses scaled pixels (sp).
		tv.setTextSize(fontSize);
		tv.setText(Converter.getInstance().convert(getContext(), getItem(position).getName()));
		return tv;
	}
}
