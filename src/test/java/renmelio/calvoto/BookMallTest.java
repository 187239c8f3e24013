package renmelio.calvoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import renmelio.calvoto.ui.activity.BookMallActivity;

/** Issue 7: the online book mall against the stand-in server, reached from the shelf's right title button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookMallTest {
	private BookMallActivity mall;

	private BookMallActivity openMall() throws Exception {
		Activity shelf = AppHost.start();
		shelf.findViewById(R.id.shelves_title_bar).findViewById(R.id.title_bar_right_button).performClick();
		mall = (BookMallActivity) AppHost.next(shelf, 5000);
		return mall;
	}

	private ListView list() {
		return mall.currentPage.getListView(mall);
	}

	@Test
	public void collectionsTab() throws Exception {
		openMall();
		AppHost.waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() > 2, 10000);
		System.out.println("texts: " + AppHost.texts(mall));
		AppHost.screenshot(mall, "7-collections");
	}
}
