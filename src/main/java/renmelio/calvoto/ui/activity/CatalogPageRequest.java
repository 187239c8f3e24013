package renmelio.calvoto.ui.activity;

import com.calvoto.net.OnlineContentRequest;
import com.calvoto.net.RequestCallback;

/**
 * A request for one page of the chapter list that also keeps a reference to the catalog activity.
 */
final class CatalogPageRequest extends OnlineContentRequest {
	private BookCatalogDialogActivity activity;

	CatalogPageRequest(BookCatalogDialogActivity activity, RequestCallback callback,
			String bookId, String type, int offset, int count) {
		// Callback, id, type, offset and count go to the base request unchanged. The activity is
		// only kept.
		super(callback, bookId, type, offset, count);
		this.activity = activity;
	}

}
