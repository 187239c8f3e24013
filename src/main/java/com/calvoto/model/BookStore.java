/*
 * Static helpers that read and write book rows through the shelvesbooks content provider and
 * remove matching files under the .renmelio content directory. Inserts build a row from
 * Book.toContentValues on Book.CONTENT_URI. Updates write one or two columns through a path URI
 * that ends in the internal id, and most of them then notify Book.CONTENT_URI. Getters look for
 * the shelf row first and the online-read row second. Deletes remove rows by selection and then
 * remove files. The selection strings and argument arrays are static and shared by every call.
 */
package com.calvoto.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import renmelio.calvoto.ui.activity.OpenLocalFileActivity;

public final class BookStore {
	/**
	 * The constructor is private and every member is static, so the class is only called, never
	 * instantiated.
	 */
	private BookStore() {
	}

	/**
	 * Selection for a single internal id. deleteByInternalId and deleteBookAndFiles pair it with
	 * singleArgs, and it is also the first term of internalIdOrCodeWhere.
	 */
	private static String internalIdWhere = "internal_id" + "=?";

	private static String internalIdAndTypeWhere = "internal_id" + "=?" + " AND  " + "type" + "=?";

	/**
	 * SQLite reads == as equality, so this matches rows with the given source type and the given
	 * type.
	 */
	private static String sourceTypeEqWhere = "source_type" + "==?" + " AND  " + "type" + "=?";

	/**
	 * Matches rows whose source type differs from the first argument and whose type equals the
	 * second.
	 */
	private static String sourceTypeNotEqWhere = "source_type" + "!=?" + " AND  " + "type" + "=?";

	// Built from an empty builder, so this selection is empty
	private static String typeWhere = "";

	/**
	 * Same text as internalIdAndTypeWhere; hasBookOfType uses this one.
	 */
	private static String internalIdTypeWhere = "internal_id" + "=?" + " AND  " + "type" + "=?";

	/**
	 * Expands to internal_id=? OR ean=? OR isbn=?, so one bound value can match any of the three
	 * columns.
	 */
	private static String internalIdOrCodeWhere = internalIdWhere + " OR ean=? OR isbn=?";

	private static final String[] idColumns = new String[] { "_id", "internal_id" };

	/**
	 * Only _id is fetched, because the existence checks just count rows.
	 */
	private static final String[] idProjection = new String[] { "_id" };

	/**
	 * Projection passed to every query here that builds a Book through Book.fromCursor.
	 */
	public static String[] bookColumns = new String[] { "_id", "internal_id", "last_modified", "details_url", "tiny_url",
			"ean", "isbn", "publisher", "type", "title", "sort_title", "pages", "authors", "reviews", "coding", "source_type",
			"current_reading_pages", "book_status", "book_follow_status", "book_cover_desc", "book_chapters",
			"book_fullflag", "book_last_modify", "book_status_indicate" };

	/**
	 * One static array shared by all callers. deleteByInternalId and deleteBookAndFiles write
	 * index 0 just before handing it over as selection arguments.
	 */
	private static String[] singleArgs = new String[1];

	private static String[] multiArgs = new String[3];

	/** 增加本地书籍 */
	public static Book addLocalBook(ContentResolver contentResolver, Book bookInfo) {
		// Stamps the fields that mark a local shelf book before the insert.
		bookInfo.type = 1;
		bookInfo.sourceType = Book.SOURCE_TYPE_LOCAL;
		bookInfo.followStatus = 4;
		bookInfo.title = OpenLocalFileActivity.stripExtension(bookInfo.title);
		bookInfo.bookLastModify = System.currentTimeMillis();
		// A local book is complete at once (indicator 4), so the shelf opens it instead of
		// treating it as a running download.
		bookInfo.statusIndicator = 4;

		if (bookInfo != null) {
			// If the provider returns a null Uri, the insert failed and the method returns null
			// instead of the book.
			Uri newUri = contentResolver.insert(Book.CONTENT_URI, bookInfo.toContentValues());
			if (newUri == null) {
				bookInfo = null;
			}
		}
		return bookInfo;
	}

	/**
	 * Deletes every type 1 row whose source type is local. Returns true when at least one row was
	 * removed.
	 */
	public static boolean removeSourceOneBooks(ContentResolver cr) {
		return cr.delete(Book.CONTENT_URI, sourceTypeEqWhere, new String[] { String.valueOf(Book.SOURCE_TYPE_LOCAL),
				String.valueOf(1) }) > 0 ? true : false;
	}

	/**
	 * Deletes every row of this type, e.g. type 2 for all favourites; files are left in place.
	 */
	public static boolean deleteBooksOfType(ContentResolver cr, int type) {
		return cr.delete(Book.CONTENT_URI, "type=?", new String[] { String.valueOf(type) }) > 0;
	}

	/**
	 * Deletes the rows of the given type whose source type is not local. Returns true if any were
	 * removed.
	 */
	public static boolean removeSourceNotEqualBooks(ContentResolver cr, int type) {
		return cr.delete(Book.CONTENT_URI, sourceTypeNotEqWhere, new String[] { String.valueOf(Book.SOURCE_TYPE_LOCAL),
				String.valueOf(type) }) > 0 ? true : false;
	}

	/**
	 * Path is .renmelio/<content dir>/<isbn>/<isbn>, resolved by AppUtils.
	 */
	public static boolean localBookFileExists(String isbn) {
		String targetFile = ".renmelio" + File.separator + BookResources.bookContentDir + File.separator + isbn + File.separator
				+ isbn;
		File f = AppUtils.resolveFile(targetFile);
		return f.exists();
	}

	/**
	 * For isbn 123 and source type 2, the checked path is .renmelio/<content dir>/123/00123002.
	 */
	public static boolean localBookPackExists(String isbn, int sourceType) {
		String targetFile = ".renmelio" + File.separator + BookResources.bookContentDir + File.separator + isbn + File.separator
				+ "00" + isbn + "00" + sourceType;
		File f = AppUtils.resolveFile(targetFile);
		return f.exists();
	}

	/** 增加下载图书 */
	public static Book addDownloadedBook(ContentResolver contentResolver, Book bookInfo) {
		// Like addLocalBook, except type is 3, follow status is 6, the indicator is 1 and the
		// caller's source type is kept; the recursive delete matches on type 3.
		bookInfo.type = 3;

		bookInfo.followStatus = 6;

		bookInfo.title = OpenLocalFileActivity.stripExtension(bookInfo.title);
		bookInfo.bookLastModify = System.currentTimeMillis();
		bookInfo.statusIndicator = 1;

		if (bookInfo != null) {
			// Same insert result as addLocalBook: null when the provider returns no Uri.
			Uri newUri = contentResolver.insert(Book.CONTENT_URI, bookInfo.toContentValues());
			if (newUri == null) {
				bookInfo = null;
			}
		}
		return bookInfo;
	}

	/**
	 * Counts rows with this internal id and type, fetching only _id. One or more matches gives
	 * true.
	 */
	public static boolean hasBookOfType(ContentResolver contentResolver, String internalId, int type) {
		Cursor bookCursor = null;
		try {
			multiArgs[0] = internalId;
			multiArgs[2] = multiArgs[1] = String.valueOf(type);

			bookCursor = contentResolver.query(Book.CONTENT_URI, BookStore.idProjection, BookStore.internalIdTypeWhere,
					new String[] { internalId, type + "" }, null);
			return bookCursor.getCount() > 0;
		} finally {
			if (bookCursor != null) {
				bookCursor.close();
			}
		}
	}

	/**
	 * True when any row holds this value as its internal id, EAN or ISBN, since all three
	 * arguments get the same string.
	 */
	public static boolean hasBook(ContentResolver contentResolver, String bookCodeOrId) {
		Cursor bookCursor = null;
		try {
			multiArgs[2] = multiArgs[1] = multiArgs[0] = bookCodeOrId;
			bookCursor = contentResolver
					.query(Book.CONTENT_URI, BookStore.idProjection, BookStore.internalIdOrCodeWhere,
							new String[] { bookCodeOrId, bookCodeOrId, bookCodeOrId }, null);
			return bookCursor.getCount() > 0;
		} finally {
			if (bookCursor != null) {
				bookCursor.close();
			}
		}
	}

	/**
	 * Loads every row from the type/1 path into memory, then returns the first one whose book id
	 * matches internalId by reference or by equals. Returns null when none match.
	 */
	public static Book findOnShelfBookById(ContentResolver contentResolver, String internalId) {
		Cursor bookCursor = null;
		List<Book> books = new ArrayList<Book>();
		try {
			bookCursor = contentResolver.query(
					Uri.parse("content://shelvesbooks/books/type/1"),
					BookStore.bookColumns, null, null, null);
			if (bookCursor.getCount() > 0) {
				if (bookCursor.moveToFirst()) {
					books.add(Book.fromCursor(bookCursor));
				}
				// After moveToFirst, the loop steps forward until the last row, so each row is
				// read once. The getCount check keeps an empty cursor out of this loop.
				while (!bookCursor.isLast()) {
					bookCursor.moveToNext();
					books.add(Book.fromCursor(bookCursor));
				}
			}
		} finally {
			if (bookCursor != null) {
				bookCursor.close();
			}
		}

		Book result = null;
		for (Book book : books) {
			if (book.getBookId() == internalId || book.getBookId().equals(internalId)) {
				result = book;
				break;
			}
		}

		return result;
	}

	/** 增加在线图书 */
	public static Book createOnlineBook(ContentResolver contentResolver, String internalId, int type) {
		Book bookInfo = BookRepository.instance.getBook(internalId);
		// A book the mall has not loaded is not in the repository; null is returned for it.
		if (bookInfo != null) {
			bookInfo.type = type;
			bookInfo.sourceType = Book.SOURCE_TYPE_ONLINE;
			bookInfo.bookLastModify = System.currentTimeMillis();

			// The row is inserted with the given type and online source type. A null Uri turns the
			// result into null.
			Uri newUri = contentResolver.insert(Book.CONTENT_URI, bookInfo.toContentValues());
			if (newUri == null) {
				bookInfo = null;
			}
		}
		return bookInfo;
	}

	/**
	 * Writes through the coverdesc/<id> path, then notifies Book.CONTENT_URI so observers of the
	 * whole table reload. Returns false when no row changed.
	 */
	public static boolean updateCoverDesc(ContentResolver contentResolver, String bookInternalId, String coverDesc) {
		ContentValues cv = new ContentValues();
		cv.put("book_cover_desc", coverDesc);
		int count = contentResolver.update(Uri.parse("content://shelvesbooks/books/coverdesc/"
				+ bookInternalId), cv, null, null);
		if (count > 0) {
			contentResolver.notifyChange(Book.CONTENT_URI, null);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Stores the chapter count and stamps book_last_modify through the shelves/<id> path,
	 * notifying only when a row changed.
	 */
	public static boolean updateChapterCount(ContentResolver contentResolver, String bookInternalId, int count) {
		ContentValues cv = new ContentValues();
		cv.put("book_chapters", count);
		cv.put("book_last_modify", System.currentTimeMillis());
		int result = contentResolver.update(Uri.parse("content://shelvesbooks/books/shelves/"
				+ bookInternalId), cv, null, null);
		if (result > 0) {
			contentResolver.notifyChange(Book.CONTENT_URI, null);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Changes no other column; only the provider's own change notification is sent.
	 */
	public static boolean touchLastModify(ContentResolver contentResolver, String bookInternalId) {
		ContentValues cv = new ContentValues();
		cv.put("book_last_modify", System.currentTimeMillis());
		int result = contentResolver.update(Uri.parse("content://shelvesbooks/books/shelves/"
				+ bookInternalId), cv, null, null);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same shelves/<id> path as touchLastModify and also stores current_reading_pages.
	 * Like touchLastModify, it makes no explicit notifyChange call.
	 */
	public static boolean updateCurrentReadingPages(ContentResolver contentResolver, String bookInternalId, long pages) {
		ContentValues cv = new ContentValues();
		cv.put("current_reading_pages", pages);
		cv.put("book_last_modify", System.currentTimeMillis());
		int result = contentResolver.update(Uri.parse("content://shelvesbooks/books/shelves/"
				+ bookInternalId), cv, null, null);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the current reading pages of the shelf row for this id, or of the online-read row if
	 * the shelf has none. Returns -10 when neither row exists.
	 */
	public static long getLastModified(ContentResolver cr, String bookId) {
		Book book = queryShelfBook(cr, bookId);
		if (book == null) {
			book = queryOnlineBook(cr, bookId);
		}
		if (book == null) {
			return -10L;
		}
		return book.getCurrentReadingPages();
	}

	/**
	 * Sets book_follow_status to 0 on the shelf row and notifies when a row changed.
	 */
	public static boolean clearFollowStatus(ContentResolver contentResolver, String bookInternalId) {
		boolean hasUpdate = false;
		ContentValues cv = new ContentValues();
		cv.put("book_follow_status", 0);
		int result = contentResolver.update(Uri.parse("content://shelvesbooks/books/shelves/"
				+ bookInternalId), cv, null, null);
		if (result > 0) {
			contentResolver.notifyChange(Book.CONTENT_URI, null);
			hasUpdate = true;
		}

		return hasUpdate;
	}

	/**
	 * Deletes every row with this internal id whatever its type. The deleted count is not
	 * returned.
	 */
	public static void deleteByInternalId(ContentResolver contentResolver, String bookInternalId) {
		singleArgs[0] = bookInternalId;
		contentResolver.delete(Book.CONTENT_URI, BookStore.internalIdWhere, singleArgs);
	}

	/**
	 * Files are touched only when rows were deleted. For id 42 it handles <base>/42, <base>/ks_42
	 * and <base>/42.ks. The result is true exactly when rows went; file deletion results are
	 * ignored.
	 */
	public static boolean deleteBookAndFiles(ContentResolver contentResolver, String bookId) {
		boolean result = false;
		singleArgs[0] = bookId;
		int count = contentResolver.delete(Book.CONTENT_URI, BookStore.internalIdWhere, singleArgs);
		if (count > 0) {
			String baseDir = ".renmelio" + File.separator + BookResources.bookContentDir;
			File baseFile = AppUtils.getOrCreateDir(baseDir);
			File bookBaseFile = AppUtils.getOrCreateDir(baseDir + File.separator + bookId);
			File bookFile = new File(baseFile, bookId);
			// bookBaseFile and bookFile name the same path <base>/<id>: a directory is emptied
			// recursively, and a plain file is deleted on the next check.
			if (bookBaseFile.exists() && bookBaseFile.isDirectory())
				deleteLocalFilesRecursively(contentResolver, bookBaseFile);
			if (bookFile.exists())
				bookFile.delete();
			File chapterIndexFile = new File(baseFile, "ks_" + bookId);
			if (chapterIndexFile.exists())
				chapterIndexFile.delete();

			File packageFile = new File(baseFile, bookId + ".ks");
			if (packageFile.exists())
				packageFile.delete();
		}
		return count > 0 ? true : result;
	}

	/**
	 * Deletes only the type 2 rows for this id. If any went, it removes the bare, ks_ and .ks
	 * files, but never a directory.
	 */
	public static boolean deleteOnlineBookAndFiles(ContentResolver cr, String bookId) {
		singleArgs[0] = bookId;
		int count = cr.delete(Book.CONTENT_URI, BookStore.internalIdAndTypeWhere, new String[] { "" + bookId,
				String.valueOf(2) });
		if (count > 0) {
			String baseDir = ".renmelio" + File.separator + BookResources.bookContentDir;
			File baseFile = AppUtils.getOrCreateDir(baseDir);
			File bookFile = new File(baseFile, bookId);
			if (bookFile.exists())
				bookFile.delete();
			File chapterIndexFile = new File(baseFile, "ks_" + bookId);
			if (chapterIndexFile.exists())
				chapterIndexFile.delete();

			File packageFile = new File(baseFile, bookId + ".ks");
			if (packageFile.exists())
				packageFile.delete();
		}
		return count > 0 ? true : false;
	}

	/**
	 * Empties and removes a directory depth-first, returning false at the first subdirectory that
	 * fails. Any exception also gives false, including the one raised when listFiles returns null.
	 */
	private static boolean deleteLocalFilesRecursively(ContentResolver contentResolver, File file) {

		boolean result = false;
		try {
			if (file.exists()) {

				File files[] = file.listFiles();

				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						boolean deleted = deleteLocalFilesRecursively(contentResolver, files[i]);
						if (!deleted) {
							return result;
						}
					} else {
						// A file without extension that is not a catalog file may be a downloaded book's record
						if (files[i].getName().indexOf(".") == -1
								&& !files[i].getName().startsWith("ks_")

								&& BookStore.hasBookOfType(contentResolver, files[i].getName(), 3)) {
							BookStore.deleteByInternalId(contentResolver, files[i].getName());
						}
						// Every plain file is deleted whether or not a row matched, and the delete
						// result is not checked.
						files[i].delete();

					}
				}

				// The directory itself is removed last. The method reports true without checking
				// that delete.
				file.delete();
				result = true;
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * The same depth-first walk as deleteLocalFilesRecursively, without any provider calls.
	 */
	public static boolean deleteDirectory(File file) {

		boolean result = false;
		try {
			if (file.exists()) {

				File files[] = file.listFiles();

				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						boolean deleted = deleteDirectory(files[i]);
						if (!deleted) {
							return result;
						}
					} else {
						files[i].delete();
					}
				}
				file.delete();
				result = true;
			}
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}

	/**
	 * Reads the row at the shelves/<id> path and keeps only the first one. Returns null when the
	 * cursor is empty.
	 */
	public static Book queryShelfBook(ContentResolver contentResolver, String internalId) {
		Cursor bookCursor = null;
		Book book = null;
		try {
			singleArgs[0] = "'" + internalId + "'";

			bookCursor = contentResolver.query(Uri.parse("content://shelvesbooks/books/shelves/"
					+ internalId), bookColumns, null, null, null);

			if (bookCursor.getCount() > 0) {
				if (bookCursor.moveToFirst()) {
					book = Book.fromCursor(bookCursor);
				}
			}
		} finally {
			if (bookCursor != null) {
				bookCursor.close();
			}
		}
		return book;
	}

	/**
	 * Same as queryShelfBook, but through the onlineread/<id> path.
	 */
	public static Book queryOnlineBook(ContentResolver contentResolver, String internalId) {
		Cursor bookCursor = null;
		Book book = null;
		try {
			singleArgs[0] = "'" + internalId + "'";

			bookCursor = contentResolver.query(Uri.parse("content://shelvesbooks/books/onlineread/"
					+ internalId), bookColumns, null, null, null);

			if (bookCursor.getCount() > 0) {
				if (bookCursor.moveToFirst()) {
					book = Book.fromCursor(bookCursor);
				}
			}
		} finally {
			if (bookCursor != null) {
				bookCursor.close();
			}
		}
		return book;
	}

	/**
	 * Like updateChapterCount, but through the chapters/<id> path.
	 */
	public static boolean updateChapterCountViaChapters(ContentResolver contentResolver, String bookInternalId, int count) {
		ContentValues cv = new ContentValues();
		cv.put("book_chapters", count);
		cv.put("book_last_modify", System.currentTimeMillis());
		int result = contentResolver.update(Uri.parse("content://shelvesbooks/books/chapters/"
				+ bookInternalId), cv, null, null);
		if (result > 0) {
			contentResolver.notifyChange(Book.CONTENT_URI, null);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes the fixed value 2 to book_status_indicate and notifies on success;
	 * updateStatusIndicator takes any value.
	 */
	public static boolean setStatusIndicatorTwo(ContentResolver cr, String bookInternalId) {
		ContentValues cv = new ContentValues();
		cv.put("book_status_indicate", 2);
		int result = cr.update(Uri.parse("content://shelvesbooks/books/shelves/" + bookInternalId), cv,
				null, null);
		if (result > 0) {
			cr.notifyChange(Book.CONTENT_URI, null);
			return true;
		} else {
			return false;

		}
	}

	/**
	 * Stores the given source type on the shelf row and notifies when a row changed.
	 */
	public static boolean updateSourceType(ContentResolver cr, String bookInternalId, int sourceType) {
		ContentValues cv = new ContentValues();
		cv.put("source_type", sourceType);
		int result = cr.update(Uri.parse("content://shelvesbooks/books/shelves/" + bookInternalId), cv,
				null, null);
		if (result > 0) {
			cr.notifyChange(Book.CONTENT_URI, null);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reports false when no shelf row has that id.
	 */
	public static boolean updateStatusIndicator(ContentResolver cr, String bookInternalId, int status) {
		boolean hasUpdated = false;
		ContentValues cv = new ContentValues();
		cv.put("book_status_indicate", status);
		// Only status 4, the value addLocalBook gives a complete book, also stamps
		// book_last_modify. Status 1, for example, changes the indicator alone.
		if (status == 4)
			cv.put("book_last_modify", System.currentTimeMillis());
		int result = cr.update(Uri.parse("content://shelvesbooks/books/shelves/" + bookInternalId), cv,
				null, null);
		if (result > 0) {
			cr.notifyChange(Book.CONTENT_URI, null);
			hasUpdated = true;
		}
		return hasUpdated;
	}

	/**
	 * Returns the title from the shelf row, else from the online-read row, else an empty string.
	 */
	public static String getBookName(ContentResolver cr, String bookInternalId) {
		Book book = queryShelfBook(cr, bookInternalId);
		if (book == null) {
			book = queryOnlineBook(cr, bookInternalId);
		}
		if (book == null) {
			return "";
		}
		return book.getTitle();
	}

	public static int getBookFlag(ContentResolver cr, String bookInternalId) {
		Book book = queryShelfBook(cr, bookInternalId);
		if (book == null) {
			book = queryOnlineBook(cr, bookInternalId);
		}
		// 0 when the book is in neither table, as the sibling getters give a default.
		if (book == null) {
			return 0;
		}
		return book.getChapters();
	}

	/**
	 * Uses the same shelf-then-online lookup and returns -1 when neither row exists.
	 */
	public static int getBookSourceType(ContentResolver cr, String bookInternalId) {
		Book book = queryShelfBook(cr, bookInternalId);
		if (book == null) {
			book = queryOnlineBook(cr, bookInternalId);
		}
		if (book == null) {
			return -1;
		}
		return book.getSourceType();
	}

	/**
	 * Stores the float progress in book_status with a fresh book_last_modify, notifying when a row
	 * changed.
	 */
	public static boolean updateBookStatus(ContentResolver contentResolver, String bookInternalId, float status) {

		boolean hasUpdated = false;

		ContentValues cv = new ContentValues();

		cv.put("book_status", status);
		cv.put("book_last_modify", System.currentTimeMillis());

		int result = contentResolver.update(Uri.parse("content://shelvesbooks/books/shelves/"
				+ bookInternalId), cv, null, null);
		if (result > 0) {
			contentResolver.notifyChange(Book.CONTENT_URI, null);
			hasUpdated = true;
		}

		return hasUpdated;
	}

	/**
	 * Returns the type 1 shelf books whose full flag is not 1, as a raw list, logging each row
	 * checked and both totals.
	 */
	public static List getBooksNeedingCheck(ContentResolver contentResolver) {
		List list = new ArrayList();
		Cursor bookCursor = null;
		try {
			bookCursor = contentResolver.query(Uri.parse("content://shelvesbooks/books/type/"
					+ 1), BookStore.bookColumns, null, null, null);
			Book book;

			Log.i("updateinfo", "there are ---->" + bookCursor.getCount() + "  books on shelve");
			if (bookCursor.getCount() > 0) {
				if (bookCursor.moveToFirst()) {
					book = Book.fromCursor(bookCursor);
					Log.i("updateinfo", "book ---->" + book.getBookId() + "  isFull  FULLFLAG_YES = 1 ===<<"
							+ book.getFullFlag());
					if (1 != book.getFullFlag()) {
						list.add(book);
					}
				}
				// After the first row, moveToNext covers the rest and returns false past the last
				// row.
				while (bookCursor.moveToNext()) {
					book = Book.fromCursor(bookCursor);
					Log.i("updateinfo", "book ---->" + book.getBookId() + "  isFull  FULLFLAG_YES = 1 ===<<"
							+ book.getFullFlag());
					if (1 != book.getFullFlag()) {
						list.add(book);
					}
				}

			}
		} finally {
			if (bookCursor != null) {
				bookCursor.close();
			}
		}

		Log.i("updateinfo", "there are ---->" + list.size() + "  books  need check   on shelve");
		return list;
	}

	/**
	 * Returns all rows from the shelves_unfinished/4 path in cursor order, or an empty list when
	 * there are none.
	 */
	public static List getUnfinishedShelfBooks(ContentResolver contentResolver) {
		List list = new ArrayList();
		Cursor bookCursor = null;
		try {
			singleArgs[0] = "'0.98'";

			bookCursor = contentResolver.query(
					Uri.parse("content://shelvesbooks/books/shelves_unfinished/4"), BookStore.bookColumns, null, null, null);
			Book book;
			if (bookCursor.getCount() > 0) {
				if (bookCursor.moveToFirst()) {
					book = Book.fromCursor(bookCursor);
					list.add(book);
				}
				while (!bookCursor.isLast()) {
					bookCursor.moveToNext();
					book = Book.fromCursor(bookCursor);
					list.add(book);
				}
			}
		} finally {
			if (bookCursor != null) {
				bookCursor.close();
			}
		}
		return list;
	}
}
