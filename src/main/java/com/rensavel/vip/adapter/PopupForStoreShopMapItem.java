/*
 * Shows one shop in a popup window built from the store-shop list cell layout, and opens
 * B3_StoreShopDetailActivity when that cell is tapped. The constructor inflates the cell a single
 * time, fills it with refreshViewInfo and creates a fixed-size window that is focusable and
 * dismissed by outside touches. Each call to show replaces the stored model, refills the same view
 * and shows the window again. The click handler looks up the storeShopModel field at tap time, so
 * the detail screen always matches the shop most recently passed to show.
 */
package com.rensavel.vip.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.activity.B3_StoreShopDetailActivity;
import com.rensavel.vip.model.StoreShopModel;
import com.rensavel.vip.util.Tools;
import com.rensavel.vip.view.MyPopupWindow;

public class PopupForStoreShopMapItem {
	public interface onPopupForMapItem {
		void onPopupForSearch(String search);
	}

	Context context;
	MyPopupWindow window;
	View view, anchor;
	onPopupForMapItem listener;
	int yoff, xoff;
	HandlerThread ht;
	Handler handler, mainhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	StoreShopModel storeShopModel;
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;

	@SuppressWarnings("deprecation")
	public PopupForStoreShopMapItem(Context con, View anc, int xoff, int yoff,
			int w, int h, StoreShopModel ssm, ImageLoader imageLoader,
			DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.context = con;
		this.anchor = anc;
		this.xoff = xoff;
		this.yoff = yoff;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
		this.storeShopModel = ssm;
		view = LinearLayout.inflate(context, R.layout.b1_storeshoplist_cell,
				null);
		// Starting the thread first is required, since getLooper on a HandlerThread that is not
		// alive returns null and the Handler could not be created.
		ht = new HandlerThread(System.currentTimeMillis() + "2");
		ht.start();
		handler = new Handler(ht.getLooper());
		// Filling happens before the window is built; it only needs the inflated view and the
		// loader fields set above.
		refreshViewInfo(ssm, view);
		window = new MyPopupWindow(context, new RelativeLayout(context));
		window.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.map_dialog));
		window.setWidth(w);
		window.setHeight(h);
		window.setContentView(view);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void setOnPopupForClickItemListener(onPopupForMapItem lis) {
		this.listener = lis;
	}

	/**
	 * Finds each child view inside the given view and writes the model into it. Category and area
	 * names come from the StaticValues maps by id; an id not in a map leaves the text empty.
	 */
	public void refreshViewInfo(StoreShopModel ssm, View view) {
		ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
		TextView tv_area = (TextView) view.findViewById(R.id.tv_area);
		TextView tv_zhekou = (TextView) view.findViewById(R.id.tv_zhekou);
		TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		RatingBar rb_pingjia = (RatingBar) view.findViewById(R.id.rb_pingjia);
		RelativeLayout shoplistview = (RelativeLayout) view
				.findViewById(R.id.rl_storeshop_cell);
		tv_name.setText(ssm.getCompanyname());
		String type = "";
		if (StaticValues.cateMap.containsKey(ssm.getCate())) {
			type = StaticValues.cateMap.get(ssm.getCate()).getName();
		}
		tv_type.setText(type);
		tv_zhekou.setText(ssm.getZhekou());
		String area = "";
		if (StaticValues.cityMap.containsKey(ssm.getQuanid())) {
			area = StaticValues.cityMap.get(ssm.getQuanid()).getName();
		}
		tv_area.setText(area);
		tv_distance.setText(Tools.getDistance(ssm.getDistance()));
		// No rating shows no stars; other non-numeric text throws. The floor shows 4.5 as 4 stars.
		rb_pingjia.setRating(TextUtils.isEmpty(ssm.getPingjiaxing()) ? 0
				: (float) Math.floor(Float.parseFloat(ssm.getPingjiaxing())));
		String url_head;
		if (!TextUtils.isEmpty(ssm.getLogo())
				&& ssm.getLogo().contains("http://")) {
			url_head = ssm.getLogo();
		} else {
			url_head = "http://storage.example" + ssm.getLogo();
		}
		// With any of the three loader arguments null, nothing is requested and the icon keeps its
		// previous image.
		if (imageLoader != null && options != null && animateFirstListener != null)
			imageLoader.displayImage(url_head, iv_head, options,
					animateFirstListener);
		// Every refresh replaces the cell's listener; the new one reads the storeShopModel field
		// when tapped rather than this call's ssm.
		shoplistview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The shop id travels as "comid", together with the company name and the "zhekou"
				// value.
				intent.putExtra("comid", storeShopModel.getId());
				intent.putExtra("companyname", storeShopModel.getCompanyname());
				intent.putExtra("zhekou", storeShopModel.getZhekou());
				intent.setClass(context, B3_StoreShopDetailActivity.class);
				context.startActivity(intent);

			}
		});

	}

	public void show(StoreShopModel ssm) {
		// This is stored before the refresh because the click handler reads the field, not the
		// argument.
		storeShopModel = ssm;
		refreshViewInfo(ssm, view);

		// Centred by gravity, then moved up by half the window height so its bottom edge meets the
		// vertical centre; a height of 400 gives an offset of -200.
		window.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL, xoff, -window.getHeight() / 2);
	}
}
