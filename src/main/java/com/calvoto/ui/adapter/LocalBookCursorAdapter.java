/*
 * Lists books stored on the device for one type, read through a managed cursor on the book content
 * URI, newest modification first. The constructor's query supplies the first cursor. After that,
 * runQuery builds new cursors for the adapter's filter, and changeCursor releases each old one
 * from the activity before swapping. displayMode picks the row layout: mode 2 gives a shelf cover
 * and modes 1 and 3 give a list row with a view holder, and bindView expects the layout newView
 * made for the same mode.
 */
package com.calvoto.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.ui.widget.BookCoverView;
import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

public final class LocalBookCursorAdapter extends CursorAdapter implements FilterQueryProvider {

    /**
     * Selects rows whose type column equals the single bound argument.
     */
    private static String typeSelection = new StringBuilder().append("type").append("=?").toString();
    private final String filterSelection;
    /**
     * Looked up once in the constructor; getColumnIndexOrThrow makes construction fail if any of
     * these columns is missing.
     */
    private final int titleColumn, sortTitleColumn, internalIdColumn;
    /**
     * Starts at -1, and newView inflates a view only for modes 1, 2 and 3, so one of those must be
     * set before rows are made.
     */
    private int displayMode = -1;
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Reused for every filter query: the first slot holds the adapter's type, the other two the
     * same pattern, one for the title and one for the authors placeholder.
     */
    private final String[] filterArgs = new String[3];

    public LocalBookCursorAdapter(Activity context, int type) {
        // managedQuery ties the cursor to the activity's lifecycle, and the true flag makes the
        // adapter requery when the content changes.
        super(context, context.managedQuery(Book.CONTENT_URI,BookStore.bookColumns, typeSelection, new String[] { "" + type },"book_last_modify DESC"), true);
        Cursor cursor = getCursor();
        // Change notices on the book URI reach this cursor and, through auto-requery, the list.
        cursor.setNotificationUri(context.getContentResolver(), Book.CONTENT_URI);
        activity = context;
        inflater = LayoutInflater.from(context);
        titleColumn = cursor.getColumnIndexOrThrow("title");
        sortTitleColumn = cursor.getColumnIndexOrThrow("sort_title");
        internalIdColumn = cursor.getColumnIndexOrThrow("internal_id");
        // Produces "type=? AND (title LIKE ? OR authors LIKE ?)", which matches the three slots of
        // filterArgs.
        filterSelection = new StringBuilder().append(typeSelection).append(" AND (").append("title").append(" LIKE ? OR ").append("authors").append(" LIKE ?)").toString();
        // The type slot is filled once here, and runQuery rewrites only the other two.
        filterArgs[0] = "" + type;
        setFilterQueryProvider(this);
    }

    @Override
    public final Book getItem(int position) {
        // super.getItem returns the cursor moved to that position, and it is then converted into a
        // Book.
        Cursor c = (Cursor) super.getItem(position);
        Book book = Book.fromCursor(c);
        return book;
    }

    public final void setDisplayMode(int mode) {
        displayMode = mode;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.CursorAdapter#bindView(android.view.View,
     * android.content.Context, android.database.Cursor)
     */
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        Book book = Book.fromCursor(cursor);
        AppUtils.logObject("bindView::"+book.getBookId()+":::"+book.getStoragePath());
        // Only the first author is shown, so each book is expected to have at least one.
        final String authors = (String) book.getAuthors().get(0);
        final String title = book.getTitle();
        final String bookDesc = book.getDescription();
        // Mode 2 draws only a highlighted cover; modes 1 and 3 fill the holder made in newView and
        // use an unhighlighted cover.
        if (displayMode == 2) {
            BookCoverView ghost = (BookCoverView) view.findViewById(R.id.book_cover);
            ghost.setBookHighlighted(book,true);
        } else if (displayMode == 1 || displayMode == 3) {
            BookViewHolder holder = (BookViewHolder) view.getTag();
            holder.authorView.setText(authors);
            holder.titleView.setText(title);
            // The description gets a black label prefix and is parsed as HTML, though newView hid
            // this view.
            holder.descView.setText(Html.fromHtml("<font color='black'>简介：</font>"+bookDesc));
            holder.coverView.setBookHighlighted(book, false);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.CursorAdapter#changeCursor(android.database.Cursor)
     */
    @Override
    public final void changeCursor(Cursor cursor) {
        Cursor previous = getCursor();
        if (previous != null) {
            // The old cursor is released from the activity's management before the base swaps in
            // the new cursor and closes the old one.
            activity.stopManagingCursor(previous);
        }
        super.changeCursor(cursor);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.CursorAdapter#newView(android.content.Context,
     * android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View result = null;
        if (displayMode == 2) {
            result = inflater.inflate(R.layout.shelf_book, parent, false);
        } else if (displayMode == 1 || displayMode == 3) {
            result = inflater.inflate(R.layout.item_book, parent, false);
            BookViewHolder holder = new BookViewHolder();
            holder.authorView = (TextView) result.findViewById(R.id.book_author);
            holder.titleView = (TextView) result.findViewById(R.id.book_title);
            holder.descView = (TextView) result.findViewById(R.id.book_desc);
            holder.descView.setVisibility(View.GONE);
            holder.coverView = (BookCoverView) result.findViewById(R.id.book_cover);
            result.setTag(holder);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.widget.FilterQueryProvider#runQuery(java.lang.CharSequence)
     */
    @Override
    public final Cursor runQuery(CharSequence constraint) {
        // An empty or null constraint returns all books of the adapter's type.
        if (constraint == null || constraint.length() == 0) {
            // Passes the stored type as the only argument, the same query the constructor runs.
            return activity.managedQuery(Book.CONTENT_URI, BookStore.bookColumns, typeSelection, new String[] { filterArgs[0] },"book_last_modify DESC");
        } else {
            StringBuilder buffer = new StringBuilder();
            buffer.append('%');
            buffer.append(constraint);
            buffer.append('%');
            // For the constraint "tol" this gives "%tol%", so a match can fall anywhere in the
            // title or authors.
            String filter = buffer.toString();
            // Both LIKE slots get the same pattern, and the shared array is overwritten on each
            // query.
            filterArgs[2] = filter;
            filterArgs[1] = filter;
            // match the constraint against title or authors, among books of the adapter's type
            return activity.managedQuery(Book.CONTENT_URI, BookStore.bookColumns, filterSelection, filterArgs,"book_last_modify DESC");
        }
    }
}
