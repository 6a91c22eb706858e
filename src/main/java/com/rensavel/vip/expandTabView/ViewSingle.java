package com.rensavel.vip.expandTabView;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * One-level picker of the bill type; the id goes to the server as billtype ("0" = all).
 */
public class ViewSingle extends LinearLayout {

	private static final String[] IDS = { "0", "1", "2", "3" };
	private static final String[] TEXTS = { "全部", "消费", "充值", "商品购买" };

	public interface OnSelectListener {
		void getValue(String id, String showText);
	}

	private OnSelectListener mOnSelectListener;
	private int selected = 0;

	public ViewSingle(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFFFFFFF);
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, TEXTS));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(IDS[position], TEXTS[position]);
				}
			}
		});
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public String getShowText() {
		return TEXTS[selected];
	}
}
