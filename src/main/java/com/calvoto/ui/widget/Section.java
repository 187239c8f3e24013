/*
 * The sections that can be reported to a SectionListener.
 */
package com.calvoto.ui.widget;

public enum Section {
	COLLECTIONS, 
	CATEGORY, 
	TOP, 
	FAVORITE, 
	SEARCH
}
