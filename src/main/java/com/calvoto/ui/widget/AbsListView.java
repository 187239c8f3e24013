/*
 * ListView subclass whose two inflation constructors clear the divider, so rows are laid out with
 * no divider drawable between them.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AbsListView extends ListView
{
	public AbsListView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		setDivider(null);
	}

	
	public AbsListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setDivider(null);
	}

}
