/*
 * GridView subclass that only passes its two inflation constructors through to GridView, adding no
 * behaviour.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AbsGridView extends GridView
{
	public AbsGridView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	
	public AbsGridView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

}
