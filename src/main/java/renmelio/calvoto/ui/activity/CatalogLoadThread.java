package renmelio.calvoto.ui.activity;

import com.calvoto.model.ChapterParser;

import java.io.IOException;

final class CatalogLoadThread extends Thread {

	private BookCatalogDialogActivity activity;

	CatalogLoadThread(
			final BookCatalogDialogActivity context) {
		this.activity = context;
	}

	@Override
	public void run() {
		try {
			// The parser gets the activity's chapter list and handler, so chapters are delivered
			// through CatalogHandler.
			activity.catalogTask = new ChapterParser(activity.bookId,
					activity.chapters, activity.handler);
			activity.catalogTask.parse();
		} catch (final IOException e) {
			// On IOException the end message is still sent, so the loading dialog closes and the
			// list takes taps again.
			e.printStackTrace();
			activity.handler.sendMessage(activity.handler.obtainMessage(100));
		}
	}
}
