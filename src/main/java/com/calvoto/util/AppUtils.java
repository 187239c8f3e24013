/*
 * Static helpers used across the app: flag-gated logging, bitmap scaling by drawing onto a new
 * ARGB_8888 canvas, file paths under external storage, toasts through one shared Toast, alert
 * dialogs, asset and stream copying, version lookup and a device token. copyAssetToFile and
 * copyStreamToFile both open a FileOutputStream, hand the streams to copyStream and close them
 * through closeQuietly, logging an IOException instead of throwing it. deviceToken stays null
 * until initDeviceToken runs.
 */
package com.calvoto.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.UUID;

import renmelio.calvoto.R;

public class AppUtils {
	private static String logTag = "BOOKSHEVES";
	/**
	 * Null until initDeviceToken assigns it.
	 */
	public static String deviceToken;
	
	private static boolean logEnabled = true;
	/**
	 * Copy buffer size in bytes: 0x1002 is 4098, so copyStream uses 4098 bytes, or 40980 when its
	 * large-buffer flag is set.
	 */
	public static int bufferSize = 0x1002;
	private static Random random = new Random();
	private static String[] chineseNumerals = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
	/**
	 * One Toast shared by both show methods; it is built with the context of the first call and
	 * reused afterwards, so contexts passed later are not used for it.
	 */
	private static Toast toast = null;
	/**
	 * Writes only while logEnabled is set; the message must be non-null because toString is called
	 * on it, which is how an exception passed here gets logged.
	 */
	private static void logDebug(Object message) {
		  if (logEnabled) {
			  Log.i(AppUtils.logTag,  message.toString());
		  }
	}
	
	public static void logInfo(String tag, String message) {
		Log.i(tag,  message );
	}
	
	public static void log(String tag, String message) {
		Log.i(tag, message);
	}
	
	/**
	 * Names containing ".renmelio" are treated as relative to external storage; any other name is
	 * used as given.
	 */
	public static File resolveFile(String filename) {
	    return  filename.contains(".renmelio") ? new File(Environment.getExternalStorageDirectory(), filename) : new File(filename);
	}
	
	/**
	 * Derives the height so the aspect ratio holds: a 200x300 bitmap scaled to width 100 gets
	 * height 100*300/200 = 150. Integer division truncates, and a source width of 0 throws
	 * ArithmeticException.
	 */
	public static Bitmap scaleToWidth(Bitmap original, int newWidth) {
	    int width = original.getWidth();
	    int height = original.getHeight();
	    int newHeight = newWidth * height / width;
	    Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(scaledBitmap);
	    Rect srcRect = new Rect(0, 0, width, height);
	    Rect destRect = new Rect(0, 0, newWidth, newHeight);
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    canvas.drawBitmap(original, srcRect, destRect, paint);
	    canvas.save();
	    return scaledBitmap;
	}

	 /**
	  * Draws the whole source into a new ARGB_8888 bitmap of exactly the given size with
	  * anti-aliasing, so the aspect ratio changes when the proportions differ; a new bitmap is
	  * returned and the source is not replaced.
	  */
	 public static Bitmap resizeBitmap(Bitmap original, int newWidth, int newHeight) {
		 Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		 Canvas canvas = new Canvas(resizedBitmap);
		 Rect srcRect = new Rect(0, 0, original.getWidth(), original.getHeight());
		 Rect destRect = new Rect(0, 0, newWidth, newHeight);
		 Paint paint = new Paint();
		 paint.setAntiAlias(true);
		 canvas.drawBitmap(original, srcRect, destRect, paint);
		 canvas.save();
		 return resizedBitmap;
	}
	
	/**
	 * Goes through resolveFile, so names containing ".renmelio" land under external storage; the
	 * File is returned whether or not mkdirs succeeds.
	 */
	public static File getOrCreateDir(String path) {
		File resolvedDir = AppUtils.resolveFile(path);
		if (!resolvedDir.exists()) {
			resolvedDir.mkdirs();
		}
		return resolvedDir;
	}

	/**
	 * Replaces the shared Toast's text and resets its duration to short; unlike
	 * showToastWithDuration it does not cancel a toast already on screen first.
	 */
	public static void showToast(Context context, String text) {
		if(toast == null){
			toast  = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(text);
		toast.show();
	}
	
	public static void showToastWithDuration(Context context, String text, int duration) {
		if(toast == null){
			toast  = Toast.makeText(context, "", duration);
		}
		// Cancels the showing toast first so the new text appears at once, for the given duration.
		toast.cancel();
		toast.setDuration(duration);
		toast.setText(text);
		toast.show();
	  }

	 /**
	  * Not cancelable, so the back key does not close it; the single positive button's clicks go
	  * to a ViewClickDialogListener built from the given View listener.
	  */
	 public static void showConfirmDialog(Context context, String message, View.OnClickListener selectListener) {
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		 alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("确定", new ViewClickDialogListener(selectListener) );
		 AlertDialog alertDialog = alertDialogBuilder.create();
		 alertDialog.show();
	 }	

	/**
	 * Copies with the large buffer; an IOException from opening or copying is logged, not thrown,
	 * and both streams are closed in finally even when opening failed, since closeQuietly skips
	 * null.
	 */
	public static void copyAssetToFile(Context context, String assetPath, File targetFile) {
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			inputStream = context.getAssets().open(assetPath);
			fileOutputStream = new FileOutputStream(targetFile);
			copyStream(inputStream, fileOutputStream,true);

		} catch (IOException exception) {
			logDebug(exception);
		} finally {
			closeQuietly(inputStream);
			closeQuietly(fileOutputStream);
		}
	}
	
	/**
	 * Returns this package's versionName, or "" when the package lookup throws.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo packageInfo = null;
			packageInfo = context.getPackageManager().getPackageInfo(context
					.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	 /**
	  * Cancelable, with the platform OK label on its single button.
	  */
	 public static void showAlertDialog(Context context, String title, String message) {
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		 alertDialogBuilder.setTitle(title);
		 alertDialogBuilder.setMessage(message).setCancelable(true).setPositiveButton(context.getString(android.R.string.ok), new DismissDialogListener());
		 AlertDialog alertDialog = alertDialogBuilder.create();
		 alertDialog.show();
	 }
	 
	  /**
	   * Title and message come from the hint and confirm_delete_all string resources, not from the
	   * arguments; the caller supplies only the two button labels and their listeners.
	   */
	  public static void showTwoChoiceDialog(Context context, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		    alertDialogBuilder.setTitle(R.string.hint);
		    alertDialogBuilder.setMessage(R.string.confirm_delete_all).setPositiveButton(positiveText, new DialogClickForwarder(positiveListener)).setNegativeButton(negativeText, new DialogClickForwarder(negativeListener));
		    AlertDialog alertDialog = alertDialogBuilder.create();
		    alertDialog.show();
	  }

	  public static void showCustomDialog(Context context, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		    alertDialogBuilder.setTitle(R.string.hint);
		    alertDialogBuilder.setMessage(message).setPositiveButton(positiveText, new DialogClickForwarder(positiveListener)).setNegativeButton(negativeText, new DialogClickForwarder(negativeListener));
		    AlertDialog alertDialog = alertDialogBuilder.create();
		    alertDialog.show();
  }
	  
	 // Builds the device token from the telephony device id and the Android id
	 public static void initDeviceToken(ContextWrapper wrapper) {
		final TelephonyManager telephonyManager = (TelephonyManager) wrapper.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		final String deviceId = telephonyManager.getDeviceId();
		// The fixed emulator token is used only when the device id equals this literal and
		// Build.PRODUCT is "sdk"; it is a UUID with most significant bits 1000 and the name's hash
		// code, followed by '1', '|' and the name.
		if ("000000000000000".equals(deviceId) && "sdk".equals(Build.PRODUCT)) {
		    final String emulatorName = String.valueOf("EmulatorAndrdoid");
		    final UUID deviceUuid = new UUID(1000L, emulatorName.hashCode());
		    deviceToken = new StringBuilder(deviceUuid.toString()).append('1').append('|').append(emulatorName).toString();
		} else {
			String androidId = Settings.Secure.getString(wrapper.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Fixed fallbacks keep the hash codes and the token defined when the system returns no
			// Android id or no device id.
			if (androidId == null) {
			    androidId = "Renmelio";
			}
			final String finalDeviceId = deviceId == null ? "Renmelio.com" : deviceId;
			
			// Each int hash code is sign-extended to a long, so a negative hash sets the upper 32
			// bits of its UUID half to ones; the token is the UUID string, '|' and the device id
			// or its fallback.
			final UUID deviceUuid = new UUID(androidId.hashCode(), finalDeviceId.hashCode());
			deviceToken = new StringBuilder(deviceUuid.toString()).append('|').append(finalDeviceId).toString();
		}
	  }
	 
	 /**
	  * Logs the object between two dashed lines under the class tag even when logEnabled is off; a
	  * null object throws on toString.
	  */
	 public static void logObject(Object object) {
		    Log.i(logTag, "--------------------------------");
		    Log.i(logTag, object.toString());
		    Log.i(logTag, "--------------------------------");
	 }
	 
	 /**
	  * A null argument is ignored and a close failure is printed, never rethrown, so this can be
	  * called from finally blocks.
	  */
	 public static void closeQuietly(Closeable closeable) {
		 if (closeable == null) {
			 return;
		 }
		 try {
			 closeable.close();
		 } catch (IOException exception) {
			 exception.printStackTrace();
		 }
	 }
	
	/**
	 * Closes the caller's input stream as well as the file stream, so the caller must not use it
	 * afterwards; errors are logged, not thrown.
	 */
	public static void copyStreamToFile(InputStream inputStream, File targetFile) {
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(targetFile);
			copyStream(inputStream, outputStream,false);
		} catch (IOException exception) {
			 logDebug(exception);
		} finally {
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}
	}
	
	// Uses a ten times larger buffer when the flag is set
	public static void copyStream(InputStream inputStream, OutputStream outputStream,boolean largeBuffer) throws IOException {
		// Reads until read returns -1 and writes only the bytes read each time; neither stream is
		// flushed or closed here, which is left to the caller.
		byte[] buffer;
		if(largeBuffer)
			buffer = new byte[bufferSize*10];
		else
			 buffer = new byte[bufferSize];
		
		int bytesRead;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
	}
	
    public static boolean isExternalStorageMounted() {
    	 // "mounted" is the value of Environment.MEDIA_MOUNTED, so this is true only when external
    	 // storage is mounted with read and write access.
    	 return Environment.getExternalStorageState().equals("mounted");
    }
}
