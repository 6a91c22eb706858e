/*
 * Watches the SMS provider and, on each change, reads the newest inbox row and posts its address
 * and body to SmsHandler as one message.
 */
package com.rensavel.vip.sms;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

/**
 * 监听短信库，收件箱有新短信时把最新一条发给 SmsHandler
 */
public class SmsObserver extends ContentObserver {
	private ContentResolver mResolver;
	private SmsHandler smsHandler;

	public SmsObserver(ContentResolver mResolver, SmsHandler handler) {
		// Passing the handler to super makes onChange run on that handler's main-thread looper.
		super(handler);
		this.mResolver = mResolver;
		this.smsHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = mResolver.query(Uri.parse("content://sms/inbox"),
				new String[] { "address", "body" }, null, null, "date desc");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				SmsInfo smsInfo = new SmsInfo();
				smsInfo.smsAddress = cursor.getString(cursor.getColumnIndex("address"));
				smsInfo.smsBody = cursor.getString(cursor.getColumnIndex("body"));
				// The what value 1 is not checked by SmsHandler, which only looks at obj.
				smsHandler.obtainMessage(1, smsInfo).sendToTarget();
			}
			cursor.close();
		}
	}
}
