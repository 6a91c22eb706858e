/*
 * Stand-in for Symbol of the ZBar Android SDK (net.sourceforge.zbar): one decoded code, its type
 * (ZBar's symbology numbers, compile-time constants) and its text.
 */
package net.sourceforge.zbar;

public class Symbol {
	public static final int ISBN10 = 10;
	public static final int ISBN13 = 14;
	public static final int I25 = 25;
	public static final int DATABAR = 34;
	public static final int QRCODE = 64;
	public static final int CODE128 = 128;

	private final int mType;
	private final String mData;

	Symbol(int type, String data) {
		mType = type;
		mData = data;
	}

	public int getType() {
		return mType;
	}

	public String getData() {
		return mData;
	}
}
