/*
 * Binds a list of BillInfo rows to bill cells. initMe must run before the list is shown, because
 * it supplies the context, the list and the image loader settings. Each getView reuses a row
 * through a ViewHolder kept in the view's tag. The date header is shown only on rows whose
 * isdatevisible is "1", so the grouping by day is decided by whoever fills the list, not by this
 * adapter.
 */
package com.rensavel.vip.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.dao.BillInfo;
import com.rensavel.vip.expandTabView.ViewSingle;

import java.util.ArrayList;
import java.util.List;

/**
 * Bill list. A date row heads each day (isdatevisible "1"), then the shop, time, amount and type.
 */
public class ItemForBilListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Replaced by the list given to initMe; getCount treats a null list as empty.
	 */
	private List<BillInfo> vipCells = new ArrayList<BillInfo>();
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;

	public void initMe(Context context, List<BillInfo> cells,
			ImageLoader imageLoader, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.context = context;
		this.vipCells = cells;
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
		return vipCells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.e4_billlist_cell, null);
			// The holder is created once per inflated row; recycled rows reuse the views it
			// already looked up.
			convertView.setTag(new ViewHolder(convertView));
		}
		((ViewHolder) convertView.getTag()).updateView(vipCells.get(position));
		return convertView;
	}

	final class ViewHolder {
		final LinearLayout ll_date;
		final TextView tv_date, tv_name, tv_time, tv_money, tv_type;
		final ImageView iv_head;

		ViewHolder(View v) {
			ll_date = (LinearLayout) v.findViewById(R.id.ll_date);
			tv_date = (TextView) v.findViewById(R.id.tv_date);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_time = (TextView) v.findViewById(R.id.tv_time);
			tv_money = (TextView) v.findViewById(R.id.tv_money);
			tv_type = (TextView) v.findViewById(R.id.tv_type);
			iv_head = (ImageView) v.findViewById(R.id.iv_head);
		}

		void updateView(BillInfo bill) {
			// Any value other than "1", null included, hides the header.
			ll_date.setVisibility("1".equals(bill.getIsdatevisible()) ? View.VISIBLE : View.GONE);
			tv_date.setText(bill.getPdate());
			tv_name.setText(bill.getCompanyname());
			tv_time.setText(bill.getTdate());
			tv_money.setText(bill.getMoney());
			tv_type.setText(ViewSingle.getTypeText(bill.getBilltype()));

			String logo = bill.getLogourl();
			// A relative logo such as "/logo/7.png" gets the host prefixed; an empty or null logo
			// is passed on unchanged.
			if (!TextUtils.isEmpty(logo) && !logo.contains("http://")) {
				logo = "http://storage.example" + logo;
			}
			// Without a loader and options from initMe the image is never set, so a recycled row
			// keeps the logo of the bill it showed before.
			if (imageLoader != null && options != null) {
				imageLoader.displayImage(logo, iv_head, options, animateFirstListener);
			}
		}
	}
}
