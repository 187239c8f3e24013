package renmelio.calvoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * The host's part, for every run (robolectric.properties): Android's BitmapFactory.decodeFile only reads;
 * Robolectric's opens the path in a way that leaves an empty file behind, which Book.loadCoverBitmap and the
 * ImageLoader would then take for a fetched picture and never fetch it.
 */
@Implements(value = BitmapFactory.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class DecodeFileShadow extends ShadowNativeBitmapFactory {
	@Implementation
	protected static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
		// A plain read of the path: it creates no file, and a missing or unreadable one gives null
		// instead of an exception.
		try (FileInputStream in = new FileInputStream(path)) {
			// No padding rect is wanted; opts passes through, so bounds-only decodes still work.
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		}
	}
}
