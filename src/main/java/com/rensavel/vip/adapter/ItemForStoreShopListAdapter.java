/*
 * Binds StoreShopModel entries to shop rows showing the name, discount, category, area, distance,
 * a whole-star rating and a logo. initMe must supply the context and list before the list asks for
 * views. getView logs each position, reuses a recycled row through its ViewHolder tag, fills the
 * text and rating, and then requests the logo from the image loader. The category and area names
 * come from the shared StaticValues.cateMap and cityMap, which must already be filled for those
 * labels to appear.
 */
package com.rensavel.vip.adapter;

import android.annotation.SuppressLint;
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
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.model.StoreShopModel;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class ItemForStoreShopListAdapter extends BaseAdapter implements
		SectionIndexer {
	Context context;
	private List<StoreShopModel> vipCells = new ArrayList<StoreShopModel>();
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;

	/**
	 * Keeps references to the caller's list and loader objects without copying them. getCount
	 * treats a null list as empty.
	 */
	public void initMe(Context context, List<StoreShopModel> cells,
			ImageLoader imageLoader, DisplayImageOptions options,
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

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {

		// Writes every bound position to the log through Tools.log.
		Tools.log("----getView    --  " + position);
		StoreShopModel ssm = vipCells.get(position);
		ViewHolder viewHolder = null;
		View v = null;

			// Inflates a row only when there is none to reuse, and stores the holder in the tag so
			// later reuse skips findViewById. Both branches then return the same convertView.
			if (convertView == null){
				convertView = View.inflate(context, R.layout.b1_storeshoplist_cell, null);
				viewHolder = new ViewHolder(convertView, 0);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			v = convertView;
			viewHolder.updateView(ssm);

				String url_head;
				// Relative logo paths are resolved against the storage host
				if (!TextUtils.isEmpty(vipCells.get(position).getLogo())
						&& vipCells.get(position).getLogo().contains("http://"))
					url_head = vipCells.get(position).getLogo();
				else
					url_head = "http://storage.example"
							+ vipCells.get(position).getLogo();

				// The logo is requested only when all three image arguments were set in initMe.
				if (imageLoader != null && options != null
						&& animateFirstListener != null)
					imageLoader.displayImage(url_head, viewHolder.iv_head,
						options, animateFirstListener);

		return v;
	}

	public final class ViewHolder {
		public final ImageView iv_head;
		public final TextView tv_name;
		public final TextView tv_type;
		public final TextView tv_zhekou;
		
		public final TextView tv_area;
		public final TextView tv_distance;
		
		public final RatingBar rb_pingjia;

		public ViewHolder(View v, int viewid) {
			iv_head = (ImageView) v.findViewById(R.id.iv_head);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_type = (TextView) v.findViewById(R.id.tv_type);
			tv_zhekou = (TextView) v.findViewById(R.id.tv_zhekou);
			tv_area = (TextView) v.findViewById(R.id.tv_area);
			tv_distance=(TextView)v.findViewById(R.id.tv_distance);
			rb_pingjia = (RatingBar) v.findViewById(R.id.rb_pingjia);
		}

		/**
		 * Every view is null-checked so layouts without a given id still bind.
		 */
		public void updateView(StoreShopModel vcModel) {

			if (tv_name != null) {
				tv_name.setText(vcModel.getCompanyname());
			}
			
			if (tv_zhekou != null ) {
				tv_zhekou.setText(vcModel.getZhekou());
			}
			
			if (tv_type != null) {
				String type = "";
				// An unknown category id sets the text to an empty string rather than skipping the
				// call, so a recycled row never keeps the previous shop's category. The area
				// lookup below follows the same rule.
				if (StaticValues.cateMap.containsKey(vcModel.getCate())) {
					type = StaticValues.cateMap.get(vcModel.getCate()).getName();
				}
				tv_type.setText(type);
			}
			
			if (tv_area != null) {
				String area = "";
				if (StaticValues.cityMap.containsKey(vcModel.getQuanid())) {
					area = StaticValues.cityMap.get(vcModel.getQuanid()).getName();
				}
				tv_area.setText(area);
			}
			
			if(tv_distance!=null)
			{
				// Tools.getDistance formats the raw distance value for display.
				tv_distance.setText(Tools.getDistance(vcModel.getDistance()));
			}
			
			if (rb_pingjia != null) {
				// The rating is rounded down to whole stars, so "3.7" shows 3. A shop without a
				// rating shows none; Float.parseFloat throws on other non-numeric text.
				rb_pingjia.setRating(TextUtils.isEmpty(vcModel.getPingjiaxing()) ? 0
						: (float) Math.floor(Float.parseFloat(vcModel.getPingjiaxing())));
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
