/*
 * Exits the reader: it clears the shared book repository, moves the task to the background and
 * broadcasts a custom CLOSE_RENMELIO action to any registered receivers.
 */
package renmelio.calvoto.ui.activity;

import android.content.Intent;
import android.view.View;

import com.calvoto.model.BookRepository;

final class ReaderExitClickListener implements View.OnClickListener {
	private MediaStateReceiver host;


	ReaderExitClickListener(MediaStateReceiver host) {
		this.host = host;
	}

    @Override
    public final void onClick(View view) {

        BookRepository.instance.clear();
        this.host.activity.moveTaskToBack(true);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CLOSE_RENMELIO");
        this.host.activity.sendBroadcast(intent);
    }
}
