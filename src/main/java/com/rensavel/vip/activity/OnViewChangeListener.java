/*
 * Callback interface with one method that takes an int view value.
 */
package com.rensavel.vip.activity;

public interface OnViewChangeListener {

	public void OnViewChange(int view);

}
