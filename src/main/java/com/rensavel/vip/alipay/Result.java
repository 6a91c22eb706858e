package com.rensavel.vip.alipay;

import android.text.TextUtils;

/**
 * The result string of AliPay.pay, "resultStatus={9000};memo={...};result={...}", as a message.
 */
public class Result {
	private String resultStatus = "";
	private String memo = "";

	/** raw may be null (no result) */
	public Result(String raw) {
		if (raw != null) {
			for (String part : raw.split(";")) {
				if (part.startsWith("resultStatus=")) {
					resultStatus = getContent(part);
				} else if (part.startsWith("memo=")) {
					memo = getContent(part);
				}
			}
		}
	}

	private static String getContent(String part) {
		int start = part.indexOf('{');
		int end = part.lastIndexOf('}');
		return start >= 0 && end > start ? part.substring(start + 1, end) : "";
	}

	public String getResult() {
		if ("9000".equals(resultStatus)) {
			return "操作成功";
		} else if ("8000".equals(resultStatus)) {
			return "正在处理中";
		} else if ("4000".equals(resultStatus)) {
			return "系统异常";
		} else if ("6001".equals(resultStatus)) {
			return "用户中途取消";
		} else if ("6002".equals(resultStatus)) {
			return "网络连接出错";
		}
		return TextUtils.isEmpty(memo) ? "操作失败" : memo;
	}
}
