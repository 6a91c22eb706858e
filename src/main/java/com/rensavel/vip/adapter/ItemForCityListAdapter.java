/*
 * Lists CityInfo rows grouped by the first character of their sort letters and shows a letter
 * header on the first city of each group. Tapping a city name stores its id and name as the
 * current city and closes the host activity. Sections are raw character codes, not indexes:
 * getSectionForPosition returns the character, and getPositionForSection finds the first row with
 * it. The list therefore has to be sorted by sort letters for each group to get exactly one
 * header.
 */
package com.rensavel.vip.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.rensavel.vip.R;
import com.rensavel.vip.activity.MainActivity;
import com.rensavel.vip.dao.CityInfo;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表：按拼音首字母分组，点击即选为当前城市
 */
public class ItemForCityListAdapter extends BaseAdapter implements SectionIndexer {
	Context context;
	private List<CityInfo> cityCells = new ArrayList<CityInfo>();
	// 非空表示首次进入（选完进主页）
	String index;

	public void initMe(Context context, List<CityInfo> cells, String index) {
		this.context = context;
		this.cityCells = cells;
		this.index = index;
	}

	public int getCount() {
		return cityCells.size();
	}

	public Object getItem(int position) {
		return cityCells.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final CityInfo ci = cityCells.get(position);
		View v = convertView;
		if (v == null)
			v = View.inflate(context, R.layout.a0_citychoose_cell, null);
		TextView catalog = (TextView) v.findViewById(R.id.catalog);
		TextView title = (TextView) v.findViewById(R.id.title);

		// 每组第一个城市显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(ci.getSortLetters());
		} else {
			catalog.setVisibility(View.GONE);
		}
		title.setText(ci.getName());
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Tools.setValue(context, "currentCity", ci.getCid());
				Tools.setValue(context, "currentCityName", ci.getName());
				// MainActivity is opened only when index is non-empty; in both cases the host,
				// which must be an Activity, finishes.
				if (!TextUtils.isEmpty(index))
					Template.goToActivity(context, MainActivity.class);
				((Activity) context).finish();
			}
		});
		return v;
	}

	public int getSectionForPosition(int position) {
		return cityCells.get(position).getSortLetters().charAt(0);
	}

	public int getPositionForSection(int section) {
		// A linear search on every call, and getView calls it for each row it binds; returns -1
		// when no row starts with that character.
		for (int i = 0; i < getCount(); i++) {
			if (cityCells.get(i).getSortLetters().charAt(0) == section)
				return i;
		}
		return -1;
	}

	public Object[] getSections() {
		return null;
	}
}
