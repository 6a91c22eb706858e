/*
 * Runs an Alipay payment from an activity and, on success, adds StaticValues.addMoney to the saved
 * user balance. initMe must run first, since doLogin, mHandler and onDestroy use the activity it
 * stores. doLogin pays with the order string in the static result field on a worker thread and
 * posts the reply to mHandler, which reacts on its own thread.
 */
package com.rensavel.vip.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.rensavel.vip.StaticValues;
import com.rensavel.vip.model.MineInfoModel;
import com.rensavel.vip.template.Template;
import com.rensavel.vip.util.Tools;

public class MyAlipay {

	public static BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!TextUtils.equals(intent.getDataString(),
					"package:com.alipay.android.app"))
				return;
		}
	};

	public static MyAlipay ma = null;

	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	public static ProgressDialog mProgress = null;
	public static String result = "";
	public static Activity activity;
	public static String item_id = "";

	public static MyAlipay getInstance() {

		if (null == ma) {
			ma = new MyAlipay();
		}
		return ma;
	}

	/**
	 * The context must be an Activity or the cast throws; onDestroy undoes this receiver
	 * registration.
	 */
	public static void initMe(Context mContext) {
		activity = (Activity) mContext;
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		activity.registerReceiver(mPackageInstallationListener, filter);
	}

	/**
	 * The blocking pay call runs off the caller's thread; its raw reply comes back to mHandler as
	 * an RQF_PAY message.
	 */
	public void doLogin() {
		new Thread() {
			public void run() {
				AliPay alipay = new AliPay(activity, mHandler);

				String result = alipay.pay(MyAlipay.result);
				Log.i("MY", "result = " + result);

				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The default constructor binds this handler to the Looper of the thread that first calls
	 * getInstance, so the toasts and finish run on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			String ret = (String) msg.obj;
			switch (msg.what) {
			case RQF_PAY:
				// Success is any reply containing 9000; for example, a stored balance of 10.5 plus
				// an addMoney of 20 is saved back as 30.5.
				if (ret != null && ret.contains("9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					MineInfoModel mineInfo = Template.getUserModel(activity);
					double num=Double.parseDouble(mineInfo.getMymoney())+StaticValues.addMoney;
					String numStr=""+num;
					mineInfo.setMymoney(numStr);
					MineInfoModel.saveJson(activity, mineInfo);
					activity.finish();
					Tools.toastStr(activity, "支付成功");
				} else {
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}

				break;
			case RQF_LOGIN:
				Toast.makeText(activity, result.getResult(), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

	public static void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null mProgress makes dismiss throw, which the catch swallows.
	 */
	public static void onDestroy() {
		activity.unregisterReceiver(mPackageInstallationListener);
		Log.v("alipay", "onDestroy");
		try {
			mProgress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
