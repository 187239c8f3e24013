/*
 * Holds the sizes, layout offsets and bitmaps used to draw books on a shelf as static state shared
 * by all callers. initResources must run before any of it is read: it records the cache directory,
 * converts the dp defaults to pixels in place, derives the cover layout from them, then decodes
 * and resizes the bitmaps. Because the sizes are overwritten in place, a second call multiplies
 * them by the screen density again, while bitmaps already loaded are kept as they are.
 */
package com.calvoto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.TypedValue;

import java.io.File;

import renmelio.calvoto.R;

public final class BookResources {
  /**
   * Relative path "books" then "bookcontent", joined with the platform separator; it has no root
   * of its own.
   */
  public final static String bookContentDir = "books"+File.separator+"bookcontent";
  private static String fakeCoverDir = "books"+File.separator+"fake_book_cover";
  /**
   * The sizes from here on are dp values until initResources replaces each with its pixel
   * equivalent.
   */
  public static int offsetX = 0;
  /**
   * Book background size in dp; private, so only the background bitmaps and layout in this class
   * read it.
   */
  private static int bookWidth = 90;
  private static int bookHeight = 116;
  
  public static int coverWidth = 80;
  public static int coverHeight = 110;
  public static String cacheDirPath = null;
  public static int progressInset = 4;
  public static int iconMargin = 10;
  public static int textMarginSmall = 5;
  public static int dividerWidth = 1;
  public static int lineHeight = 45;
  public static int gapSmall = 6;
  public static int textSize = 11;
  private static int tagTextSize = 13;
  public static int titleTextSize = 14;
  public static int spacing = 7;
  public static int strokeWidth = 5;
  public static int fontSize = 16;
  public static int cornerRadius = 4;
  public static int smallTextSize = 12;
  public static int borderWidth = 2;
  public static int dotRadius = 5;
  
  private static int longUpdateWidth = 38;
  private static int shortUpdateWidth = 30;
  public static int progressBarWidth = 95;
  public static int tagHeight = 43;
  private static int fullWidth = 38;
  private static int iconSize = 38;

  private static int updateHeight = 35;

  /**
   * Cover layout inside a shelf book view, in pixels, computed by initResources from the sizes
   * above: the background and the cover are centred on each other, the corner tags sit on the
   * cover's top right corner and the download status bar near its bottom.
   */
  public static int coverLeft;
  public static int coverTop;
  public static int bgOffsetX;
  public static int coverPaddingTop;
  public static int iconOffsetX;
  public static int coverBottomY;
  public static int bottomPadding;
  public static int textPadding;
  public static int textCenterOffset;
  public static int titleOffsetY;
  public static int textOffsetY;
  public static int statusIconX;
  public static int statusOffsetY;
  public static int statusBarX;
  public static int statusSpacing;
  public static int barMaxCount;
  /** Book.getProgressPercent maps a full download to this many progress-bar pixels. */
  public static int progressScale = 100;
  
  
  /**
   * Bitmaps start null and are decoded by initResources; later calls skip any that are already
   * set.
   */
  public static Bitmap placeholderBitmap;
  public static Bitmap bookBackground;
  public static Bitmap bookBackgroundAlt;
  public static Bitmap newTagBitmap;
  public static Bitmap readTagBitmap;
  private static Bitmap fullBookBitmap;
  public static Bitmap iconLineBitmap;
  private static Bitmap downloadingBgBitmap;
  private static Bitmap readProgressBitmap;
  public static Paint titlePaint;
  public static Paint progressPaint;
  public static Paint statusPaint;
  public static Bitmap pausedDownloadBitmap;
  private static Bitmap updatedShortBitmap;
  private static Bitmap updatedLongBitmap;
  public static Bitmap loadingBgBitmap;
  public static Bitmap loadingPauseBitmap;
  public static Bitmap loadingStarBitmap;
  public static Bitmap loadingBar1Bitmap;
  public static Bitmap loadingBar2Bitmap;
  public static Bitmap loadingBar3Bitmap;
  
  
  /**
   * Redraws the decoded bitmap into a new ARGB_8888 bitmap of the same size through
   * AppUtils.resizeBitmap.
   */
  private static Bitmap copyBitmap(Bitmap original) {
	  int originalWidth = original.getWidth();
	  int originalHeight = original.getHeight();
	  return AppUtils.resizeBitmap(original, originalWidth, originalHeight);
  }
  
  /**
   * Scales to the given width keeping the aspect ratio: 100x40 scaled to width 180 becomes 180x72
   * (40*180/100); integer division truncates.
   */
  private static Bitmap scaleBitmapToWidth(Bitmap original, int width) {
	  int originalWidth = original.getWidth();
	  int originalHeight = original.getHeight();
	  return AppUtils.resizeBitmap(original, width, originalHeight * width / originalWidth);
  }
  
  public static void initResources(Context context) {
	  // The cache directory path is recorded on each call, before any conversion.
	  cacheDirPath = context.getCacheDir().getPath();
	  
	  // Convert the dp sizes to pixels
	  offsetX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetX, context.getResources().getDisplayMetrics());
	  // applyDimension multiplies by the display density and the cast truncates: at density 2,
	  // bookWidth 90 becomes 180; at density 1.5, textSize 11 becomes 16 (16.5 truncated).
	  bookWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bookWidth, context.getResources().getDisplayMetrics());
	  iconMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconMargin, context.getResources().getDisplayMetrics());
	  textMarginSmall = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textMarginSmall, context.getResources().getDisplayMetrics());
	  gapSmall = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gapSmall, context.getResources().getDisplayMetrics());
	  textSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, context.getResources().getDisplayMetrics());
	  titleTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, titleTextSize, context.getResources().getDisplayMetrics());
	  spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics());
	  strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, context.getResources().getDisplayMetrics());
	  fontSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize, context.getResources().getDisplayMetrics());
	  cornerRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, context.getResources().getDisplayMetrics());
	  smallTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, smallTextSize, context.getResources().getDisplayMetrics());
	  borderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, context.getResources().getDisplayMetrics());
	  dotRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotRadius, context.getResources().getDisplayMetrics());
	  lineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineHeight, context.getResources().getDisplayMetrics());
	  
	  bookHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bookHeight, context.getResources().getDisplayMetrics());
	  coverWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, coverWidth, context.getResources().getDisplayMetrics());
	  coverHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, coverHeight, context.getResources().getDisplayMetrics());
	  
	  progressInset =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progressInset, context.getResources().getDisplayMetrics());
	  dividerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, context.getResources().getDisplayMetrics());
	  tagTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tagTextSize, context.getResources().getDisplayMetrics());
	  
	  longUpdateWidth= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, longUpdateWidth, context.getResources().getDisplayMetrics());
	  shortUpdateWidth= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, shortUpdateWidth, context.getResources().getDisplayMetrics());
	  progressBarWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, progressBarWidth, context.getResources().getDisplayMetrics());
	  tagHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tagHeight, context.getResources().getDisplayMetrics());
	  fullWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fullWidth, context.getResources().getDisplayMetrics());
	  iconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iconSize, context.getResources().getDisplayMetrics());
	  
	  updateHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, updateHeight, context.getResources().getDisplayMetrics());

	  // Cover layout, from the pixel sizes above.
	  coverLeft = offsetX + iconMargin;
	  coverTop = gapSmall;
	  // Centres the cover horizontally in the book background: at density 2, (180 - 160) / 2 = 10.
	  bgOffsetX = (bookWidth - coverWidth) / 2;
	  // Same centring vertically: (232 - 220) / 2 = 6 at density 2.
	  coverPaddingTop = (bookHeight - coverHeight) / 2;
	  iconOffsetX = coverLeft;
	  // Bottom edge of the cover: 12 + 6 + 220 = 238 at density 2.
	  coverBottomY = coverTop + coverPaddingTop + coverHeight;
	  bottomPadding = lineHeight;
	  // Text starts one line height past the cover's left edge: 20 + 90 = 110 at density 2, where
	  // offsetX stays 0.
	  textPadding = coverLeft + bottomPadding;
	  textCenterOffset = offsetX;
	  titleOffsetY = textMarginSmall;
	  textOffsetY = textMarginSmall;
	  statusIconX = coverLeft;
	  // Status row sits two icon margins above the cover's bottom: 6 + 220 - 40 = 186 at density
	  // 2.
	  statusOffsetY = coverPaddingTop + coverHeight - 2 * iconMargin;
	  statusBarX = 2 * iconMargin;
	  statusSpacing = progressInset;
	  // Bar width left after the left offset and three insets: 160 - 40 - 3*8 = 96 at density 2,
	  // or 80 - 20 - 12 = 48 at density 1; progressScale takes the same value.
	  barMaxCount = coverWidth - statusBarX - 3 * statusSpacing;
	  progressScale = barMaxCount;
	  
	  // Each decode is guarded by a null check, so bitmaps loaded by an earlier call are neither
	  // decoded again nor resized with the re-multiplied sizes.
	  if(loadingBgBitmap == null) {
		  loadingBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_loading_bg);
	  }
	  if(loadingPauseBitmap == null) {
		  loadingPauseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_loading_pause);
	  }
	  if(loadingStarBitmap == null) {
		  loadingStarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_loading_star);
	  }
	  if(loadingBar1Bitmap == null) {
		  loadingBar1Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_loading_bar_1);
	  }
	  if(loadingBar3Bitmap == null) {
		  loadingBar3Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_loading_bar_3);
	  }
	  if(loadingBar2Bitmap == null) {
		  loadingBar2Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_loading_bar_2);
	  }
	  // Both backgrounds decode the same drawable and stretch it to the full book size, 180x232 at
	  // density 2.
	  if(bookBackground == null) {
		  bookBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_bg_1);
		  bookBackground =  AppUtils.resizeBitmap(bookBackground,bookWidth ,bookHeight);
	  }
	  
	  if(bookBackgroundAlt == null) {
		  bookBackgroundAlt = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_bg_1);
		  bookBackgroundAlt =  AppUtils.resizeBitmap(bookBackgroundAlt,bookWidth ,bookHeight);
	  }
	  // This guard also loads fullBookBitmap, so that bitmap is loaded only when newTagBitmap is
	  // still null.
	  if(newTagBitmap == null) {
		  newTagBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_tag_new);
		  newTagBitmap = copyBitmap(newTagBitmap);
		  
		  fullBookBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_full);
		  // Scaled to fullWidth, 76 pixels at density 2, with the height from the aspect ratio.
		  fullBookBitmap = scaleBitmapToWidth(fullBookBitmap, fullWidth);
	  }
	  
	  if(iconLineBitmap == null) {
		  iconLineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.an_book_iconline);
		  iconLineBitmap = copyBitmap(iconLineBitmap);
	  }
	  
	  if(readTagBitmap == null) {
		  readTagBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_tag_read);
		  readTagBitmap = copyBitmap(readTagBitmap);
	  }
	  
	  if(downloadingBgBitmap == null) {
		  downloadingBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_status_downloading_bg);
		  // Width is the book width less one inset: 180 - 8 = 172 at density 2.
		  downloadingBgBitmap = scaleBitmapToWidth(downloadingBgBitmap, bookWidth-progressInset);
	  }

	  if(readProgressBitmap == null) {
		  readProgressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_read_progress);
		  // AppUtils.scaleToWidth does the same aspect-ratio arithmetic as scaleBitmapToWidth.
		  readProgressBitmap =  AppUtils.scaleToWidth(readProgressBitmap,bookWidth-progressInset);
	  }
	  
	  // This guard also loads both update badges and scales them to shortUpdateWidth and
	  // longUpdateWidth, 60 and 76 pixels at density 2.
	  if(pausedDownloadBitmap == null) {
		  pausedDownloadBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_paused_downloading_bg);
		  pausedDownloadBitmap = scaleBitmapToWidth(pausedDownloadBitmap, bookWidth-progressInset);
		  
		  updatedShortBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_status_updated_short);
		  updatedLongBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_status_updated_long);
		   
		  updatedShortBitmap = scaleBitmapToWidth(updatedShortBitmap, shortUpdateWidth);
		  updatedLongBitmap = scaleBitmapToWidth(updatedLongBitmap, longUpdateWidth);
	  }
  }
}
