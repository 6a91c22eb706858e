/*
 * Shows a two-column category picker in a popup anchored below a view. The left list shows
 * list_typechild_f and the right list shows list_typechild_f_child; each row is a map whose
 * "catename" gives the label and whose "cateid" decides the highlight. Tapping a left row records
 * selectedId1 and selectedName1, redraws both lists and reports the row position to the listener.
 * Tapping a right row records selectedId2 and selectedName2, reports its position and closes the
 * popup. show() refreshes both adapters before showing, so callers fill the lists first and then
 * call it.
 */
package com.rensavel.vip.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensavel.vip.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PopupForIndoSearch {

	MyPopupWindow window;
	View anchor;
	Context context;
	int xoff;
	int yoff;
	ListView listview;
	/**
	 * Each entry needs the "cateid" and "catename" keys; the adapters read both for every row.
	 */
	ArrayList<HashMap<String, String>> list_typechild_f = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> list_typechild_f_child = new ArrayList<HashMap<String, String>>();
	onPopupForIndoSearch listener;
	BaseAdapter adapter;
	BaseAdapter adapter_child;
	ListView listview_child;
	String selectedId1 = "";
	String selectedName1 = "";
	String selectedId2 = "";
	String selectedName2 = "";

	public PopupForIndoSearch(Context context, View anchor, int xoff,
			int yoff, int w_dip, int h_dip) {

		this.context = context;
		this.anchor = anchor;
		this.xoff = xoff;
		this.yoff = yoff;
		adapter = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public View getView(int index, View view, ViewGroup parent) {
				if (view == null) {
					view = View.inflate(context,
							R.layout.popupwindow_item_search, null);
				}
				String name = list_typechild_f.get(index).get("catename");
				TextView tv_name = (TextView) view.findViewById(R.id.title);

				tv_name.setText(name);

				// The left row whose cateid equals selectedId1 gets a grey background and every
				// other row gets a white one, so the current parent category stands out.
				if (selectedId1.equals(list_typechild_f.get(index)
						.get("cateid"))) {
					view.setBackgroundColor(Color.parseColor("#eeeeee"));
				} else {
					view.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				return view;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return list_typechild_f.size();
			}
		};
		adapter_child = new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public View getView(int index, View view, ViewGroup parent) {
				if (view == null) {
					view = View.inflate(context,
							R.layout.popupwindow_item_search, null);
				}
				String name = list_typechild_f_child.get(index).get("catename");
				TextView tv_name = (TextView) view.findViewById(R.id.title);

				tv_name.setText(name);
				// A right row whose cateid equals selectedId2 gets orange text and the other rows
				// get black text; the background is the same grey in both branches.
				if (selectedId2.equals(list_typechild_f_child.get(index).get(
						"cateid"))) {
					tv_name.setTextColor(Color.parseColor("#f97723"));
					view.setBackgroundColor(Color.parseColor("#eeeeee"));
				} else {
					tv_name.setTextColor(Color.parseColor("#000000"));
					view.setBackgroundColor(Color.parseColor("#eeeeee"));
				}
				// This runs after the selection check, so the first right row always has orange
				// text whatever is selected.
				if(index==0)
				{
					tv_name.setTextColor(Color.parseColor("#f97723"));
				}
				
				return view;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return list_typechild_f_child.size();
			}
		};
		View view = View.inflate(context, R.layout.popupwindow_search_two, null);
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				selectedId1 = list_typechild_f.get(position).get("cateid");
				selectedName1 = list_typechild_f.get(position).get("catename");
				// Both adapters are refreshed so the grey highlight moves to the tapped left row
				// and the right list redraws with its current contents.
				adapter_child.notifyDataSetChanged();
				adapter.notifyDataSetChanged();

				if (listener != null) {
					// The listener receives the row position as a decimal string, for example "2"
					// for the third row, not the cateid; the chosen id is kept in selectedId1.
					listener.onPopupForSearch(position + "");
				}

			}
		});

		listview_child = (ListView) view.findViewById(R.id.listview_child);
		listview_child.setAdapter(adapter_child);
		listview_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		
					selectedId2 = list_typechild_f_child.get(position).get(
							"cateid");
					selectedName2 = list_typechild_f_child.get(position).get(
							"catename");
					if (listener != null) {
						listener.onPopupForSearchChild(position + "");
					}
					
					// Picking a right row ends the selection, so the popup closes right after the
					// listener returns.
					window.dismiss();

			}
		});
		// The window starts with an empty RelativeLayout, and its content is then replaced by the
		// inflated two-list view; the width and height are passed through unchanged from the
		// constructor arguments.
		window = new MyPopupWindow(context, new RelativeLayout(context));
		window.setWidth(w_dip);
		window.setHeight(h_dip);
		window.setContentView(view);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	/**
	 * onPopupForSearch fires on a left-row tap and onPopupForSearchChild fires on a right-row tap,
	 * each with the row position as text.
	 */
	public interface onPopupForIndoSearch {
		void onPopupForSearch(String id);
		void onPopupForSearchChild(String id);
	}

	public ListView getListView() {
		return listview;
	}

	public void setOnPopupForSearchListener(onPopupForIndoSearch listener) {
		this.listener = listener;
	}

	public ListView getListView_child() {
		return listview_child;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public BaseAdapter getAdapter_child() {
		return adapter_child;
	}

	/**
	 * The lists may have changed since the last display, so both adapters are refreshed before the
	 * popup appears at the anchor offset by xoff and yoff.
	 */
	public void show() {
		adapter.notifyDataSetChanged();
		adapter_child.notifyDataSetChanged();
		window.showAsDropDown(anchor, xoff, yoff);
	}

}
