/*
 * Callback that receives the index-based id of the chosen TopTypeView button.
 */
package com.calvoto.ui.widget;

public interface OnTypeSelectedListener {
	public void onTypeSelected(int selectedBtnId);
}
