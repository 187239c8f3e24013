/*
 * Stores reader and account settings in Android SharedPreferences, one key per setting, nearly all
 * in the private file named by preferenceName; isShowFace and checkLegacyPreferences use a second
 * file. Each setter opens the file, writes one value through an Editor and commits it, and each
 * getter returns a fixed default when its key is absent. The user id and the shelf display flag
 * are also held in static fields, so repeated reads skip the file; each field is filled by its own
 * setter or on the first read. The addShareId, addDownloadId and addMsgId methods build
 * comma-separated id lists by appending to a stored string.
 */
package com.calvoto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import renmelio.calvoto.R;

/**
 * Every accessor is static and takes a Context, which it uses only to open the preference file.
 */
public class AppPreferences {

	/**
	 * Every accessor reads the same private preference file.
	 */
	private static String preferenceName = "preference";
	/**
	 * Cache of the user id shared by setUserId and getUserId; null or empty makes getUserId read
	 * the "userid" key again, and assigning it directly changes what getUserId returns without
	 * writing the file.
	 */
	public static String userId = null;
	private static String cachedString = null;
	private static AppPreferences instance = null;
	/**
	 * String form, "true" or "false", of the shelf display flag; null until setShelvesShowStyle or
	 * isShelvesShowStyle first runs in this process.
	 */
	private static String showStyleCache = null;

	private AppPreferences() {

	}

	/**
	 * Creates the single instance lazily under the class lock, so concurrent first calls all
	 * receive the same object.
	 */
	public static AppPreferences getInstance() {
		synchronized (AppPreferences.class) {
			if (instance == null) {
				instance = new AppPreferences();
			}
		}
		return instance;
	}

	/**
	 * 记下用户选择的阅读页面的背景图片
	 */
	public static void setPageBackground(Context context, int bg) {
		// MODE_PRIVATE limits the file to this app, and every method below opens the same file by
		// name, so all of them share one set of keys.
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("page_bg", bg);
		// commit writes synchronously and returns whether it succeeded; here and in the other
		// setters that result is dropped, and only savePreference passes it on.
		editor.commit();

	}

	public static int getPageBackground(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// Returns -1 when the key is absent.
		return settings.getInt("page_bg", -1);
	}

	/**
	 * 设置阅读页面字体
	 */
	public static void setReadingFontSize(Context context, int fontSize) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("reading_font_size", fontSize);
		editor.commit();
	}

	/**
	 * 读取阅读页面字体
	 */
	public static int getReadingFontSize(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// 16 is returned until setReadingFontSize stores a size.
		return settings.getInt("reading_font_size", 16);
	}

	/**
	 * 设置阅读页面屏幕亮度
	 */
	public static void setReadingScreenBrightness(Context context,
			float brightness) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putFloat("reading_screen_brightness", brightness);
		editor.commit();
	}

	/**
	 * 读取阅读页面屏幕亮度
	 */
	public static float getReadingScreenBrightness(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// 1.1f is returned until a brightness is stored; no range check is made on either the
		// write or the read.
		return settings.getFloat("reading_screen_brightness", 1.1f);
	}

	/**
	 * 是否使用3D翻书效果
	 */
	public static void set3DTurnPage(Context context, boolean is3DTurnPage) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("is_3d_turn_page", is3DTurnPage);
		editor.commit();
	}

	/**
	 * 是否使用3D翻书效果
	 */
	public static boolean is3DTurnPage(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// The 3D effect counts as on while nothing is stored.
		return settings.getBoolean("is_3d_turn_page", true);
	}

	/**
	 * 是否点击左右翻页（否则滑动翻页）
	 */
	public static void setPageTurnMode(Context context, boolean clickToTurn) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("click_to_turn_page", clickToTurn);
		editor.commit();
	}

	/**
	 * 设置使用设置菜单的次数
	 */
	public static void setUseSettingMenuTimes(Context context, int times) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("use_setting_menu_times", times);
		editor.commit();
	}

	/**
	 * 读取使用设置菜单的次数
	 */
	public static int getUseSettingMenuTimes(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// Returns -1 when nothing was ever stored, which differs from a stored count of 0.
		return settings.getInt("use_setting_menu_times", -1);
	}

	/**
	 * 设置护眼模式
	 */
	public static void setOldDayMode(Context context, int dayBackground) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt("oldday_mode", dayBackground);
		editor.commit();
	}

	/**
	 * 读取护眼模式
	 * 
	 * @return 默认R.drawable.book_paper_bg
	 */
	public static int getOldDayMode(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		return settings.getInt("oldday_mode", R.drawable.book_paper_bg);
	}

	public static void removePreference(Context context, String key) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// Removes any key from the file but leaves userId and showStyleCache alone, so after
		// removing "userid" or "shelevs_show_style" the getters keep returning their cached values
		// until the matching setter runs or the process restarts.
		editor.remove(key);
		editor.commit();
	}

	public static boolean savePreference(Context context, String key,
			String value) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(key, value);
		// Returns commit's result, true when the write reached storage; a null value makes
		// putString act like removing the key.
		return editor.commit();
	}

	public static void setShelvesShowStyle(Context context,
			boolean shelvesShowStyle) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("shelevs_show_style", shelvesShowStyle);
		editor.commit();
		// The cache is set after commit whatever its result, so isShelvesShowStyle returns the new
		// value for the rest of this process.
		showStyleCache = String.valueOf(shelvesShowStyle);
	}

	public static boolean isShelvesShowStyle(Context context) {
		// Reads the file only while the cache is empty. For example, after
		// setShelvesShowStyle(ctx, true) the cache holds "true" and Boolean.valueOf returns true
		// with no file access.
		if (showStyleCache == null || showStyleCache.length() == 0) {
			SharedPreferences settings = context
					.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
			// Uses the same key as setShelvesShowStyle and yields false when nothing is stored.
			showStyleCache = String.valueOf(settings.getBoolean(
					"shelevs_show_style", false));
		}
		return Boolean.valueOf(showStyleCache).booleanValue();
	}

	public static String getPreference(Context context, String key) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// Returns null when the key is absent; getString throws ClassCastException if the key
		// holds a non-string value, such as the int under "page_bg".
		return settings.getString(key, null);
	}

	public static void setUserId(Context context, String id) {
		// The field is set before the write, so getUserId returns this id even when the commit
		// fails.
		userId = id;
		savePreference(context, "userid", id);
	}

	public static String getUserId(Context context) {
		// An empty id counts as missing, so a stored "" makes every call read the file again.
		if (userId == null || userId.length() == 0) {
			userId = getPreference(context, "userid");
		}
		return userId;
	}

	/**
	 * 将新的shareId放到preferenceName“preference”中，字段名是"shareId" 多个shareId用","隔开
	 * 字符串格式为shareId,shareId,shareId ......
	 * 
	 * @param context
	 * @param newShareId
	 */
	public static void addShareId(Context context, String newShareId) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// No duplicate check is made: adding "7" to a stored "7" gives "7,7".
		if (settings.getString("shareId", null) == null) {
			editor.putString("shareId", newShareId);
			editor.commit();
		} else {
			editor.putString("shareId",
					settings.getString("shareId", null).concat(
							("," + newShareId)));
			editor.commit();
		}
	}

	/**
	 * 读取requestId，未设置时返回0
	 * 
	 * @param context
	 */
	public static int getRequestId(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// An absent key and a stored -1 both give 0; any other stored int is returned unchanged,
		// so a stored 5 gives 5.
		return settings.getInt("requestId", -1) != -1 ? (settings.getInt(
				"requestId", -1)) : 0;
	}

	/**
	 * 将新的downloadId追加到preferenceName“preference”中，字段名是"downloadId"
	 * 
	 * @param context
	 * @param newDownloadId
	 */
	public static void addDownloadId(Context context, String newDownloadId) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// As with shareId, ids are separated by commas, e.g. "12" then "3" gives "12,3".
		if (settings.getString("downloadId", null) == null) {
			editor.putString("downloadId", newDownloadId);
			editor.commit();
		} else {
			editor.putString(
					"downloadId",
					settings.getString("downloadId", null).concat("," + newDownloadId));
			editor.commit();
		}
	}

	/**
	 * 得到在preferenceName“preference”中所有的 shareId，字段名是"shareId" 多个shareId用","隔开
	 * 字符串格式为shareId,shareId,shareId ......
	 * 
	 * @param context
	 */
	public static String getShareId(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// Returns null, not an empty string, when no id has been added.
		return settings.getString("shareId", null);
	}

	/**
	 * 追加一个msgId到preferenceName“preference”中，字段名是"msgId"
	 * 
	 * @param context
	 * @param thisMsgId
	 */
	public static void addMsgId(Context context, String thisMsgId) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// As with downloadId, ids are separated by commas.
		if (settings.getString("msgId", null) == null) {
			editor.putString("msgId", thisMsgId);
			editor.commit();
		} else {
			editor.putString(
					"msgId",
					settings.getString("msgId", null).concat("," + thisMsgId));
			editor.commit();
		}
	}

	public static void setContinueReading(Context context, String continueReading) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();

		// This and the following string setters store the value as given; getPreference with the
		// same key, here "continueReading", reads it back.
		editor.putString("continueReading", continueReading);
		editor.commit();
	}

	public static void setDownLoadCover(Context context, String downloadCover) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();

		editor.putString("downLoadCover", downloadCover);
		editor.commit();
	}

	public static void setReadingStyle(Context context, String style) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("readingStyle", style);
		editor.commit();
	}

	public static void setPushMsgId(Context context, String msgId) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString("push_msg_id", msgId);
		editor.commit();
	}

	public static String getPushMsgId(Context context) {
		SharedPreferences settings = context
				.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		// Returns "" rather than null when no push message id is stored.
		return settings.getString("push_msg_id", "");
	}

	public static boolean checkLegacyPreferences(Context context) {
		// Obtains the second preference file without reading any key, and returns false whatever
		// the file holds.
		context.getSharedPreferences("renmelio.calvoto_preferences", Context.MODE_PRIVATE);
		return false;

	}

	public static boolean isShowFace(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"renmelio.calvoto_preferences", Context.MODE_PRIVATE);
		// Reads from "renmelio.calvoto_preferences" rather than preferenceName, so values written
		// through this class's setters are not seen here; defaults to true.
		return settings.getBoolean("showface", true);
	}
}
