package com.rensavel.vip.dialog;

/**
 * Called back by a list dialog with the picked entry and its position.
 */
public interface IFavoriteCharacterDialogListener {
	void onListItemSelected(String value, int number);
}
