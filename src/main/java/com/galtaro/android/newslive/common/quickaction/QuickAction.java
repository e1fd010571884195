/*
 * A PopupWindow holding a LinearLayout of icons, shown as a drop-down under an anchor view. Each
 * added ActionItem becomes an ImageView that knows its position, reports it together with the
 * action id to the listener, then closes the popup.
 */
package com.galtaro.android.newslive.common.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup of action icons below an anchor view; picking an icon reports it to the listener and
 * closes the popup.
 */
public class QuickAction {
	/**
	 * Any other orientation value passed to the constructor gives a horizontal row.
	 */
	public static final int VERTICAL = 1;

	private final LinearLayout track;
	private final PopupWindow window;
	private OnActionItemClickListener listener = null;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context, int orientation) {
		track = new LinearLayout(context);
		track.setOrientation(orientation == VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		// The final true makes the popup focusable, so it takes key events such as back while it
		// is open.
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		window.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem action) {
		// The position is captured when the item is added: the first item is 0, the second is 1,
		// and so on, following the order of the addActionItem calls.
		final int pos = track.getChildCount();
		ImageView icon = new ImageView(track.getContext());
		icon.setImageDrawable(action.getIcon());
		icon.setPadding(8, 8, 8, 8);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap still closes the popup.
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				window.dismiss();
			}
		});
		track.addView(icon);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
