/*
 * Draws two stacked layers and fades the second in over the first, from alpha 0 to 255. startFade
 * arms the fade. After that, each draw works out the alpha from the uptime elapsed since the first
 * frame, and it asks for another draw until the fade is done. The alpha lives in the
 * CrossFadeState, which is shared through the constant state. reset hides the second layer again
 * and stops the redraws.
 */
package com.calvoto.ui.layer;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public final class CrossFadeDrawable extends LayerBaseDrawable implements Drawable.Callback
{
    private boolean started;
    private long startTime;
    private int fromAlpha;
    private int toAlpha;
    private CrossFadeState crossFadeState;
    private int state;
    private int duration;

    CrossFadeDrawable()
    {
        this(new CrossFadeState(null, null), (byte)0);
    }

    CrossFadeDrawable(CrossFadeState layerState)
    {
        this(layerState, (byte)0);
    }

    private CrossFadeDrawable(CrossFadeState layerstate, byte byte0) 
    {
        super(layerstate);
        state = 2;
        crossFadeState = (CrossFadeState)layerState;
    }

    /**
     * The base constructor calls this before this class's fields are set. The copy keeps only the
     * layer data, so fadeDuration, crossFade and currentAlpha start at their defaults.
     */
    @Override
    final LayerState createState(LayerState layerState)
    {
        return new CrossFadeState((CrossFadeState)layerState, this);
    }

    public final void reset()
    {
        crossFadeState.currentAlpha = 0;
        state = 2;
        invalidateSelf();
    }

    /**
     * The fade always runs from 0 to 255 over fadeDuration milliseconds, which the state keeps
     * too. State 0 makes the clock start at the next draw, not at this call.
     */
    public final void startFade(int fadeDuration)
    {
        fromAlpha = 0;
        toAlpha = 255;
        crossFadeState.currentAlpha = 0;
        crossFadeState.fadeDuration = fadeDuration;
        duration = fadeDuration;
        started = false;
        state = 0;
        invalidateSelf();
    }
    
    @Override
    public final void draw(Canvas canvas)
    {
        CrossFadeState localCrossFadeState = crossFadeState;

        // state 0: fade requested, 1: fading, anything else: idle
        boolean completed = false;
        switch (this.state) 
        {
	        case 0:
	            
	            // This first frame leaves alpha at 0 and, because completed is false, asks for
	            // another draw.
	            this.startTime = SystemClock.uptimeMillis();
	            state = 1;
	            completed = false;
	            break;
	
	        case 1:
	            if (startTime >= 0) 
	            {
	                // With duration 300 and 150 ms elapsed, normalized is 0.5 and alpha becomes
	                // (int)(0.5 × 255) = 127. From 300 ms on, normalized is clamped to 1, alpha is
	                // 255, and completed stops the redraws.
	                float normalized = (float)(SystemClock.uptimeMillis() - startTime) / duration;
	                
	                completed = normalized >= 1.0f;
	                normalized = Math.min(normalized, 1.0f);
	                localCrossFadeState.currentAlpha = (int)(normalized * (float)(this.toAlpha - this.fromAlpha) + (float)this.fromAlpha);
	                break;
	            }
	        
	        default:
	        	completed = true;
	        	break;
        }
        
        
        final int alpha = localCrossFadeState.currentAlpha;
        final boolean crossFade = localCrossFadeState.crossFade;
        final ChildDrawable[] array = this.layerState.children;
        // Layer 0 is drawn on every pass, so children needs at least one entry; layer 1 is read
        // only once alpha is above zero.
        final Drawable one = array[0].drawable;
        if (crossFade) {
            one.setAlpha(255 - alpha);
        }
        one.draw(canvas);
        if (crossFade) {
            one.setAlpha(255);
        }
        
        if (alpha > 0) 
        {
            final Drawable two = array[1].drawable;
            two.setAlpha(alpha);
            two.draw(canvas);
            // Both layers are left at full alpha after drawing.
            two.setAlpha(255);
        }
        if (!completed) {
            invalidateSelf();
        }
    }
}
