/*
 * Stand-in for Config of the ZBar Android SDK (net.sourceforge.zbar): the scanner settings the app
 * sets, with ZBar's values.
 */
package net.sourceforge.zbar;

public class Config {
	/** Scan every n-th column (vertical scan lines); 0 turns the vertical scan off. */
	public static final int X_DENSITY = 0x100;
	/** Scan every n-th row (horizontal scan lines); 0 turns the horizontal scan off. */
	public static final int Y_DENSITY = 0x101;
}
