package com.rensavel.vip.expandTabView;

import android.content.Context;

import com.rensavel.vip.dao.CateInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * Category filter: top categories on the left ("全部分类" first, meaning no filter), the chosen
 * category's sub-categories on the right ("全部" first, meaning the whole category).
 */
public class ViewCate extends TwoLevelView<CateInfo> {

	public interface OnSelectListener {
		void getValue(CateInfo cateInfo);
	}

	private OnSelectListener mOnSelectListener;

	public ViewCate(Context context, List<CateInfo> groups, List<LinkedList<CateInfo>> children) {
		super(context, groups, children, "全部分类");
	}

	@Override
	String nameOf(CateInfo item) {
		return item.getName();
	}

	@Override
	CateInfo all() {
		CateInfo all = new CateInfo();
		all.setCid("");
		all.setName("全部分类");
		return all;
	}

	@Override
	void chosen(CateInfo item) {
		if (mOnSelectListener != null) {
			mOnSelectListener.getValue(item);
		}
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
