/*
 * Base list adapter for remote book lists. Subclasses supply the repository key, the ID list and a
 * request; the base turns those IDs into rows and tracks a load status. Each row looks up its book
 * in the shared repository by the ID at its position, so the count and the rows follow whatever
 * list getBooks returns. The status moves to LOADING in load, is later set through setStatus, and
 * getDisplayStatus adjusts it for short lists.
 */
package com.calvoto.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvoto.model.Book;
import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.model.ListPosition;
import com.calvoto.net.BaseRequest;
import com.calvoto.ui.widget.BookCoverView;
import com.calvoto.util.CollectionJoiner;

import java.util.ArrayList;
import java.util.List;

import renmelio.calvoto.R;

public class BaseBookAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Starts as MORE until a subclass or callback sets another status.
     */
    private LoadState status = LoadState.MORE;

    public BaseBookAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Wraps every occurrence of the keyword in an orange font tag for Html.fromHtml, and returns
     * text without the keyword unchanged. For example, "Java Basics" with keyword "Java" becomes
     * "<font color='#FFA500'>Java</font> Basics". Both arguments must be non-null.
     */
    private static String highlightKeyword(String source, String keyword) {
        if (source.indexOf(keyword) >= 0) {
            source = source.replace(keyword, "<font color='#FFA500'>" +keyword +"</font>");
        }

        return source;
    }

    /**
     * Subclasses override this with their own request; the base load never calls it.
     */
    public BaseRequest createLoader() {
        return null;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Book getItem(int pos) {
        // The ID at the position is cast to String and resolved through the repository, so
        // getBooks must hold String IDs.
        return BookRepository.instance.getBook((String) getBooks().get(pos));
    }

    /**
     * Saves a start and end page under getCacheKey, so this throws unless the subclass overrides
     * that key.
     */
    public final void putPageInfo(int startPage, int endPage){
        BookRepository.instance.listPositions.put(getCacheKey(), new ListPosition(startPage, endPage));
    }
    
    public final void setStatus(LoadState state) {
        status = state;
    }

    /**
     * Each subclass must override this, because putPageInfo relies on it and the base version
     * throws.
     */
    public String getCacheKey() {
        throw new IllegalArgumentException();
    }
    
    /**
     * Only marks the list as loading and redraws it; subclasses call this first and then start
     * their request.
     */
    public void load(){
        status = LoadState.LOADING;
        notifyDataSetChanged();
    }
    
    /**
     * Returns a fresh empty list, so a plain base adapter has no rows.
     */
    public List getBooks() {
        return new ArrayList();
    }

    public final LoadState getDisplayStatus() {
        // A MORE status with fewer than 20 rows is reported as NO_MORE: 12 rows with MORE gives
        // NO_MORE, while 25 rows keeps MORE. Other statuses pass through unchanged.
        return (LoadState.MORE == status && getCount() < 20) ? LoadState.NO_MORE : status;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return getBooks().size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        // The holder is built only when a row is inflated; a recycled row already carries its
        // holder as its tag.
        View view = recycledView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_book_collection, null);
            BookViewHolder holder = new BookViewHolder();
            holder.authorView = (TextView) view.findViewById(R.id.book_author);
            holder.titleView = (TextView) view.findViewById(R.id.book_title);
            holder.descView = (TextView) view.findViewById(R.id.book_desc);
            holder.coverView = (BookCoverView) view.findViewById(R.id.book_cover);
            holder.tagsView = (TextView) view.findViewById(R.id.book_tags);
            holder.downloadCountView = (TextView) view.findViewById(R.id.book_download_cnt);
            view.setTag(holder);
        }
        Book book = getItem(position);
        if(book.getBookId().equals("15619")){
            //need transferred
            book.setInternalId("015619");
        }
        
        BookViewHolder holder = (BookViewHolder) view.getTag();
        holder.authorView.setText(CollectionJoiner.join(book.getAuthors(),", "));
        // Search results highlight the query keyword in the title and parse it as HTML; other
        // lists set the title as plain text.
        if (this instanceof SearchResultAdapter) {
            String keyword = ((SearchResultAdapter) this).query.keyword;
            String text = highlightKeyword(book.getTitle(), keyword);
            holder.titleView.setText(Html.fromHtml(text));
        }else{
            holder.titleView.setText(book.getTitle());
        }
        // The description is placed into a resource format string and parsed as HTML below.
        String desc =  this.inflater.getContext().getResources().getString(R.string.book_desc, book.getDescription());
        holder.coverView.setBook(book);
        // The description, download-count and tags views are null-checked because findViewById
        // returns null when the layout lacks them.
        if(null != holder.descView){
            holder.descView.setText(Html.fromHtml(desc));
        }
        if(null != holder.downloadCountView){
            holder.downloadCountView.setText(book.formatReadCount());
        }
        if(null != holder.tagsView){
            // For search results an empty highlighted tag shows a fixed placeholder text; other
            // lists set the tag text directly.
            if (this instanceof SearchResultAdapter) {
                String keyword = ((SearchResultAdapter) this).query.keyword;
                String text = highlightKeyword(book.tag, keyword);
                if(TextUtils.isEmpty(text)){
                    holder.tagsView.setText("无");
                }else{
                    holder.tagsView.setText(Html.fromHtml(text));
                }
            }else{
                holder.tagsView.setText(book.tag);
            }
        }
        return view;
    }

}
