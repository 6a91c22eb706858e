package com.rensavel.vip.expandTabView;

import android.content.Context;

import com.rensavel.vip.dao.CityInfo;
import com.rensavel.vip.util.Tools;

import java.util.LinkedList;
import java.util.List;

/**
 * Area filter of the current city: its districts on the left ("全城" first, the whole city), the
 * chosen district's business areas on the right ("全部" first, the whole district). The chosen
 * node's cid (9, 12 or 15 characters) tells the list which area filter it is.
 */
public class ViewMiddle extends TwoLevelView<CityInfo> {

	public interface OnSelectListener {
		void getValue(CityInfo cityInfo);
	}

	private OnSelectListener mOnSelectListener;

	public ViewMiddle(Context context, List<CityInfo> groups, List<LinkedList<CityInfo>> children) {
		super(context, groups, children, "全城");
	}

	@Override
	String nameOf(CityInfo item) {
		return item.getName();
	}

	@Override
	CityInfo all() {
		CityInfo city = new CityInfo();
		city.setCid(Tools.getValue(getContext(), "currentCity"));
		city.setName("全城");
		return city;
	}

	@Override
	void chosen(CityInfo item) {
		if (mOnSelectListener != null) {
			mOnSelectListener.getValue(item);
		}
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
