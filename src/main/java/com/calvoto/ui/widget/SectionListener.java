/*
 * Callback that receives the Section that was selected.
 */
package com.calvoto.ui.widget;

public interface SectionListener {
	void onSectionSelected(Section section);
}
