/*
 * Shows one list of options, highlights the tapped row and reports that option's id and text to
 * the listener. ids and texts are parallel arrays read at the same position, and the first entry
 * is highlighted from the start.
 */
package com.rensavel.vip.expandTabView;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rensavel.vip.R;

/**
 * Sort order of the shop lists; the id goes to the server as paixuid: "1" nearest first (the
 * lists' default), "2" best rated first, "3" most rated first.
 */
public class ViewRight extends LinearLayout {

	private static final String[] IDS = { "1", "2", "3" };
	private static final String[] TEXTS = { "离我最近", "评价最高", "评价最多" };

	public interface OnSelectListener {
		void getValue(String id, String showText);
	}

	/**
	 * Both arrays must be the same length, since a tapped position indexes both.
	 */
	private final String[] ids, texts;
	private OnSelectListener mOnSelectListener;
	private ExpandTabView.NameAdapter adapter;

	public ViewRight(Context context) {
		this(context, IDS, TEXTS);
	}

	ViewRight(Context context, final String[] ids, final String[] texts) {
		super(context);
		this.ids = ids;
		this.texts = texts;
		View.inflate(context, R.layout.view_type, this);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new ExpandTabView.NameAdapter(context, R.layout.choose_text_item);
		for (String text : texts) {
			adapter.names.add(text);
		}
		// Only the highlight is preset; the listener hears of a choice only after a tap.
		adapter.selected = 0;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.selected = position;
				adapter.notifyDataSetChanged();
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(ids[position], texts[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public String getShowText() {
		// Before any tap this is texts[0]. After a tap on the third row, selected is 2, and with
		// the default arrays it returns "评价最多".
		return texts[adapter.selected];
	}
}
