/*
 * Handles shelf messages on the handler's thread. What 1 marks the shelf for refresh and starts
 * reading the book whose id is in obj. What 200 closes the book adapter's cursor when an adapter
 * exists.
 */
package renmelio.calvoto.ui.activity;

import android.os.Handler;
import android.os.Message;

final class ShelvesHandler extends Handler {

    private ShelvesActivity activity;

    ShelvesHandler(ShelvesActivity context) {
        this.activity = context;
    }

    @Override
    public void handleMessage(Message message) {
        // What 1 carries a book id in obj; a null obj throws here.
        if (message.what == 1) {
            ShelvesActivity.markNeedsRefresh(activity);
            ShelvesActivity.startBookReading(activity, message.obj.toString());
        }
        if (message.what == 200) {
            if (activity.bookAdapter != null) {
                activity.bookAdapter.getCursor().close();
            }
        }
        super.handleMessage(message);

    }

}
