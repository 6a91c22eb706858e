package com.rensavel.vip.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.IOException;

/**
 * The phone's camera app and media store (content://media). Starting ACTION_IMAGE_CAPTURE with a file:// output that
 * the framework could create makes it ask the media store to scan that file; the content:// Uri answered replaces the output.
 */
public class Camera extends ContentProvider {
	private static File scanned;

	static void install() {
		Robolectric.buildContentProvider(Camera.class).create("media");
	}

	/** 拍照 on the picture button's menu; the camera writes its shot to the output, or answers cancelled where it can't or `cancel` is set. */
	static void shoot(Activity activity, boolean cancel) {
		answer(activity, start(activity), cancel);
	}

	/** 拍照 on the picture button's menu: the camera's intent. */
	static Intent start(Activity activity) {
		activity.onContextItemSelected(new RoboMenuItem(0));
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		return capture;
	}

	/** The camera writes its shot to the output of `capture` and answers `activity`, or answers cancelled where it can't or `cancel` is set. */
	static void answer(Activity activity, Intent capture, boolean cancel) {
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		int result = Activity.RESULT_CANCELED;
		try {
			if (!cancel) {
				Community.writePicture("content".equals(output.getScheme()) ? scanned : new File(output.getPath()));
				result = Activity.RESULT_OK;
			}
		} catch (IOException e) {
			// the camera can't write there
		}
		shadowOf(activity).receiveResult(capture, result, null);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		scanned = new File(arg);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
