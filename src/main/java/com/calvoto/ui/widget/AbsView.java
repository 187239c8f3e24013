/*
 * View subclass that only passes its two inflation constructors through to View, adding no
 * behaviour.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AbsView extends View
{
	public AbsView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	
	public AbsView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

}
