/*
 * Shows shops in a list inside a popup window; tapping a row starts B3_StoreShopDetailActivity
 * with that shop's id, name and "zhekou" value. The constructor inflates the list layout, attaches
 * an ItemForStoreShopListAdapter over the given list and creates a focusable window of the given
 * size. The adapter and the click handler share that one list reference, so updates the caller
 * makes to it appear when show refreshes the adapter. show always displays the list stored at
 * construction.
 */
package com.rensavel.vip.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensavel.vip.R;
import com.rensavel.vip.activity.B3_StoreShopDetailActivity;
import com.rensavel.vip.model.StoreShopModel;
import com.rensavel.vip.view.MyPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PopupForStoreShopMapItemList {
	public interface onPopupForMapItemList {
		void onPopupForSearch(String search);
	}

	Context mycontext;
	MyPopupWindow window;
	View view, anchor;
	onPopupForMapItemList listener;
	List<StoreShopModel> mylist = new ArrayList<StoreShopModel>();
	ListView listview;
	ItemForStoreShopListAdapter adapter;
	int yoff, xoff;
	ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener = null;

	@SuppressWarnings("deprecation")
	public PopupForStoreShopMapItemList(Context con, View anc, int xoff,
			int yoff, int w, int h, List<StoreShopModel> list,
			RelativeLayout rl_mask, ImageLoader imageLoader,
			DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		mycontext = con;
		anchor = anc;
		this.xoff = xoff;
		this.yoff = yoff;
		mylist = list;
		this.imageLoader = imageLoader;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
		view = LinearLayout.inflate(mycontext, R.layout.popuo_map_shoplist,
				null);
		listview = (ListView) view.findViewById(R.id.listview);
		adapter = new ItemForStoreShopListAdapter();
		adapter.initMe(mycontext, mylist, imageLoader, options,
				animateFirstListener);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is used as an index into mylist, which holds only while the adapter
				// shows that same list in the same order.
				StoreShopModel shop = mylist.get(position);
				Intent intent = new Intent();
				intent.putExtra("comid", shop.getId());
				intent.putExtra("companyname", shop.getCompanyname());
				intent.putExtra("zhekou", shop.getZhekou());
				intent.setClass(mycontext, B3_StoreShopDetailActivity.class);
				mycontext.startActivity(intent);
			}
		});
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		window = new MyPopupWindow(con, rl_mask);
		window.setWidth(w);
		window.setHeight(h);
		window.setContentView(view);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void setOnPopupForClickItemListListener(onPopupForMapItemList lis) {
		this.listener = lis;
	}

	public void show(List<StoreShopModel> list) {

		// The popup is centred on the anchor's screen, then offset by the xoff and yoff given to
		// the constructor.
		window.showAtLocation(anchor, Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL, xoff, yoff);
		// Refreshing after showing redraws the rows from the current contents of the shared list.
		adapter.notifyDataSetChanged();

	}
}
