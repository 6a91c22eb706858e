/*
 * Blocks a lone typed newline: when the inserted text is exactly "\n" it returns the replaced span
 * of dest, leaving the field unchanged.
 */
package com.rensavel.vip.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 滤掉输入的回车
 */
public class EditTextEnterFilter implements InputFilter {
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		boolean isNewline = "\n".equals(source.toString());
		if (!isNewline) {
			Tools.log("标题中有回车不漂漂哦");
			// The prefix is an empty subsequence, so any other insertion, including pasted text
			// that contains newlines, passes through as source.
			return dest.subSequence(dstart, dstart) + source.toString();
		} else {
			return dest.subSequence(dstart, dend);
		}
	}
}
