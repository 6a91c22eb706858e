package com.rensavel.vip.expandTabView;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * The filter bar of ExpandTabView with text tabs only (no icons), built in code.
 */
public class ExpandTabViewNoIcon extends ExpandTabView {

	public ExpandTabViewNoIcon(Context context) {
		super(context, null);
	}

	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		setValue(textArray, viewArray, new ArrayList<Integer>());
	}
}
