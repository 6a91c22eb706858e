/*
 * Plays the phone's side of SMS sign-up in account tests. As a content provider it keeps an
 * in-memory inbox: insert puts each new row first and query returns every row. install clears that
 * inbox, registers the provider under "sms" and makes bindService to SMSListenerService hand back
 * that service's binder. lastText fetches over HTTP the latest text sent to a number, and receive
 * files it into the inbox. newMember drives the register screen end to end with the six-digit code
 * read from that text. install has to run before receive or before a register screen binds the
 * service.
 */
package com.rensavel.vip.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import com.rensavel.vip.R;
import com.rensavel.vip.TestSupport;
import com.rensavel.vip.activity.A2_RegisterActivity2;
import com.rensavel.vip.service.SMSListenerService;
import com.rensavel.vip.util.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The phone around the account screens: its SMS inbox (content://sms, which the system's provider serves on a
 * device), the binding of SMSListenerService, and the stand-in SMS gateway's last text to a number.
 */
public class SmsPhone extends ContentProvider {
	/**
	 * Rows of {address, body}, newest at index 0. The list is static, so every provider instance
	 * shares it and it outlives a test until install clears it.
	 */
	private static final List<String[]> inbox = new ArrayList<>();

	/** Registers the inbox and lets the screens' bindService reach SMSListenerService. */
	public static void install() {
		// Cleared first so texts from an earlier test never show up in this test's inbox.
		inbox.clear();
		Robolectric.buildContentProvider(SmsPhone.class).create("sms");
		// One service is created here and its binder is registered for the component, so each
		// bindService for SMSListenerService gets this same binder.
		SMSListenerService service = Robolectric.buildService(SMSListenerService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), SMSListenerService.class), service.onBind(null));
	}

	/** The last text the stand-in gateway sent to this number, "" before the first. */
	public static String lastText(String mobile) {
		// Any IOException yields "", so callers can poll until the result is non-empty.
		try (InputStream in = new URL("http://api.example/sms.php?mobile=" + mobile).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// "" stands for no text yet; the waitFor in newMember depends on it.
			return "";
		}
	}

	/** The text arrives in the inbox. */
	public static void receive(String mobile) {
		// The keys match the two columns that query returns.
		ContentValues v = new ContentValues();
		v.put("address", "106900000");
		// The body is fetched at call time, so it is "" if nothing has been sent to this number
		// yet.
		v.put("body", lastText(mobile));
		// The resolver routes this to insert below, which also notifies observers of the URI.
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	/**
	 * The pattern skips leading non-digits, keeps the first six-digit run and drops the rest of
	 * the line. For example "验证码123456，有效" gives "123456". Text with no six digits comes back
	 * unchanged.
	 */
	public static String code(String mobile) {
		return lastText(mobile).replaceAll("\\D*(\\d{6}).*", "$1");
	}

	public static String newMobile() {
		// A random 0..99999999 padded to eight digits after "139" gives an 11-digit number; 42
		// becomes "13900000042".
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** Registers a new member with password 123456 through the register screen; returns {kahao, mobile}. */
	public static String[] newMember() {
		// A fresh number on each call keeps registration from meeting an existing account.
		String mobile = newMobile();
		A2_RegisterActivity2 reg = Robolectric.buildActivity(A2_RegisterActivity2.class,
				new Intent().putExtra("phone", mobile)).setup().get();
		reg.findViewById(R.id.tv_getcheckcode).performClick();
		// Polls until a text exists for this number, so the code read on the next line is the one
		// just requested.
		TestSupport.waitFor("the SMS", () -> lastText(mobile).length() > 0);
		((EditText) reg.findViewById(R.id.ev_checkcode)).setText(code(mobile));
		((EditText) reg.findViewById(R.id.ev_psw)).setText("123456");
		((EditText) reg.findViewById(R.id.ev_psw1)).setText("123456");
		reg.findViewById(R.id.tv_register).performClick();
		// The screen finishing is taken as the sign that registration went through.
		TestSupport.waitFor("registration", () -> reg.isFinishing());
		// The member's account number is read back from the value stored under "account".
		return new String[] { Tools.getValue(reg, "account"), mobile };
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserting at index 0 keeps the newest text first for query.
		inbox.add(0, new String[] { values.getAsString("address"), values.getAsString("body") });
		// Notifies observers of the URI, so anything watching the inbox learns of the new text.
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns the URI it was given, not a per-row URI.
		return uri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Projection, selection, arguments and sort order are ignored; each query returns all
		// rows.
		MatrixCursor c = new MatrixCursor(new String[] { "address", "body" });
		for (String[] row : inbox) {
			c.addRow(row);
		}
		return c;
	}

	@Override
	public boolean onCreate() {
		// Nothing to set up; the inbox is static.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// Deletes nothing and reports zero rows.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Updates nothing and reports zero rows.
		return 0;
	}
}
