package com.rensavel.vip.alipay;

/**
 * The result string of AliPay.pay, "resultStatus={...};memo={...};result={...}": its memo is the
 * message shown to the member.
 */
public class Result {
	private String memo = "";

	/** raw may be null (no result) */
	public Result(String raw) {
		if (raw != null) {
			for (String part : raw.split(";")) {
				int start = part.indexOf('{');
				int end = part.lastIndexOf('}');
				if (part.startsWith("memo=") && start >= 0 && end > start) {
					memo = part.substring(start + 1, end);
				}
			}
		}
	}

	public String getResult() {
		return memo;
	}
}
