/*
 * Stand-in for SimpleDialogFragment of the styled-dialogs library (eu.inmite.android.lib.dialogs):
 * a support-v4 DialogFragment showing an AlertDialog with an optional title, a message and up to
 * two buttons, built by createBuilder(...). A button calls the target fragment, else the host
 * activity, as ISimpleDialogListener with the request code and closes the dialog; a cancel calls it
 * as ISimpleDialogCancelListener. Without setRequestCode the code is -42, as in the library.
 */
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class SimpleDialogFragment extends DialogFragment {

	private static final int DEFAULT_REQUEST_CODE = -42;

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// This stub builds a plain platform AlertDialog, while the library draws its own styled
		// dialog layout, so the look and spacing here differ from the library's dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getCharSequence("title"));
		builder.setMessage(args.getCharSequence("message"));
		if (args.getCharSequence("positive") != null) {
			builder.setPositiveButton(args.getCharSequence("positive"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Object listener = getListener();
					if (listener instanceof ISimpleDialogListener)
						((ISimpleDialogListener) listener).onPositiveButtonClicked(getRequestCode());
				}
			});
		}
		if (args.getCharSequence("negative") != null) {
			builder.setNegativeButton(args.getCharSequence("negative"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Object listener = getListener();
					if (listener instanceof ISimpleDialogListener)
						((ISimpleDialogListener) listener).onNegativeButtonClicked(getRequestCode());
				}
			});
		}
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Object listener = getListener();
		if (listener instanceof ISimpleDialogCancelListener)
			((ISimpleDialogCancelListener) listener).onCancelled(getRequestCode());
	}

	private Object getListener() {
		return getTargetFragment() != null ? getTargetFragment() : getActivity();
	}

	private int getRequestCode() {
		return getArguments().getInt("request_code");
	}

	public static class SimpleDialogBuilder {
		private final Context mContext;
		private final FragmentManager mFragmentManager;
		private final Bundle mArgs = new Bundle();
		private String mTag = "simple_dialog";
		private boolean mCancelable = true;

		SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
			mArgs.putInt("request_code", DEFAULT_REQUEST_CODE);
		}

		public SimpleDialogBuilder setTitle(String title) {
			mArgs.putCharSequence("title", title);
			return this;
		}

		public SimpleDialogBuilder setMessage(String message) {
			mArgs.putCharSequence("message", message);
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
			return setPositiveButtonText(mContext.getString(textResourceId));
		}

		public SimpleDialogBuilder setPositiveButtonText(String text) {
			mArgs.putCharSequence("positive", text);
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
			mArgs.putCharSequence("negative", mContext.getString(textResourceId));
			return this;
		}

		public SimpleDialogBuilder setRequestCode(int requestCode) {
			mArgs.putInt("request_code", requestCode);
			return this;
		}

		public SimpleDialogBuilder setTag(String tag) {
			mTag = tag;
			return this;
		}

		public SimpleDialogBuilder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/** Adds the dialog; allowed also after the host saved its state, as callers show it from replies. */
		public SimpleDialogFragment show() {
			SimpleDialogFragment fragment = new SimpleDialogFragment();
			fragment.setArguments(mArgs);
			fragment.setCancelable(mCancelable);
			mFragmentManager.beginTransaction().add(fragment, mTag).commitAllowingStateLoss();
			return fragment;
		}
	}
}
