package com.rensavel.vip.expandTabView;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensavel.vip.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A two-level filter (ViewCate, ViewMiddle): the groups on the left, after a first row meaning no
 * filter; the chosen group's entries on the right ("全部" first, meaning the whole group). A group
 * without entries is chosen at once.
 */
abstract class TwoLevelView<T> extends LinearLayout {

	private ExpandTabView.NameAdapter groupAdapter, childAdapter;
	private int groupPosition = -1;
	private String showText;

	TwoLevelView(Context context, final List<T> groups, final List<LinkedList<T>> children, String allText) {
		super(context);
		showText = allText;
		View.inflate(context, R.layout.view_region, this);
		ListView listView = (ListView) findViewById(R.id.listView);
		ListView listView2 = (ListView) findViewById(R.id.listView2);

		groupAdapter = new ExpandTabView.NameAdapter(context, R.layout.choose_item);
		groupAdapter.arrows = new ArrayList<Boolean>();
		groupAdapter.names.add(allText);
		groupAdapter.arrows.add(false);
		for (int i = 0; i < groups.size(); i++) {
			groupAdapter.names.add(nameOf(groups.get(i)));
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
					select(all());
				} else if (groupPosition >= children.size() || children.get(groupPosition).isEmpty()) {
					select(groups.get(groupPosition));
				} else {
					childAdapter.names.add("全部");
					for (T child : children.get(groupPosition)) {
						childAdapter.names.add(nameOf(child));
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
				select(position == 0 ? groups.get(groupPosition) : children.get(groupPosition).get(position - 1));
			}
		});
	}

	abstract String nameOf(T item);

	/** The entry of the first row: no filter of this kind. */
	abstract T all();

	/** Hands the chosen entry to the screen's listener. */
	abstract void chosen(T item);

	private void select(T item) {
		showText = nameOf(item);
		chosen(item);
	}

	public String getShowText() {
		return showText;
	}
}
