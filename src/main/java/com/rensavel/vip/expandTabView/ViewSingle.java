package com.rensavel.vip.expandTabView;

import android.content.Context;

/**
 * One-level picker of the bill type; the id goes to the server as billtype ("0" = all).
 */
public class ViewSingle extends ViewRight {

	static final String[] IDS = { "0", "1", "2", "3" };
	static final String[] TEXTS = { "全部", "消费", "充值", "商品购买" };

	public ViewSingle(Context context) {
		super(context, IDS, TEXTS);
	}

	/** The name of a bill's type (1 consume, 2 recharge, 3 product purchase); "" for another. */
	public static String getTypeText(String billtype) {
		for (int i = 1; i < IDS.length; i++) {
			if (IDS[i].equals(billtype)) {
				return TEXTS[i];
			}
		}
		return "";
	}
}
