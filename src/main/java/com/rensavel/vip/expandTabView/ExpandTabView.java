/*
 * Builds a row of equal-width toggle tabs with one drop-down popup per filter view, kept in two
 * lists under the same index. A tab tap hands its new checked state to showPopup, which closes any
 * other open popup and then shows or hides the tapped one under the bar. Each popup's dismiss
 * listener unchecks its tab. setValue rebuilds everything and must run before the other methods
 * have tabs to act on.
 */
package com.rensavel.vip.expandTabView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rensavel.vip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter bar of the shop lists: one tab per filter view, each with its icon. A tab opens its
 * view in a drop-down under the bar; tapping the tab again, or onPressBack, closes it.
 */
public class ExpandTabView extends LinearLayout {

	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<PopupWindow> mPopups = new ArrayList<PopupWindow>();

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * textArray needs an entry for each view; iconArray may be shorter, which leaves the later
	 * tabs without an icon.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray, ArrayList<Integer> iconArray) {
		removeAllViews();
		mToggleButtons.clear();
		mPopups.clear();
		for (int i = 0; i < viewArray.size(); i++) {
			final int index = i;
			final ToggleButton tb = new ToggleButton(getContext());
			tb.setBackgroundColor(Color.WHITE);
			setText(tb, textArray.get(i));
			if (i < iconArray.size()) {
				tb.setCompoundDrawablesWithIntrinsicBounds(iconArray.get(i), 0, 0, 0);
			}
			tb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A ToggleButton flips before its click listener runs, so isChecked is the new
					// state: true opens the popup, false closes it.
					showPopup(index, tb.isChecked());
				}
			});
			addView(tb, new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.expand_tab_item_height), 1));
			mToggleButtons.add(tb);

			PopupWindow popup = new PopupWindow(viewArray.get(i), ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Keeps the tab unchecked whenever its popup closes, whether by onPressBack or because
			// another tab opened.
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					tb.setChecked(false);
				}
			});
			mPopups.add(popup);
		}
	}

	/**
	 * Closing the others first leaves at most one popup showing.
	 */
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

	/**
	 * ToggleButton shows textOn or textOff after each state change, so all three are set to keep a
	 * single label.
	 */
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

	/**
	 * position must not be negative; a position at or past the tab count returns an empty string.
	 */
	public String getTitle(int position) {
		if (position < mToggleButtons.size() && mToggleButtons.get(position).getText() != null) {
			return mToggleButtons.get(position).getText().toString();
		}
		return "";
	}

	/** Closes the open drop-down; true when one was open. */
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

	/**
	 * Rows of the filter lists (ViewCate, ViewMiddle, ViewRight): the names, the chosen row
	 * highlighted, and on group rows (choose_item) the arrow of the groups that have entries.
	 */
	static class NameAdapter extends BaseAdapter {
		private final Context context;
		private final int layout;
		List<String> names = new ArrayList<String>();
		/**
		 * When set, this needs one flag per name; null hides every arrow.
		 */
		List<Boolean> arrows;
		int selected = -1;

		NameAdapter(Context context, int layout) {
			this.context = context;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every part is set again, background included, so a recycled row keeps no old
			// highlight.
			View view = convertView != null ? convertView : View.inflate(context, layout, null);
			((TextView) view.findViewById(R.id.tv_span3)).setText(names.get(position));
			ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
			// A layout without iv_icon gives null here, and the arrow is skipped.
			if (icon != null) {
				icon.setVisibility(arrows != null && arrows.get(position) ? View.VISIBLE : View.INVISIBLE);
			}
			view.setBackgroundColor(position == selected
					? context.getResources().getColor(R.color.choose_eara_item_press_color) : Color.WHITE);
			return view;
		}
	}
}
