package com.rensavel.vip.expandTabView;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensavel.vip.R;
import com.rensavel.vip.dao.CateInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Category filter: top categories on the left ("全部分类" first, meaning no filter), the chosen
 * category's sub-categories on the right ("全部" first, meaning the whole category).
 */
public class ViewCate extends LinearLayout {

	public interface OnSelectListener {
		void getValue(CateInfo cateInfo);
	}

	private OnSelectListener mOnSelectListener;
	private List<CateInfo> groups;
	private List<LinkedList<CateInfo>> children;
	private ExpandTabView.NameAdapter groupAdapter, childAdapter;
	private int groupPosition = -1;
	private String showText = "全部分类";

	public ViewCate(Context context, List<CateInfo> groups, List<LinkedList<CateInfo>> children) {
		super(context);
		this.groups = groups;
		this.children = children;
		View.inflate(context, R.layout.view_region, this);
		ListView listView = (ListView) findViewById(R.id.listView);
		ListView listView2 = (ListView) findViewById(R.id.listView2);

		groupAdapter = new ExpandTabView.NameAdapter(context, R.layout.choose_item);
		groupAdapter.arrows = new ArrayList<Boolean>();
		groupAdapter.names.add("全部分类");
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
					CateInfo all = new CateInfo();
					all.setCid("");
					all.setName("全部分类");
					select(all);
				} else if (groupPosition >= children.size() || children.get(groupPosition).isEmpty()) {
					select(ViewCate.this.groups.get(groupPosition));
				} else {
					childAdapter.names.add("全部");
					for (CateInfo child : ViewCate.this.children.get(groupPosition)) {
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
				select(position == 0 ? ViewCate.this.groups.get(groupPosition)
						: ViewCate.this.children.get(groupPosition).get(position - 1));
			}
		});
	}

	private void select(CateInfo cateInfo) {
		showText = cateInfo.getName();
		if (mOnSelectListener != null) {
			mOnSelectListener.getValue(cateInfo);
		}
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public String getShowText() {
		return showText;
	}
}
