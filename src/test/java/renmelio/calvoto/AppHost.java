package renmelio.calvoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import calvoto.stub.StandInServer;
import com.calvoto.model.Book;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.SplashActivity;

/** The host's part for the start and the tests: stand-in server, SD card, looper, screens. */
public final class AppHost {
	/**
	 * Static, so the server and its catalog are shared by every test in the JVM. serverCatalog
	 * stays null until the first start.
	 */
	private static int port;
	private static java.nio.file.Path serverCatalog;

	private AppHost() {
	}

	/** Starts the stand-in server on the shipped catalog and points the JVM's proxy setting at it. */
	public static int startServer() throws Exception {
		// The stubs.dir system property picks the directory; without it, "stubs" is used.
		return startServer(Paths.get(System.getProperty("stubs.dir", "stubs"), "catalog.txt"));
	}

	/** Starts the app as Android does (stand-in running, SD card present, LAUNCHER activity), on until the next screen opens. */
	public static Activity start() throws Exception {
		// A server already running on a test's own catalog is kept and not replaced.
		if (serverCatalog == null)
			startServer();
		// The SD card is reported as mounted before the splash screen is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash gets 10 s of polling to start the next screen.
		return next(splash, 10000);
	}

	/** Runs the main looper (and its delayed messages) until the activity starts another one; opens that one. */
	public static Activity next(Activity from, long timeoutMs) {
		// A one-element array, so the lambda can hand the intent out.
		Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is polled once per round and kept when
		// found.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		return open(started[0]);
	}

	private static final java.util.Map<Activity, ActivityController> controllers = new java.util.WeakHashMap<>();

	/** Opens an activity from an intent the app started, the way Android would: one that finishes in onCreate is destroyed at once. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Activity open(Intent intent) {
		try {
			// A raw Class is used because the activity type is known only at run time.
			Class cls = Class.forName(intent.getComponent().getClassName());
			ActivityController c = Robolectric.buildActivity(cls, intent).create();
			Activity a = (Activity) c.get();
			// An activity that finished in onCreate is never started or resumed.
			if (a.isFinishing())
				c.destroy();
			else
				c.start().postCreate(null).resume().visible().windowFocusChanged(true);
			// A weak map, so the entry goes away once the activity can be collected.
			controllers.put(a, c);
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The lifecycle of an activity opened here, for Android's part (another screen over it, its end). */
	public static ActivityController controller(Activity a) {
		return controllers.get(a);
	}

	/** Android's part when an opened activity has finished: it is paused, stopped and destroyed. */
	public static void destroy(Activity a) {
		// Throws NullPointerException for an activity that was not opened through open.
		controller(a).pause().stop().destroy();
		idle();
	}

	/** Runs what is due on the main looper, background AsyncTasks included. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Idles the main looper, letting time pass, until the condition holds; fails after the timeout. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Each round moves the looper clock 100 ms, so delayed messages come due. The timeout
			// is counted in real time.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// A short real sleep gives background threads time to finish.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The visible texts of a screen, in view order. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is not visible hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the screen into target/screens/NAME.png (needs @GraphicsMode(NATIVE)) and returns the file. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Falls back to 480x800 when the window has not been laid out.
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		if (decor.getWidth() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Like startServer(), on a test's own catalog file; a server on another catalog is stopped first. */
	public static int startServer(java.nio.file.Path catalog) throws Exception {
		// The same catalog path reuses the running server and port.
		if (!catalog.equals(serverCatalog)) {
			StandInServer.stop();
			port = StandInServer.start(0, catalog);
			serverCatalog = catalog;
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		return port;
	}

	/** The shelf's grid of books. */
	public static AbsListView shelfGrid(Activity shelf) {
		return (AbsListView) shelf.findViewById(R.id.grid_shelves);
	}

	/** Where the book with the id stands on the shelf. */
	public static int shelfPosition(Activity shelf, String id) {
		AbsListView g = shelfGrid(shelf);
		// Book ids are compared with equals; if the id is missing, an AssertionError is thrown.
		for (int i = 0; i < g.getAdapter().getCount(); i++)
			if (((Book) g.getAdapter().getItem(i)).getBookId().equals(id))
				return i;
		throw new AssertionError("not on the shelf: " + id);
	}

	/** Waits for the book in the mall's current list, taps it and waits for its detail page. */
	public static BookMallActivity openMallBook(BookMallActivity mall, String bookId) {
		int[] at = { -1 };
		waitFor(() -> {
			ListView l = mall.currentPage.getListView(mall);
			for (int i = 0; i < l.getCount(); i++)
				if (l.getItemAtPosition(i) instanceof Book && bookId.equals(((Book) l.getItemAtPosition(i)).getBookId()))
					return (at[0] = i) >= 0;
			return false;
		}, 8000);
		// The click is passed a null view; only the position and the id are used.
		mall.currentPage.getListView(mall).performItemClick(null, at[0], 0);
		waitFor(() -> mall.findViewById(R.id.btn_book_download).isShown(), 8000);
		return mall;
	}

	/** One frame on screen: the window drawn as the device draws it after invalidate (Robolectric draws none). */
	public static void frame(Activity a) {
		View decor = a.getWindow().getDecorView();
		// The window must already have a size, because a width or height of 0 makes createBitmap
		// throw.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888)));
	}

	/** Touch events through the activity (gesture detector, then the page view), a frame drawn after each. */
	public static void touch(Activity a, float[][] points) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// The first point is DOWN, the last is UP and the rest are MOVE. A single point sends
			// only DOWN.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			// All events share one down time, so they form a single gesture.
			a.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points[i][0], points[i][1], 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			frame(a);
		}
		// After the last event, 1.5 s of looper time is let pass for what the gesture started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/** A key pressed and let go as Android sends it: a down, then an up, through the activity. */
	public static void key(Activity a, int keyCode) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/** Writes NAME.txt on the SD card and imports it through the shelf's local file browser; returns the reader intent. */
	public static Intent importTxt(Activity shelf, String name, byte[] text) throws Exception {
		// An existing file with the same name is overwritten.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name + ".txt"))) {
			out.write(text);
		}
		shadowOf(shelf).clickMenuItem(R.id.localfile);
		Activity files = next(shelf, 5000);
		GridView grid = (GridView) files.findViewById(R.id.open_file_info_gridview);
		// Every grid entry whose itemText matches is clicked.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if ((name + ".txt").equals(((java.util.Map) grid.getAdapter().getItem(i)).get("itemText")))
				grid.performItemClick(null, i, i);
		Intent[] started = new Intent[1];
		// The import task gets 10 s to start the reader.
		waitFor(() -> (started[0] = shadowOf(files).getNextStartedActivity()) != null, 10000);
		return started[0];
	}
}
