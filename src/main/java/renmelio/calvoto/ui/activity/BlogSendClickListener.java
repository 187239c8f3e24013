/*
 * Each tap of the send button runs a fresh BlogShareTask for the share activity.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;

/**
 * Sends the typed status.
 */
final class BlogSendClickListener implements View.OnClickListener {
	private BlogShareActivity activity;

	BlogSendClickListener(BlogShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new BlogShareTask(this.activity).execute();
	}
}
