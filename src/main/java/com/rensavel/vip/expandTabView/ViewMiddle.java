package com.rensavel.vip.expandTabView;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensavel.vip.R;
import com.rensavel.vip.dao.CityInfo;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Area filter of the current city: its districts on the left ("全城" first, the whole city), the
 * chosen district's business areas on the right ("全部" first, the whole district). The chosen
 * node's cid (9, 12 or 15 characters) tells the list which area filter it is.
 */
public class ViewMiddle extends LinearLayout {

	public interface OnSelectListener {
		void getValue(CityInfo cityInfo);
	}

	private OnSelectListener mOnSelectListener;
	private List<CityInfo> groups;
	private List<LinkedList<CityInfo>> children;
	private ExpandTabView.NameAdapter groupAdapter, childAdapter;
	private int groupPosition = -1;
	private String showText = "全城";

	public ViewMiddle(Context context, List<CityInfo> groups, List<LinkedList<CityInfo>> children) {
		super(context);
		this.groups = groups;
		this.children = children;
		View.inflate(context, R.layout.view_region, this);
		ListView listView = (ListView) findViewById(R.id.listView);
		ListView listView2 = (ListView) findViewById(R.id.listView2);

		groupAdapter = new ExpandTabView.NameAdapter(context, R.layout.choose_item);
		groupAdapter.arrows = new ArrayList<Boolean>();
		groupAdapter.names.add("全城");
		groupAdapter.arrows.add(false);
		for (int i = 0; i < groups.size(); i++) {
			groupAdapter.names.add(groups.get(i).getName());
			groupAdapter.arrows.add(i < children.size() && !children.get(i).isEmpty());
		}
		groupAdapter.selected = 0;
		listView.setAdapter(groupAdapter);
		childAdapter = new ExpandTabView.NameAdapter(context, R.layout.choose_text_item);
		listView2.setAdapter(childAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				groupAdapter.selected = position;
				groupAdapter.notifyDataSetChanged();
				childAdapter.names.clear();
				groupPosition = position - 1;
				if (position == 0) {
					CityInfo city = new CityInfo();
					city.setCid(Tools.getValue(getContext(), "currentCity"));
					city.setName("全城");
					select(city);
				} else if (groupPosition >= children.size() || children.get(groupPosition).isEmpty()) {
					select(ViewMiddle.this.groups.get(groupPosition));
				} else {
					childAdapter.names.add("全部");
					for (CityInfo child : ViewMiddle.this.children.get(groupPosition)) {
						childAdapter.names.add(child.getName());
					}
				}
				childAdapter.selected = -1;
				childAdapter.notifyDataSetChanged();
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				childAdapter.selected = position;
				childAdapter.notifyDataSetChanged();
				select(position == 0 ? ViewMiddle.this.groups.get(groupPosition)
						: ViewMiddle.this.children.get(groupPosition).get(position - 1));
			}
		});
	}

	private void select(CityInfo cityInfo) {
		showText = cityInfo.getName();
		if (mOnSelectListener != null) {
			mOnSelectListener.getValue(cityInfo);
		}
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public String getShowText() {
		return showText;
	}
}
