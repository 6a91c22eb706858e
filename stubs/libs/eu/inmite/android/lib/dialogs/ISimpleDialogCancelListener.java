/*
 * Stand-in for ISimpleDialogCancelListener of the styled-dialogs library (eu.inmite.android.lib.dialogs):
 * told that a SimpleDialogFragment was cancelled (back key or a touch outside), with its request code.
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogCancelListener {
	void onCancelled(int requestCode);
}
