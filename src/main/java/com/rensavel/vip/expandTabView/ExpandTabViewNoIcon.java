package com.rensavel.vip.expandTabView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * A bar of text tabs (no icons). Each tab opens its view in a popup below the bar; choosing in
 * the view or pressing back closes it.
 */
public class ExpandTabViewNoIcon extends LinearLayout {

	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<PopupWindow> mPopups = new ArrayList<PopupWindow>();

	public ExpandTabViewNoIcon(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mToggleButtons.clear();
		mPopups.clear();
		for (int i = 0; i < viewArray.size(); i++) {
			final int index = i;
			final ToggleButton tb = new ToggleButton(getContext());
			setText(tb, i < textArray.size() ? textArray.get(i) : "");
			tb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopup(index, tb.isChecked());
				}
			});
			addView(tb);
			mToggleButtons.add(tb);

			PopupWindow popup = new PopupWindow(viewArray.get(i), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					tb.setChecked(false);
				}
			});
			mPopups.add(popup);
		}
	}

	private void showPopup(int index, boolean open) {
		for (int i = 0; i < mPopups.size(); i++) {
			if (i != index && mPopups.get(i).isShowing()) {
				mPopups.get(i).dismiss();
			}
		}
		if (open) {
			mPopups.get(index).showAsDropDown(this);
		} else {
			mPopups.get(index).dismiss();
		}
	}

	private void setText(ToggleButton tb, String text) {
		tb.setTextOn(text);
		tb.setTextOff(text);
		tb.setText(text);
	}

	public void setTitle(String title, int position) {
		if (position < mToggleButtons.size()) {
			setText(mToggleButtons.get(position), title);
		}
	}

	public String getTitle(int position) {
		if (position < mToggleButtons.size() && mToggleButtons.get(position).getText() != null) {
			return mToggleButtons.get(position).getText().toString();
		}
		return "";
	}

	/** Closes the open popup; true when one was open. */
	public boolean onPressBack() {
		boolean open = false;
		for (PopupWindow popup : mPopups) {
			if (popup.isShowing()) {
				popup.dismiss();
				open = true;
			}
		}
		return open;
	}
}
