/*
 * Exits the app on a click. It clears the shared book repository, sends the activity's task to the
 * background and broadcasts the close action that CloseActivityReceiver answers by finishing its
 * activity.
 */
package renmelio.calvoto.ui.activity;

import android.content.Intent;
import android.view.View;

import com.calvoto.model.BookRepository;

final class ExitClickListener implements View.OnClickListener {

	private MediaEventReceiver host;

	ExitClickListener(MediaEventReceiver host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		BookRepository.instance.clear();
		host.activity.moveTaskToBack(true);

		Intent intent = new Intent();
		intent.setAction("android.intent.action.CLOSE_RENMELIO");
		host.activity.sendBroadcast(intent);

	}
}
