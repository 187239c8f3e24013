package renmelio.calvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.calvoto.util.AppPreferences;

import renmelio.calvoto.ui.activity.ShelvesActivity;

/**
 * The app's start (README: the start command runs this): Application, splash, registration against the stand-in,
 * the shelf; prints the screen and saves target/screens/start-shelf.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startRegistersAndShowsTheShelf() throws Exception {
		Activity shelf = AppHost.start();
		assertTrue(shelf instanceof ShelvesActivity);
		// Registration finishes after the shelf is up, so the test waits up to 5 s for the stored
		// user id.
		AppHost.waitFor(() -> AppPreferences.getPreference(shelf, "userid") != null, 5000);
		String userId = AppPreferences.getPreference(shelf, "userid");
		File png = AppHost.screenshot(shelf, "start-shelf");
		System.out.println("screen: " + shelf.getClass().getSimpleName());
		System.out.println("texts: " + AppHost.texts(shelf));
		System.out.println("registered user id: " + userId);
		System.out.println("screenshot: " + png.getPath());
		assertNotNull(userId);
		assertTrue(Integer.parseInt(userId) > 0);

		// A known user: the next start skips registration and keeps the stored id.
		AppPreferences.setUserId(shelf, "4242");
		// Because the stored id is kept, the answer to a new registration cannot overwrite it.
		Activity again = AppHost.start();
		assertTrue(again instanceof ShelvesActivity);
		assertEquals("4242", AppPreferences.getPreference(again, "userid"));
	}
}
