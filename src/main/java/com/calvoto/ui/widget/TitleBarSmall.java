/*
 * Inflates the title_bar_widget layout into a bar with a left button, a right button, and a center
 * that shows either text or an image. Both buttons share one TitleBarClickListener built with this
 * bar. The callbacks are kept in the package-visible fields leftClickListener and
 * rightClickListener rather than set on the buttons. Each setter also manages visibility, so
 * configuring a part reveals it.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import renmelio.calvoto.R;

/**
 * 标题栏
 * 
 */
public class TitleBarSmall extends FrameLayout {
	private Button leftButton;
	private Button rightButton;
	private ImageView titleImage;
	private TextView titleText;
	private int leftButtonBackground;
	private Context context;
	private String leftText;
	private int rightButtonBackground;
	private String rightText;
	private String centerText;
	private int centerImageRes;

	public TitleBarSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(getContext()).inflate(R.layout.title_bar_widget,
				this);
		leftButton = (Button) findViewById(R.id.title_bar_left_button);
		rightButton = (Button) findViewById(R.id.title_bar_right_button);
		titleText = (TextView) findViewById(R.id.title_bar_txt);
		titleImage = (ImageView) findViewById(R.id.title_bar_centerimg);
		clickHandler = new TitleBarClickListener(this);
		leftButton.setOnClickListener(clickHandler);
		rightButton.setOnClickListener(clickHandler);
	}

	/**
	 * Declared after the constructor but assigned inside it; it has no initializer, so its
	 * position does not matter.
	 */
	private TitleBarClickListener clickHandler;

	public final void showRightButton() {
		this.rightButton.setVisibility(View.VISIBLE);
		 // Sets the background back to title_button on every call, replacing any background set
		 // earlier.
		 rightButtonBackground = R.drawable.title_button;
		 this.rightButton.setBackgroundResource(this.rightButtonBackground);
	}

	public final void setLeftButtonBackground(int resId) {
		this.leftButton.setVisibility(View.VISIBLE);
		this.leftButtonBackground = resId;
		// The arrow background gets 13 pixels of left padding and 10 of right (raw pixels); any
		// other background resets the padding to zero.
		if (this.leftButtonBackground == R.drawable.arrow_button_drawable) {
			this.leftButton.setPadding(13, 0, 10, 0);
		} else {
			this.leftButton.setPadding(0, 0, 0, 0);
		}
		this.leftButton.setBackgroundResource(resId);
	}

	/**
	 * Instance initializers run before the constructor body, so these nulls are in place before
	 * the buttons are wired up.
	 */
	View.OnClickListener leftClickListener = null;
	View.OnClickListener rightClickListener = null;

	public final void setLeftClickListener(View.OnClickListener listener) {
		// A null listener hides the button with INVISIBLE, which keeps its space, unlike
		// hideRightButton, which uses GONE.
		this.leftButton.setVisibility(listener == null ? INVISIBLE : VISIBLE);
		this.leftClickListener = listener;
	}

	public final void setLeftText(String lText) {
		leftText = lText;
		this.leftButton.setVisibility(View.VISIBLE);
		this.leftButton.setText(lText);
	}

	public final void setTitle(String centerText, boolean rightAlign) {
		this.centerText = centerText;
		titleText.setText(centerText);
		if (rightAlign) {
			// valueOf resolves the TruncateAt constant by name: END cuts the tail of a long title
			// and START cuts the head.
			titleText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		} else {
			titleText.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
		}
		// Text and image are exclusive: showing the title hides the image, and setTitleImage does
		// the reverse.
		titleText.setVisibility(View.VISIBLE);
		titleImage.setVisibility(View.GONE);
	}

	public final void disableLeftButton() {
		this.leftButton.setEnabled(false);
	}

	public final void setTitleImage(int resId) {
		centerImageRes = resId;
		this.titleImage.setImageResource(resId);
		titleText.setVisibility(View.GONE);
		titleImage.setVisibility(View.VISIBLE);
	}

	public final void setRightClickListener(View.OnClickListener listener) {
		this.rightButton.setVisibility(listener == null ? INVISIBLE : VISIBLE);
		this.rightClickListener = listener;
	}

	public final void setRightText(String rText) {
		rightText = rText;
		this.rightButton.setVisibility(View.VISIBLE);
		this.rightButton.setText(rText);
	}

	/**
	 * Returns the last value passed to setRightText, or null if it was never called; it does not
	 * read the button.
	 */
	public final String getRightText() {
		return this.rightText;
	}

	public final void hideRightButton() {
		this.rightButton.setVisibility(View.GONE);
	}
}
