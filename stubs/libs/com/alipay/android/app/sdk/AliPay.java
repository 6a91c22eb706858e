/*
 * Stand-in for AliPay of the Alipay SDK (com.alipay.android.app.sdk). No Alipay payer is here, so
 * pay(...) answers at once, on the calling thread, with the SDK's result string of a failed order
 * (status 4000; the status 9000 of a paid order never comes). It posts nothing to the given Handler:
 * the caller hands the result on itself.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={4000};memo={};result={}";
	}
}
