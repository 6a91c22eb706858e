/*
 * Bound service that watches the SMS content provider and passes changes to an SmsHandler.
 * onCreate registers an SmsObserver on the SMS URI, including descendant URIs, and onDestroy
 * unregisters it. Clients bind, get the service through MsgBinder, and set a receiver listener,
 * which is forwarded to the handler.
 */
package com.rensavel.vip.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.rensavel.vip.sms.SmsHandler;
import com.rensavel.vip.sms.SmsObserver;

public class SMSListenerService extends Service {
	private SmsHandler smsHandler = new SmsHandler(this);
	private SmsObserver mObserver;
	ContentResolver resolver;

	public SmsHandler getSmsHandler() {
		return smsHandler;
	}

	MsgBinder binder = new MsgBinder();
	private SmsHandler.OnSmsReceiverListener smsReceiver = null;

	public void setOnSmsReceiverListener(SmsHandler.OnSmsReceiverListener smsReceiver) {
		this.smsReceiver = smsReceiver;
		// onCreate replaces the handler built at field initialization, so a listener set after
		// binding reaches the handler that the observer actually uses.
		smsHandler.setOnSmsReceiverListener(smsReceiver);
	}

	/**
	 * Returns the outer service instance directly, so callers get the service object itself and
	 * call its methods without any interprocess marshalling.
	 */
	public class MsgBinder extends Binder {
		public SMSListenerService getService() {
			return SMSListenerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		smsHandler = new SmsHandler(this);
		resolver = getContentResolver();
		mObserver = new SmsObserver(resolver, smsHandler);
		resolver.registerContentObserver(Uri.parse("content://sms"), true,
				mObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
