package renmelio.calvoto.ui.activity;

import com.calvoto.net.OnlineContentRequest;
import com.calvoto.net.RequestCallback;

/**
 * A content request that also keeps a reference to the catalog activity.
 */
final class ChapterDownloadTask extends OnlineContentRequest {
	private BookCatalogDialogActivity activity;

	ChapterDownloadTask(BookCatalogDialogActivity activity, RequestCallback callback,
			String bookId, String vol, int chapter, int priority) {
		super(callback, bookId, vol, chapter, priority);
		this.activity = activity;
	}

}
