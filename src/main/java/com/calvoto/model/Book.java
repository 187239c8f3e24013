/*
 * Models one shelf book and moves it between three forms: a database row read by fromCursor,
 * ContentValues keyed by the same column names from toContentValues, and a Parcel written by
 * writeToParcel and read back by the private Parcel constructor in the same field order. Static
 * state shared by every instance holds a soft cache of cover bitmaps and the default cover and
 * spine bitmaps, which are built on first request. Cover and chapter lookups build their file
 * paths from internalId. The statusIndicator, bookStatus and fullFlag fields drive the status
 * tests and display labels.
 */
package com.calvoto.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;
import com.calvoto.util.CollectionJoiner;
import com.calvoto.util.ImageLoader;
import com.calvoto.util.SoftCache;

import renmelio.calvoto.R;

public class Book implements Parcelable, BaseColumns {
    /**
     * Android's Parcelable machinery finds this field by name to rebuild Books from a Parcel, so
     * it must stay public and static.
     */
    public static final Creator CREATOR = new BookCreator();
    /**
     * Provider URI for the books table, with authority shelvesbooks and path books.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://shelvesbooks/books");
    /** Books imported from a local file. */
    public static final int SOURCE_TYPE_LOCAL = 1;
    /** Books read online chapter by chapter, each chapter a file under the book's own folder. */
    public static final int SOURCE_TYPE_ONLINE = 6;
    /** A mall book downloaded whole, until its file is in: 在线阅读 waits for it (BookOpenListener). */
    public static final int SOURCE_TYPE_DOWNLOADING = 2;
    /** A mall book downloaded whole: one file, read like a local book, still checked for updates. */
    public static final int SOURCE_TYPE_DOWNLOADED = 0;
    /** Book status stored once a whole-book download has finished. */
    public static final float COMPLETE_PROGRESS = 1.0f;
    /** Reading offset of a book not opened yet; the reader clamps it to 0. */
    public static final long defaultProgress = -1L;
    /**
     * Covers keyed by internalId followed by width and height; created in the static block with 30
     * and shared by all books.
     */
    private static SoftCache bitmapCache;
    private static Bitmap defaultCoverBitmap;
    private static Bitmap defaultSpineBitmap;
    public static float scale;
    private static float sizeFactor;
    public static float sp;
    /**
     * When set, loadCoverBitmap uses it to fetch a cover whose cache file is absent or cannot be
     * decoded.
     */
    public String coverUrl;
    public String extraId;
    public List attachments;
    public boolean selected;
    String summary;
    String reviews;
    private String detailsUrl;
    private Calendar lastModified;
    private String internalId;
    public String wordCount;
    public String lastChapter;
    public String category;
    private String isbn;
    private String ean;
    /**
     * Prepended to internalId by getStoragePath; empty for books made with new Book() or from a
     * Parcel.
     */
    private String pathPrefix;
    private int chapters;
    private List<String> authors;
    private String shortTitle;
    private Date publication;
    private String publisher;
    private Map<CoverType, String> urls;
    private Pageable owner;
    private int pages;
    String title;
    int sourceType;
    int followStatus;
    private String coding;
    int type;
    /**
     * Download progress as a fraction that reaches COMPLETE_PROGRESS when finished;
     * getProgressPercent scales it and isFullyLoaded compares it with a tolerance.
     */
    float bookStatus;
    private int readCount;
    public int fullFlag;
    public String description;
    public String tag;
    public long currentReadingPages;
    public String remark;
    /**
     * State code: 1, 2 and 3 each have their own test, any value below 4 counts as not archived,
     * and markIndicatorSix sets 6.
     */
    int statusIndicator;
    String coverDesc;
    long bookLastModify;
    
    static {
        sizeFactor = 2.0f;
        defaultCoverBitmap = null;
        defaultSpineBitmap = null;
        scale = 1.0f;
        sp = 1.0E-3f;
        bitmapCache = new SoftCache(30);
    }
    
    /**
     * An empty path prefix makes getStoragePath return internalId alone, e.g. "77".
     */
    public Book() {
        this("");
    }
    
    Book(final Parcel in) {
        this(in, (byte)0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Fields not in the parcel
     * (publisher, reviews, urls, lastModified, detailsUrl) keep their Java defaults; the path
     * prefix is empty, as for new Book().
     */
    private Book(final Parcel in, final byte b) {
        this.selected = false;
        this.attachments = new ArrayList();
        this.description = "";
        this.readCount = 0;
        this.fullFlag = 0;
        this.remark = "";
        this.pathPrefix = "";
        this.isbn = in.readString();
        this.ean = in.readString();
        this.internalId = in.readString();
        this.title = in.readString();
        // The list must exist before readStringList, which appends the parcelled names into it.
        in.readStringList(this.authors = new ArrayList<String>(1));
        this.type = in.readInt();
        this.currentReadingPages = in.readLong();
        this.sourceType = in.readInt();
        this.coding = in.readString();
        this.bookStatus = in.readFloat();
        this.followStatus = in.readInt();
        this.coverDesc = in.readString();
        this.chapters = in.readInt();
        this.fullFlag = in.readInt();
        this.bookLastModify = in.readLong();
        this.statusIndicator = in.readInt();
    }
    
    /**
     * Creates the urls map and authors list that fromCursor fills, so both are non-null for any
     * book made through new Book().
     */
    private Book(final String pathPrefix) {
        this.selected = false;
        this.attachments = new ArrayList();
        this.description = "";
        this.readCount = 0;
        this.fullFlag = 0;
        this.remark = "";
        this.pathPrefix = pathPrefix;
        this.owner = null;
        this.urls = new HashMap<CoverType, String>(6);
        this.authors = new ArrayList<String>(1);
    }
    
    /**
     * Looks up each column by name; getColumnIndexOrThrow throws IllegalArgumentException when a
     * column is not in the cursor, so the query must select all of them.
     */
    public static Book fromCursor(final Cursor cursor) {
        // Starting from new Book() gives an empty path prefix and an existing urls map.
        final Book book = new Book();
        book.internalId = cursor.getString(cursor.getColumnIndexOrThrow("internal_id"));
        book.ean = cursor.getString(cursor.getColumnIndexOrThrow("ean"));
        book.isbn = cursor.getString(cursor.getColumnIndexOrThrow("isbn"));
        book.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        // The authors column must be non-null because split is called on it; "A, B" gives ["A",
        // "B"], matching the ", " join in toContentValues.
        final String[] authors = cursor.getString(cursor.getColumnIndexOrThrow("authors")).split(", ");
        Collections.addAll(book.authors, authors);
        book.publisher = cursor.getString(cursor.getColumnIndexOrThrow("publisher"));
        book.reviews = cursor.getString(cursor.getColumnIndexOrThrow("reviews"));
        book.pages = cursor.getInt(cursor.getColumnIndexOrThrow("pages"));
        book.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        book.currentReadingPages = cursor.getLong(cursor.getColumnIndexOrThrow("current_reading_pages"));
        book.sourceType = cursor.getInt(cursor.getColumnIndexOrThrow("source_type"));
        book.coding = cursor.getString(cursor.getColumnIndexOrThrow("coding"));
        book.bookStatus = cursor.getFloat(cursor.getColumnIndexOrThrow("book_status"));
        book.followStatus = cursor.getInt(cursor.getColumnIndexOrThrow("book_follow_status"));
        book.coverDesc = cursor.getString(cursor.getColumnIndexOrThrow("book_cover_desc"));
        book.chapters = cursor.getInt(cursor.getColumnIndexOrThrow("book_chapters"));
        book.fullFlag = cursor.getInt(cursor.getColumnIndexOrThrow("book_fullflag"));
        book.bookLastModify = cursor.getLong(cursor.getColumnIndexOrThrow("book_last_modify"));
        // The column holds epoch milliseconds, wrapped here in a calendar using the device's
        // default time zone.
        final Calendar lastModified = GregorianCalendar.getInstance();
        lastModified.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("last_modified")));
        book.lastModified = lastModified;
        book.statusIndicator = cursor.getInt(cursor.getColumnIndexOrThrow("book_status_indicate"));
        book.detailsUrl = cursor.getString(cursor.getColumnIndexOrThrow("details_url"));
        // Only the tiny cover URL is read; the other sizes stay absent from the map.
        book.urls.put(CoverType.TINY, cursor.getString(cursor.getColumnIndexOrThrow("tiny_url")));
        return book;
    }
    
    /**
     * Decoded and resized once, then kept in a static. Later calls return that first bitmap
     * whatever width and height they pass.
     */
    public static Bitmap defaultCoverBitmap(final Context context, final int width, final int height) {
        if (defaultCoverBitmap == null) {
            defaultCoverBitmap = AppUtils.resizeBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_book_cover), width, height);
        }
        return defaultCoverBitmap;
    }
    
    /**
     * Cached once, like defaultCoverBitmap: the first call's width and height fix the spine bitmap
     * for every later call.
     */
    public static Bitmap defaultSpineBitmap(final Context context, final int width, final int height) {
        if (defaultSpineBitmap == null) {
            defaultSpineBitmap = AppUtils.resizeBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bt_bookspine_1), width, height);
        }
        return defaultSpineBitmap;
    }
    public final int getFullFlag() {
        return fullFlag;
    }
    
    public final int getStatusIndicator() {
        return statusIndicator;
    }

    /**
     * 6 is not below 4, so isNotArchived returns false after this call.
     */
    public final void markIndicatorSix() {
        statusIndicator = 6;
    }

    /**
     * Returns the cached or on-disk cover, or null when neither exists. The file is decoded at its
     * stored size; width and height only distinguish cache entries.
     */
    public final Bitmap loadCoverBitmap(Context context, int width, int height) {
        // The cover file is named by internalId inside the cache directory.
        final File coverFile = AppUtils.resolveFile(String.valueOf(BookResources.cacheDirPath) + File.separator + this.internalId);
        // Key example: id "abc" at 120 by 160 gives "abc120160".
        Bitmap cached = (Bitmap)Book.bitmapCache.get(new StringBuilder(String.valueOf(this.internalId)).append(width).append(height).toString());
        Bitmap bitmap;
        if (cached == null) {
            try {
                bitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
            }
            catch (OutOfMemoryError localOutOfMemoryError) {
                AppUtils.logObject("OOM Exception");
                bitmap = null;
            }
            if (bitmap != null) {
            	Book.bitmapCache.put(new StringBuilder(String.valueOf(this.internalId)).append(width).append(height).toString(), bitmap);
            }
            else if (!TextUtils.isEmpty(this.coverUrl)) {
            	AppPreferences.getInstance();
             	if (AppPreferences.isShowFace(context)){
             		ImageLoader.downloadIfMissing(this.coverUrl, AppUtils.resolveFile(String.valueOf(BookResources.cacheDirPath) + File.separator + this.internalId));
             	}
	        }
        }
        else {
            bitmap = cached;
        }
        return bitmap;
    }

    public final void setReadCount(int readCount) {
        this.readCount = readCount;
    }
    
    public final void setInternalId(final String internalId) {
        this.internalId = internalId;
    }

    /**
     * The server's book id, the internal_id column; chapter records use "00<id>00<n>".
     */
    public final String getBookId() {
        return this.internalId;
    }

    /**
     * Where the book comes from: SOURCE_TYPE_LOCAL, or SOURCE_TYPE_ONLINE for a book stored
     * chapter by chapter.
     */
    public final int getSourceType() {
        return this.sourceType;
    }

    /**
     * Indicator 1 is written while the download makes progress.
     */
    public final boolean isDownloading() {
        return this.statusIndicator == 1;
    }
    
    public final boolean isStatusThree() {
        return this.statusIndicator == 3;
    }
    
    public final void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
    
    /**
     * Replaces the author list with a new one-element list, so a list obtained earlier from
     * getAuthors keeps the old names.
     */
    public final void setAuthor(final String author) {
        (this.authors = new ArrayList<String>()).add(author);
    }
    
    public final boolean isStatusTwo() {
        return this.statusIndicator == 2;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }
    
    /**
     * Indicators 0 to 3, and any negative value, count as not archived.
     */
    public final boolean isNotArchived() {
        return this.statusIndicator < 4;
    }
    
    /**
     * The chapter number is appended without padding: id "123" and chapter 12 give the file name
     * 001230012.
     */
    public final boolean hasChapterFile(final int chapter) {
        // E.g. id "123" and chapter 5 resolve to ".renmelio/<bookContentDir>/123/00123005".
        return AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + this.internalId + File.separator + "00" + this.internalId + "00" + chapter).exists();
    }
    
    public final void setChapters(final int chapters) {
        this.chapters = chapters;
    }
    
    public final void setReviews(final String reviews) {
        this.reviews = reviews;
    }
    
    /**
     * The 0.999999 threshold also accepts a float that falls just short of 1.0; the indicator must
     * be 1 as well.
     */
    public final boolean isFullyLoaded() {
        return this.bookStatus >= 0.999999f && this.statusIndicator == 1;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Groups digits in threes using the default locale, e.g. 1234567 becomes 1,234,567 followed by
     * the pattern's literal suffix.
     */
    public final String formatReadCount() {
        return new DecimalFormat(",###,###次").format(new BigDecimal(this.readCount));
    }
   
    /**
     * The download URL (dlurl) the server handed out; kept in the details_url column so the
     * download service can resume it.
     */
    public final void setDownloadUrl(final String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }
    
    public final int getType() {
        return this.type;
    }

    public final void markTypeThree() {
        this.type = 3;
    }
    
    /**
     * Joins prefix and id with no separator: prefix "books/" and id "77" give "books/77".
     */
    public final String getStoragePath() {
        return String.valueOf(this.pathPrefix) + this.internalId;
    }
    
    /**
     * Returns the list itself, so changes the caller makes alter this book.
     */
    public final List<String> getAuthors() {
        return this.authors;
    }
    
    public final String getTitle() {
        return this.title;
    }

    /**
     * Titles under 14 characters come back whole; a longer one, say 20 characters, is cut to its
     * first 12, and that cut is stored on first use and returned on later calls.
     */
    public final String getShortTitle() {
        String shortTitle;
        if (this.title.length() < 14) {
            shortTitle = this.title;
        }
        else if (this.shortTitle == null) {
            this.shortTitle = this.title.substring(0, 12);
            shortTitle = this.shortTitle;
        }
        else {
            shortTitle = this.shortTitle;
        }
        return shortTitle;
    }
    public final String getReviews() {
        return this.reviews;
    }
    public final String getDownloadUrl() {
        return this.detailsUrl;
    }
    /**
     * Uses the same column names fromCursor reads; publisher, pages and tiny_url are not put here,
     * and publication is put even though fromCursor does not read it.
     */
    public final ContentValues toContentValues() {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM yyyy");
        final ContentValues contentValues = new ContentValues();
        contentValues.put("internal_id", this.internalId);
        contentValues.put("ean", this.ean);
        contentValues.put("isbn", this.isbn);
        contentValues.put("title", this.title);
        contentValues.put("authors", CollectionJoiner.join(this.authors, ", "));
        contentValues.put("reviews", this.reviews);
        // When lastModified is unset the column is left out of the map instead of being written as
        // 0.
        if (this.lastModified != null) {
            contentValues.put("last_modified", this.lastModified.getTimeInMillis());
        }
        String value;
        // A full month name followed by a four-digit year in the default locale, or an empty
        // string when publication is unknown.
        if (this.publication == null) {
            value = "";
        }
        else {
            value = simpleDateFormat.format(this.publication);
        }
        contentValues.put("publication", value);
        contentValues.put("type", this.type);
        contentValues.put("details_url", this.detailsUrl);
        contentValues.put("current_reading_pages", this.currentReadingPages);
        contentValues.put("source_type", this.sourceType);
        contentValues.put("coding", this.coding);
        contentValues.put("book_status", this.bookStatus);
        contentValues.put("book_follow_status", this.followStatus);
        contentValues.put("book_cover_desc", this.coverDesc);
        contentValues.put("book_chapters", this.chapters);
        contentValues.put("book_fullflag", this.fullFlag);
        contentValues.put("book_last_modify", this.bookLastModify);
        contentValues.put("book_status_indicate", this.statusIndicator);
        return contentValues;
    }
    
    public final long getCurrentReadingPages() {
        return this.currentReadingPages;
    }
    
    public final float getBookStatus() {
        return this.bookStatus;
    }
    
    /**
     * Scales the fraction and returns its magnitude truncated toward zero: with a scale of 100,
     * -0.456 becomes -45 and is returned as 45.
     */
    public final int getProgressPercent() {
        final int progress = (int)(this.bookStatus * BookResources.progressScale);
        int percent;
        if (progress < 0) {
            percent = -progress;
        }
        else {
            percent = progress;
        }
        return percent;
    }
    
    public final int getFollowStatus() {
        return this.followStatus;
    }
    public final String getDescription() {
        return this.description;
    }
    /**
     * A fullFlag of 1 picks the first label; 0 or any other value picks the second.
     */
    public final String getFullFlagLabel() {
        String label;
        if (this.fullFlag == 1) {
            label = "\u5b8c\u672c";
        }
        else {
            label = "\u8fde\u8f7d";
        }
        return label;
    }
    
    @Override
    public String toString() {
        return "Book[ISBN=" + this.isbn + ", EAN=" + this.ean + ", IID=" + this.internalId + "]";
    }   
    public final String getSummary() {
        return this.summary;
    }
    
    public final String getRemark() {
        return this.remark;
    }
    
    public final String getCoverDesc() {
        return this.coverDesc;
    }
    /**
     * This order is the wire format read back by the private Parcel constructor; adding, removing
     * or moving a field here must be matched there at the same position, or every later read gets
     * the wrong value.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(this.isbn);
        parcel.writeString(this.ean);
        parcel.writeString(this.internalId);
        parcel.writeString(this.title);
        parcel.writeStringList(this.authors);
        parcel.writeInt(this.type);
        parcel.writeLong(this.currentReadingPages);
        parcel.writeInt(this.sourceType);
        parcel.writeString(this.coding);
        parcel.writeFloat(this.bookStatus);
        parcel.writeInt(this.followStatus);
        parcel.writeString(this.coverDesc);
        parcel.writeInt(this.chapters);
        parcel.writeInt(this.fullFlag);
        parcel.writeLong(this.bookLastModify);
        parcel.writeInt(this.statusIndicator);
    }

    /**
     * True when the per-book folder .renmelio/<bookContentDir>/<id> exists, the folder
     * hasChapterFile looks in.
     */
    public final boolean hasDirectory() {
        return AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + this.internalId).exists();
    }

    /**
     * Looks for a file named by the id inside that per-book folder, which is a different place
     * from the cache file loadCoverBitmap decodes.
     */
    public final boolean hasCoverFile() {
        return AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + this.internalId + File.separator + this.internalId).exists();
    }

    public final int getChapters() {
        return this.chapters;
    }
}
