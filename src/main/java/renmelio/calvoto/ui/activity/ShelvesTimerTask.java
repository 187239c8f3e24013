/*
 * Runs on the Timer's thread and, when it fires, clears the shelf's back-pressed flag and sets its
 * exit-scheduled flag.
 */
package renmelio.calvoto.ui.activity;

import java.util.TimerTask;

final class ShelvesTimerTask extends TimerTask {

	private ShelvesActivity activity;

	ShelvesTimerTask(final ShelvesActivity context) {
		activity = context;
	}

	@Override
	public void run() {
		
		activity.backPressed = false;
		activity.exitScheduled = true;
	}
}
