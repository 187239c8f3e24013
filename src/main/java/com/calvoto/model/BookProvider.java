package com.calvoto.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The shelf database behind content://shelvesbooks/books, one "books" table holding shelf books
 * (type 1), favourites (type 2) and downloaded chapter records (type 3, id "00<id>00<n>").
 * Every change notifies Book.CONTENT_URI, so the shelf and favourite lists refresh.
 */
public final class BookProvider extends ContentProvider {
	public static final String AUTHORITY = "shelvesbooks";
	private static final String DATABASE_NAME = "shelvesbooks.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "books";

	/**
	 * The whole table. Query, update and delete use the caller's selection and arguments as given,
	 * and this is the only URI that insert and delete accept.
	 */
	private static final int BOOKS = 1;
	/** books/type/<n>: rows of that type. */
	private static final int BOOKS_TYPE = 2;
	/** books/shelves/<id>: the shelf book (type 1) for queries; every row of the id for updates. */
	private static final int BOOKS_SHELVES = 3;
	/** books/onlineread/<id>: a row of the id that is not a shelf book, e.g. a chapter record. */
	private static final int BOOKS_ONLINEREAD = 4;
	/** books/coverdesc/<id>: the shelf progress text of every row of the id. */
	private static final int BOOKS_COVERDESC = 5;
	/** books/chapters/<id>: the chapter number of every row of the id. */
	private static final int BOOKS_CHAPTERS = 6;
	/** books/shelves_unfinished/<n>: shelf books whose download is below 0.98 and whose indicator is not n. */
	private static final int BOOKS_UNFINISHED = 7;

	/**
	 * match returns NO_MATCH (-1) for any unregistered URI, and every switch below turns that into
	 * IllegalArgumentException.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI(AUTHORITY, "books", BOOKS);
		matcher.addURI(AUTHORITY, "books/type/#", BOOKS_TYPE);
		// "*" accepts any segment text, so chapter ids such as "00<id>00<n>" fit. The "#" routes
		// accept only digits, so type and indicator values must be numeric.
		matcher.addURI(AUTHORITY, "books/shelves/*", BOOKS_SHELVES);
		matcher.addURI(AUTHORITY, "books/onlineread/*", BOOKS_ONLINEREAD);
		matcher.addURI(AUTHORITY, "books/coverdesc/*", BOOKS_COVERDESC);
		matcher.addURI(AUTHORITY, "books/chapters/*", BOOKS_CHAPTERS);
		matcher.addURI(AUTHORITY, "books/shelves_unfinished/#", BOOKS_UNFINISHED);
	}

	private DatabaseHelper helper;

	/**
	 * Holds every column Book.fromCursor and BookStore.bookColumns name; publisher, pages and
	 * tiny_url are never written and keep their defaults.
	 */
	private static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "internal_id TEXT, "
					+ "ean TEXT, "
					+ "isbn TEXT, "
					+ "title TEXT, "
					+ "sort_title TEXT, "
					+ "authors TEXT NOT NULL DEFAULT '', "
					+ "publisher TEXT, "
					+ "reviews TEXT, "
					+ "last_modified INTEGER, "
					+ "publication TEXT, "
					+ "details_url TEXT, "
					+ "tiny_url TEXT, "
					+ "pages INTEGER NOT NULL DEFAULT 0, "
					+ "type INTEGER NOT NULL DEFAULT 0, "
					+ "current_reading_pages INTEGER NOT NULL DEFAULT 0, "
					+ "source_type INTEGER NOT NULL DEFAULT 0, "
					+ "coding TEXT, "
					+ "book_status REAL NOT NULL DEFAULT 0, "
					+ "book_follow_status INTEGER NOT NULL DEFAULT 0, "
					+ "book_cover_desc TEXT, "
					+ "book_chapters INTEGER NOT NULL DEFAULT 0, "
					+ "book_fullflag INTEGER NOT NULL DEFAULT 0, "
					+ "book_last_modify INTEGER NOT NULL DEFAULT 0, "
					+ "book_status_indicate INTEGER NOT NULL DEFAULT 0)");
			// Every id route filters on internal_id, so this index serves them all.
			db.execSQL("CREATE INDEX books_internal_id ON " + TABLE + " (internal_id)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version bump drops the table, which loses every shelf book, favourite and chapter
			// record.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
		case BOOKS:
		case BOOKS_TYPE:
		case BOOKS_UNFINISHED:
			return "vnd.android.cursor.dir/vnd.shelvesbooks.book";
		case BOOKS_SHELVES:
		case BOOKS_ONLINEREAD:
		case BOOKS_COVERDESC:
		case BOOKS_CHAPTERS:
			return "vnd.android.cursor.item/vnd.shelvesbooks.book";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String where;
		String[] whereArgs;
		// coverdesc and chapters are update-only routes, so a query on them falls to the default
		// and throws.
		switch (matcher.match(uri)) {
		case BOOKS:
			where = selection;
			whereArgs = selectionArgs;
			break;
		case BOOKS_TYPE:
			where = "type=?";
			whereArgs = new String[] { uri.getLastPathSegment() };
			break;
		case BOOKS_SHELVES:
			where = "internal_id=? AND type=?";
			whereArgs = new String[] { uri.getLastPathSegment(), "1" };
			break;
		case BOOKS_ONLINEREAD:
			where = "internal_id=? AND type!=?";
			whereArgs = new String[] { uri.getLastPathSegment(), "1" };
			break;
		case BOOKS_UNFINISHED:
			where = "type=? AND book_status<? AND book_status_indicate!=?";
			// book_status has REAL affinity, so SQLite compares the bound text "0.98" as a number.
			// A row at 0.975 matches, and one at 0.98 does not.
			whereArgs = new String[] { "1", "0.98", uri.getLastPathSegment() };
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(TABLE, projection, where, whereArgs, null, null, sortOrder);
		// Every route uses the same notification URI, so any insert, update or delete refreshes
		// every cursor this provider has handed out.
		cursor.setNotificationUri(getContext().getContentResolver(), Book.CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (matcher.match(uri) != BOOKS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Working on a copy keeps the added sort_title out of the caller's values.
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		// The shelf list reads sort_title; Book never writes it, so it follows the title.
		if (!values.containsKey("sort_title")) {
			values.put("sort_title", values.getAsString("title"));
		}
		long rowId = helper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure. The caller then gets null and no change is
		// notified.
		if (rowId < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(Book.CONTENT_URI, null);
		return ContentUris.withAppendedId(Book.CONTENT_URI, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (matcher.match(uri) != BOOKS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
		// When nothing was deleted, no notification goes out, so observers do not requery.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(Book.CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String where;
		String[] whereArgs;
		switch (matcher.match(uri)) {
		case BOOKS:
			where = selection;
			whereArgs = selectionArgs;
			break;
		case BOOKS_SHELVES:
		case BOOKS_COVERDESC:
		case BOOKS_CHAPTERS:
			// Reading progress is also saved under chapter record ids, so any type matches.
			where = "internal_id=?";
			whereArgs = new String[] { uri.getLastPathSegment() };
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = helper.getWritableDatabase().update(TABLE, values, where, whereArgs);
		if (count > 0) {
			getContext().getContentResolver().notifyChange(Book.CONTENT_URI, null);
		}
		return count;
	}
}
