/*
 * Turns vertical drags in the middle of the page into brightness changes. A drag that starts in
 * the outer quarters, or whose first clear move is more horizontal, leaves the page view's
 * touchEnabled flag set. A mostly vertical drag clears it, and from then on every 15 pixels of
 * travel moves brightness one step. Every event is left unconsumed by returning false.
 */
package renmelio.calvoto.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import com.calvoto.util.AppPreferences;

final class ReadingTouchListener implements View.OnTouchListener {
    /**
     * Start of the drag. downY moves after each brightness step, so travel is measured again from
     * there.
     */
    private float downX;
    private float downY;
    /**
     * True until the first move with both offsets nonzero; that move alone decides whether the
     * drag is vertical.
     */
    private boolean moveFlag = true;

    private ReadingActivity activity;

    ReadingTouchListener(ReadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                this.moveFlag = true;
                break;
            case MotionEvent.ACTION_UP:
                this.activity.pageView.touchEnabled = true;
                this.moveFlag = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // 在屏幕左右两侧四分之一区域按下时不做亮度调节
                if (downX < this.activity.pageView.book.width >> 2
                        || downX > this.activity.pageView.book.width
                                - (this.activity.pageView.book.width >> 2)) {
                    this.activity.pageView.touchEnabled = true;
                    this.moveFlag = false;
                    return false;
                }

                int xOffset = (int) (event.getX() - downX);
                int yOffset = (int) (event.getY() - downY);
                // A move with a zero offset on either axis puts the decision off until a later
                // move.
                if (Math.abs(yOffset) == 0 || Math.abs(xOffset) == 0) {
                    this.moveFlag = true;
                } else {
                    if (Math.abs(yOffset) > Math.abs(xOffset) && this.moveFlag) {
                        this.activity.pageView.touchEnabled = false;
                    }
                    this.moveFlag = false;
                }
                // 亮度调节
                if (!this.activity.pageView.touchEnabled) {
                    // A negative yOffset is an upward move: more than 15 pixels up brightens, and
                    // more than 15 down darkens. At the limits the value is clamped, and nothing
                    // is applied, stored or counted.
                    if (yOffset < -15) {
                        ReadingActivity.screenBrightness += ReadingActivity.brightnessStep;
                        downY = event.getY();
                        if (ReadingActivity.screenBrightness > 1) {
                            ReadingActivity.screenBrightness = 1;
                        } else {
                            ReadingActivity.brightnessChangeCount++;
                            ReadingActivity.windowParams.screenBrightness = ReadingActivity.screenBrightness;
                            activity.getWindow().setAttributes(ReadingActivity.windowParams);
                            AppPreferences.getInstance().setReadingScreenBrightness(
                                    activity.getApplicationContext(),
                                    ReadingActivity.screenBrightness);
                        }
                    } else if (yOffset > 15) {
                        ReadingActivity.screenBrightness -= ReadingActivity.brightnessStep;
                        downY = event.getY();
                        if (ReadingActivity.screenBrightness < ReadingActivity.brightnessStep) {
                            ReadingActivity.screenBrightness = ReadingActivity.brightnessStep;
                        } else {
                            ReadingActivity.brightnessChangeCount++;
                            ReadingActivity.windowParams.screenBrightness = ReadingActivity.screenBrightness;
                            activity.getWindow().setAttributes(ReadingActivity.windowParams);
                            AppPreferences.getInstance().setReadingScreenBrightness(
                                    activity.getApplicationContext(),
                                    ReadingActivity.screenBrightness);
                        }
                    }
                }
                break;
            default:
        }
        // Reached by every event except moves that began in the outer quarters.
        activity.hideMenus();
        return false;
    }
}
