/*
 * Shows SystemMessageModel entries as rows of content text and a time formatted by
 * Tools.getDateStr. initMe sets the context and the list and ignores the image loader arguments it
 * receives. No holder is kept, so every bind looks up the two text views again with findViewById.
 */
package com.rensavel.vip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.model.SystemMessageModel;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * System messages: the text and its time.
 */
public class ItemForSystemMessageListAdapter extends BaseAdapter {
	Context context;
	private List<SystemMessageModel> cells = new ArrayList<SystemMessageModel>();

	public void initMe(Context context, List<SystemMessageModel> cells,
			ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.context = context;
		// Kept by reference, so the caller's later changes show after notifyDataSetChanged; a null
		// list counts as empty.
		this.cells = cells;
	}

	@Override
	public int getCount() {
		return cells != null ? cells.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.system_message_item, null);
		}
		SystemMessageModel m = cells.get(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(m.getContent());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(Tools.getDateStr(m.getTimestamp()));
		return convertView;
	}
}
