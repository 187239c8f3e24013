/*
 * Button subclass that only passes its two inflation constructors through to Button, adding no
 * behaviour.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AbsButton extends Button 
{

	public AbsButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	
	public AbsButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

}
