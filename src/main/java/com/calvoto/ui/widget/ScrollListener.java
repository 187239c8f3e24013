/*
 * Drag lifecycle callbacks from ScrollController: start, move by pixels, justify, finish.
 */
package com.calvoto.ui.widget;

public interface ScrollListener {
	void onFinish();

	void onJustify();

	void onScroll(int i);

	void onStart();
}
