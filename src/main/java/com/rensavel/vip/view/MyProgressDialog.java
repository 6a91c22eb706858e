/*
 * Shows a cancelable progress dialog styled with MyDialogProgressDialog, whose content is a
 * progressdialog layout inflated once in the constructor and set as the content view each time
 * show() is called.
 */
package com.rensavel.vip.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rensavel.vip.R;

public class MyProgressDialog extends Dialog{

	private View view;//要传入的view
	private TextView message;
	public MyProgressDialog(Context context) {
		super(context,R.style.MyDialogProgressDialog);
		init(context);
	}
	public void init(Context context)
	{
		// The view is built once here and reused, so repeated show() calls display the same
		// inflated layout.
		view=View.inflate(context, R.layout.progressdialog, null);
		message=(TextView) view.findViewById(R.id.message);
	}
	@SuppressLint("ResourceAsColor")
	public void setMessage(String m)
	{
	}
	public void show(){
		setCancelable(true);
		setContentView(view);
		super.show();
	}
}
