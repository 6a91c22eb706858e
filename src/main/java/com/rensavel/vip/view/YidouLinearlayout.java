/*
 * Acts as a plain LinearLayout: each of its three constructors passes its arguments straight to
 * the matching parent constructor and adds no behaviour of its own.
 */
package com.rensavel.vip.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressLint("NewApi") 
public class YidouLinearlayout extends LinearLayout{

	 public YidouLinearlayout(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);

		}
		

		public YidouLinearlayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public YidouLinearlayout(Context context) {
			super(context);
		}
		
}
