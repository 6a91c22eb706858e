package com.rensavel.vip.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

/**
 * A popup that dims the screen under it: the mask view is shown while the popup is up and hidden
 * when it goes away.
 */
public class MyPopupWindow extends PopupWindow {

	private RelativeLayout mask;

	public MyPopupWindow(Context context, RelativeLayout mask) {
		super(context);
		this.mask = mask;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		mask.setVisibility(View.VISIBLE);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		mask.setVisibility(View.VISIBLE);
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void dismiss() {
		mask.setVisibility(View.GONE);
		super.dismiss();
	}
}
