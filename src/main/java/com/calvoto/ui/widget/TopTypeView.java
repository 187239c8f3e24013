/*
 * A horizontal bar of image buttons for choosing a type. setButtons builds one button per
 * drawable, giving each an id equal to its index. select or a click marks one button with its
 * highlighted drawable and gives the others their plain drawables. setButtons must run before
 * select, because buttons stays null until then.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import renmelio.calvoto.R;

public class TopTypeView extends LinearLayout {

	private Context context;

	/**
	 * For each button the index and view id are the same, which both the click path and the select
	 * path rely on.
	 */
	ImageButton buttons[];

	private TopTypeClickListener clickListener;

	OnTypeSelectedListener listener;

	private LinearLayout.LayoutParams buttonParams;

	public TopTypeView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;

		setOrientation(LinearLayout.HORIZONTAL);

		buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		buttonParams.gravity = Gravity.CENTER;
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundResource(R.drawable.market_top_bg);

		clickListener = new TopTypeClickListener(this);
	}

	/**
	 * The loop only acts when btnId is a valid index, so out-of-range ids are ignored.
	 */
	public final void select(int btnId) {
		for (int i = 0; i < buttons.length; i++) {
			if (i == btnId) {
				resetBackgrounds(btnId);
				highlight(btnId);
				break;
			}
		}
	};

	public final void setListener(OnTypeSelectedListener l) {
		listener = l;
	}

	public final void setButtons(int[] imgIds) {
		removeAllViews();
		// Calling this again removes the old buttons and rebuilds every button and its click
		// wiring.
		buttons = new ImageButton[imgIds.length];
		for (int i = 0; i < imgIds.length; i++) {
			buttons[i] = new ImageButton(context);
			buttons[i].setId(i);
			buttons[i].setBackgroundResource(imgIds[i]);
			buttons[i].setOnClickListener(clickListener);
			addView(buttons[i], buttonParams);
		}
	}

	/**
	 * Only indexes 0 to 3 have plain drawables; reaching index 4 or above returns, which leaves
	 * later buttons untouched.
	 */
	final void resetBackgrounds(int currid) {
		for (int i = 0; i < buttons.length; i++) {
			if (i != currid) {
				switch (i) {
				case 0:
					buttons[i].setBackgroundResource(R.drawable.market_jp_bt_1);
					break;
				case 1:
					buttons[i].setBackgroundResource(R.drawable.market_jp_bt_2);
					break;
				case 2:
					buttons[i].setBackgroundResource(R.drawable.market_jp_bt_3);
					break;
				case 3:
					buttons[i].setBackgroundResource(R.drawable.market_jp_bt_4);
					break;
				default:
					return;
				}
			}
		}
	}

	/**
	 * Ids outside 0 to 3 change nothing.
	 */
	final void highlight(int currid) {
		switch (currid) {
		case 0:
			buttons[currid]
					.setBackgroundResource(R.drawable.market_jp_bt_11);
			break;
		case 1:
			buttons[currid].setBackgroundResource(R.drawable.market_jp_bt_22);
			break;
		case 2:
			buttons[currid].setBackgroundResource(R.drawable.market_jp_bt_33);
			break;
		case 3:
			buttons[currid].setBackgroundResource(R.drawable.market_jp_bt_44);
			break;
		}
	}
}
