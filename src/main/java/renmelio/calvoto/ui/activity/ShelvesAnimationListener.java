/*
 * Blocks touches on the shelf while an animation plays. On start it makes animView visible and
 * sets blocksTouch. On end it clears blocksTouch and sends message 1, carrying the payload string,
 * to the activity's handler.
 */
package renmelio.calvoto.ui.activity;

import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

final class ShelvesAnimationListener implements Animation.AnimationListener {
    private final String payload;
    private ShelvesActivity activity;
    ShelvesAnimationListener(ShelvesActivity activity, String payload) {
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.activity.blocksTouch = false;
        Message message = this.activity.handler.obtainMessage(1);
        message.obj = this.payload;
        // A zero delay still queues the message, so it is handled after this callback returns
        // rather than inline.
        this.activity.handler.sendMessageDelayed(message, 0L);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.activity.animView.setVisibility(View.VISIBLE);
        this.activity.blocksTouch = true;
    }
}
