package com.rensavel.vip.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of the TitlePopupView menu: its title and an optional icon (drawable id 0 means none).
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		mTitle = title;
		if (drawableId != 0) {
			mDrawable = context.getResources().getDrawable(drawableId);
		}
	}
}
