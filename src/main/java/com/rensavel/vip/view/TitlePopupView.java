/*
 * A drop-down menu that lists ActionItems under an anchor view, built from the title_popup layout.
 * addAction and cleanAction change the list. show refreshes the adapter before it opens the popup,
 * so items added or removed since the last show appear then. A tap on a row closes the menu first
 * and then passes the item and its position to the listener, if one is set.
 */
package com.rensavel.vip.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.adapter.ActionItem;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;

/**
 * The drop-down menu under a top-bar button (layout title_popup): one row per ActionItem; a tap
 * closes the menu and reports the item and its position.
 */
public class TitlePopupView extends PopupWindow {

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private Context mContext;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;
	private BaseAdapter mAdapter;

	public TitlePopupView(Context context, int width, int height) {
		// The content is inflated without a parent, and its size comes only from the width and
		// height passed in.
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height);
		mContext = context;
		// Being focusable and outside-touchable, with a non-null, fully transparent background,
		// lets a touch outside the popup close it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		ListView listView = (ListView) getContentView().findViewById(R.id.title_list);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A reused row is already styled, so padding, text size and colour are set only
				// when a row is created; title and icon are set every time because a reused row
				// may have shown another item.
				TextView tv = (TextView) convertView;
				if (tv == null) {
					tv = new TextView(mContext);
					int pad = Tools.dip2px(mContext, 12);
					tv.setPadding(pad, pad, pad, pad);
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setTextSize(16);
					tv.setTextColor(0xFFFFFFFF);
					tv.setCompoundDrawablePadding(Tools.dip2px(mContext, 8));
				}
				ActionItem item = mActionItems.get(position);
				tv.setText(item.mTitle);
				tv.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
				return tv;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the listener runs, so whatever the listener does
				// happens with the menu already closed.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	public void show(View anchor) {
		// The adapter is not told when items are added or cleared, so this refresh is what makes
		// the list match mActionItems.
		mAdapter.notifyDataSetChanged();
		showAsDropDown(anchor);
	}

	public void addAction(ActionItem action) {
		// Null items are dropped, so getView never reads a null ActionItem.
		if (action != null) {
			mActionItems.add(action);
		}
	}

	public void cleanAction() {
		// The open list is not refreshed here; the change shows on the next show call.
		mActionItems.clear();
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}
}
