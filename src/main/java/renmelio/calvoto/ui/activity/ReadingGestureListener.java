/*
 * Splits single taps on the page view into thirds across its width: the middle third opens the
 * options menu, and the outer thirds call flipPage with false or true.
 */
package renmelio.calvoto.ui.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ReadingGestureListener extends GestureDetector.SimpleOnGestureListener {
    private ReadingActivity activity;

    ReadingGestureListener(ReadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // Multiplying x by 3 avoids a division. Example: width 720 and x 300 give 900, which lies
        // between 720 and 1440, so the menu opens.
        if (e.getX() * 3 > activity.pageView.getWidth()
                && e.getX() * 3 < activity.pageView.getWidth() * 2) {
            activity.openOptionsMenu();
        } else if (e.getX() * 3 <= activity.pageView.getWidth()) {
            activity.pageView.flipPage(false);
        } else if (e.getX() * 3 >= activity.pageView.getWidth() * 2) {
            activity.pageView.flipPage(true);
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }
}
