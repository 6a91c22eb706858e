/*
 * Binds PingjiaModel reviews to rows. initMe supplies the list and the image loader settings.
 * getView reuses rows through a ViewHolder in the view's tag, fills the text, level icon and
 * stars, and then loads the avatar. The SectionIndexer methods return fixed values, so the list
 * has no sections.
 */
package com.rensavel.vip.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.model.PingjiaModel;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a shop's review rows: avatar, name, member level, stars, date and text.
 */
public class ItemForPingjiaStoreShopListAdapter extends BaseAdapter implements
		SectionIndexer {

	Context context;
	/**
	 * Holds the caller's list; getCount reports zero while it is null.
	 */
	private List<PingjiaModel> vipCells = new ArrayList<PingjiaModel>();
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;

	/**
	 * The list is kept by reference, so the host's later edits show after notifyDataSetChanged.
	 */
	public void initMe(Context context, List<PingjiaModel> cells,
			ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.context = context;
		vipCells = cells;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	@Override
	public int getCount() {
		return vipCells != null ? vipCells.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		PingjiaModel pm = vipCells.get(position);
		if (convertView == null) {
			view = View.inflate(context, R.layout.c1_pingjia_storeshoplist_cell, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Text, icon and stars are set first, through the holder; the avatar is loaded separately
		// below.
		holder.updateView(pm);

		String url_head;
		if (!TextUtils.isEmpty(pm.getAvatar()) && pm.getAvatar().contains("http://")) {
			url_head = pm.getAvatar();
		} else {
			url_head = "http://media.example" + pm.getAvatar();
		}
		// The loader, the options and the listener must all be set; if initMe passed any of them
		// as null, no avatar is loaded for the row.
		if (imageLoader != null && options != null && animateFirstListener != null)
			imageLoader.displayImage(url_head, holder.iv_head, options, animateFirstListener);
		return view;
	}

	public final class ViewHolder {
		public final ImageView iv_head;
		public final ImageView iv_level;
		public final TextView tv_name;
		public final TextView tv_date;
		public final TextView tv_content;
		public final RatingBar rb_pingjia;

		public ViewHolder(View v) {
			iv_head = (ImageView) v.findViewById(R.id.iv_head);
			iv_level = (ImageView) v.findViewById(R.id.iv_level);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_date = (TextView) v.findViewById(R.id.tv_date);
			tv_content = (TextView) v.findViewById(R.id.tv_content);
			rb_pingjia = (RatingBar) v.findViewById(R.id.rb_pingjia);
		}

		public void updateView(PingjiaModel pm) {
			tv_name.setText(pm.getNickname());
			tv_date.setText(pm.getDatetime());
			tv_content.setText(pm.getContent());
			// The icon depends on both user type and level, and Tools.getLevelResourceID picks the
			// drawable. The rating below needs a numeric grade: "4.7" shows 4 stars.
			iv_level.setImageResource(Tools.getLevelResourceID(pm.getUsertype(), pm.getLevel()));
			// Whole stars: the grade is rounded down, as on the shop rows.
			rb_pingjia.setRating((float) Math.floor(Float.parseFloat(pm.getGrade())));
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Fixed at 0 for every section, since the rows are not grouped.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Fixed at 0 for every position, matching getPositionForSection.
		return 0;
	}
}
