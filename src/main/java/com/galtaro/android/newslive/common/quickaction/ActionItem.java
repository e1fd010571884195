package com.galtaro.android.newslive.common.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One icon of a QuickAction popup and the id reported when it is picked.
 */
public class ActionItem {
	private final int actionId;
	private final Drawable icon;

	public ActionItem(int actionId, Drawable icon) {
		this.actionId = actionId;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public Drawable getIcon() {
		return icon;
	}
}
