/*
 * Routes a title bar button click, by button id, to the left or right listener stored on
 * TitleBarSmall; a missing listener or any other id does nothing.
 */
package com.calvoto.ui.widget;

import android.view.View;
import android.widget.Button;

import renmelio.calvoto.R;

final class TitleBarClickListener implements View.OnClickListener {

	private TitleBarSmall titleBar;

	TitleBarClickListener(TitleBarSmall titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public final void onClick(View v) {
		Button button = (Button) v;
		switch (button.getId()) {
		case R.id.title_bar_left_button:
			if (titleBar.leftClickListener != null) {
				titleBar.leftClickListener.onClick(button);
			}
			break;
		case R.id.title_bar_right_button:
			if (titleBar.rightClickListener != null) {
				titleBar.rightClickListener.onClick(button);
			}
			break;
		}
	}
}
