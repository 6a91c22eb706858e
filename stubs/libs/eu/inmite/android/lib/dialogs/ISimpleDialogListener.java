/*
 * Stand-in for ISimpleDialogListener of the styled-dialogs library (eu.inmite.android.lib.dialogs):
 * told which button of a SimpleDialogFragment was pressed, with the dialog's request code.
 */
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);
}
