/*
 * Kinds of tab event passed to TabController.updateTabState: press or click.
 */
package com.calvoto.ui.widget;

public enum TabEvent {
	TOUCH, CLICK
}
