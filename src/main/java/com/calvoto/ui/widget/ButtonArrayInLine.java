/*
 * Shows a horizontal row of small dot buttons and draws one of them in the focused style. The
 * number of dots and the first selected index come from the ButtonArrayInLine XML attributes,
 * defaulting to 1 dot and index 0. setDotCount and setSelectedIndex change them later.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import renmelio.calvoto.R;

public class ButtonArrayInLine extends LinearLayout{

    private Context context;
    private View[] dots;
    private int dotWidth = 6;
    private int dotHeight = 6;
    private int dotCount;
    private int selectedIndex;
    private LayoutParams dotLayoutParams;
    
    public ButtonArrayInLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(android.R.color.transparent);
        this.context = context;
        // Dots are 6dp squares converted to pixels, for example 12px at density 2, while their 2px
        // margins are raw pixels.
        dotWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotWidth, context.getResources().getDisplayMetrics());
        dotHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotHeight, context.getResources().getDisplayMetrics());
        dotLayoutParams = new LayoutParams(dotWidth,dotHeight);
        dotLayoutParams.setMargins(2,2,2,2);
        dotLayoutParams.gravity=Gravity.CENTER_VERTICAL;
        
        TypedArray array =  context.obtainStyledAttributes(attrs,
                R.styleable.ButtonArrayInLine);
        final int max = array.getInteger(R.styleable.ButtonArrayInLine_dotCount,1);
        final int def = array.getInteger(R.styleable.ButtonArrayInLine_selectedIndex,0);
        createDots(max);
        setSelectedIndex(def);
        array.recycle();
    }
    
    /**
     * Each dot's view id is its index, and dotCount is updated only after all the dots are added.
     */
    private void createDots(int max) {
        dots = new View[max];
        for(int i=0;i < max;++i) {
            dots[i] = new ImageButton(context);
            dots[i].setId(i);
            dots[i].setBackgroundResource(R.drawable.point);
            addView(dots[i],dotLayoutParams);
        }
        dotCount = max;
    }
    
    public final void setDotCount(int max){
        // Shrinking only hides the extra dots, while growing removes every child and builds a
        // fresh set, all in the unselected style.
        if(max<dotCount) {
        for (int i=max;i<dotCount;++i)
            dots[i].setVisibility(GONE);            
        }
        else if(max>dotCount){
            removeAllViews();
            createDots(max);
        }
    }
    
    public final void setSelectedIndex(int index){
        if(index>=0) {
            // An in-range index resets every dot to point and gives the chosen one point_f. An
            // index at or past dotCount selects dot 0 without resetting the others, so 7 on five
            // dots highlights the first. Negative indexes are ignored.
            if(index<dotCount) {
                selectedIndex = index;
                for(int i=0;i<dotCount;++i) {
                    dots[i].setBackgroundResource(R.drawable.point);
                    if(index==i)
                        dots[i].setBackgroundResource(R.drawable.point_f);
                }
            }
            else {
                selectedIndex = 0;
                dots[0].setBackgroundResource(R.drawable.point_f);
            }
            invalidate();
        }
    }
}
