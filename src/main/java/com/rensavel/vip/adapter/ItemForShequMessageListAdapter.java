/*
 * Binds a list of ShequMessage entries to rows of a list view, each showing the sender, content,
 * formatted time, a reply line and an avatar. initMe must run first, because getView inflates rows
 * with its context and reads the list it stores. getView reuses a recycled row when one is passed
 * in, fills it through the ViewHolder kept in the row's tag, and then builds the avatar URL and
 * hands it to the image loader. The SectionIndexer part reports no sections.
 */
package com.rensavel.vip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.model.ShequMessage;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ItemForShequMessageListAdapter extends BaseAdapter implements SectionIndexer {
	Context context;
	private List<ShequMessage> vipCells = new ArrayList<ShequMessage>();
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;

	/**
	 * Stores the caller's references without copying, so entries the caller later adds to or
	 * removes from the list show up on the next getCount and getView.
	 */
	public void initMe(Context context, List<ShequMessage> cells, ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.context = context;
		this.vipCells = cells;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	public int getCount() {
		return vipCells != null ? vipCells.size() : 0;
	}

	/**
	 * Returns null for every position, so no model can be looked up through the adapter; getItemId
	 * uses the position itself as the id.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ShequMessage ssm = vipCells.get(position);

		ViewHolder viewHolder = null;
		View v;

		// A new row is inflated only when there is nothing to reuse; the holder goes in the tag so
		// a reused row skips the findViewById calls, and any reused view must carry a ViewHolder
		// tag or the cast fails.
		if (convertView == null){
			v = View.inflate(context, R.layout.shequ_message_item, null);
			viewHolder = new ViewHolder(v, 0);
			v.setTag(viewHolder);
		} else {
			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}

		viewHolder.updateView(ssm);

		String url_head;
		// Relative avatar paths are resolved against the storage host
		if (!TextUtils.isEmpty(vipCells.get(position).getAvatar()) && vipCells.get(position).getAvatar().contains("://"))
			url_head = vipCells.get(position).getAvatar();
		else
			url_head = "http://storage.example" + vipCells.get(position).getAvatar();

		// The avatar is loaded only when all three image arguments were given to initMe; otherwise
		// this code leaves the ImageView untouched, so a recycled row keeps its earlier image.
		if (imageLoader != null && options != null && animateFirstListener != null)
			imageLoader.displayImage(url_head, viewHolder.iv_comm_icon, options, animateFirstListener);

		return v;
	}

	public final class ViewHolder {
		public final ImageView iv_comm_icon;
		public final TextView tv_comm_title;
		public final TextView brif_introduction;
		public final TextView tv_time;
		public final TextView tv_content;

		public ViewHolder(View v, int viewid) {

			iv_comm_icon = (ImageView) v.findViewById(R.id.iv_comm_icon);
			tv_comm_title = (TextView) v.findViewById(R.id.tv_comm_title);
			brif_introduction = (TextView) v.findViewById(R.id.brif_introduction);
			tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_content = (TextView) v.findViewById(R.id.tv_content);

		}

		/**
		 * Each view is null-checked so a layout without one of these ids still binds. For the
		 * reply line, a type of exactly "1" gives the "replied to my post" prefix, and any other
		 * value, null included, gives the "replied to my comment" prefix.
		 */
		public void updateView(ShequMessage vcModel) {

			if (tv_comm_title != null) {
				tv_comm_title.setText(vcModel.getUsername());
			}

			if (brif_introduction != null) {
				brif_introduction.setText(vcModel.getContent());
			}

			if (tv_time != null) {
				tv_time.setText(Tools.getDateStr(vcModel.getTime()));
			}

			if( tv_content != null ){
				if("1".equals(vcModel.getMycontenttype())){
					tv_content.setText("回复我的帖子: " + vcModel.getMycontent());
				}else{
					tv_content.setText("回复我的评论: " + vcModel.getMycontent());
				}
			}
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
