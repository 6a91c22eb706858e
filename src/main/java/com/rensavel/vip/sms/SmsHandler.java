/*
 * Hands each SmsInfo posted by SmsObserver to one registered listener on the main thread.
 */
package com.rensavel.vip.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 把 SmsObserver 读到的短信交给界面
 */
public class SmsHandler extends Handler {
	private OnSmsReceiverListener smsReceiver = null;

	public interface OnSmsReceiverListener {
		void getMsg(SmsInfo smsInfo);
	}

	public SmsHandler(Context context) {
		// The main looper makes getMsg run on the UI thread whatever thread builds the handler, so
		// the listener may touch views.
		super(Looper.getMainLooper());
	}

	public void setOnSmsReceiverListener(OnSmsReceiverListener smsReceiver) {
		this.smsReceiver = smsReceiver;
	}

	@Override
	public void handleMessage(Message msg) {
		// A message arriving before a listener is set, or whose obj is not an SmsInfo, is dropped.
		if (smsReceiver != null && msg.obj instanceof SmsInfo) {
			smsReceiver.getMsg((SmsInfo) msg.obj);
		}
	}
}
