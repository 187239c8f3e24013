/*
 * Extends a list view to mirror a BaseBookAdapter's load status with a footer of more, no-more and
 * error rows, plus a spinner dialog while loading. requestLayout refreshes that footer on every
 * layout pass, so a status change shows once the list lays out again. setAdapter saves the
 * outgoing adapter's scroll position through putPageInfo, starts loading an empty adapter that is
 * neither loading nor finished, and restores the new adapter's saved position from BookRepository.
 * An adapter wrapped in a WrapperListAdapter is unwrapped before each of these checks.
 */
package com.calvoto.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.calvoto.model.BookRepository;
import com.calvoto.model.LoadState;
import com.calvoto.model.ListPosition;
import com.calvoto.ui.adapter.BaseBookAdapter;
import com.calvoto.ui.adapter.SearchResultAdapter;
import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

public class BookListView extends AbsListView {
    private Context context;
    private View footerView, moreView, queryingView, noMoreView, errorView;
    /**
     * One listener handles taps on both the more row and the error row.
     */
    private View.OnClickListener footerClickListener = new BookListClickListener( this );
    private ProgressDialog loadingDialog;
    private boolean loadingShown = false;
    
    public BookListView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initFooter( context );
        initLoadingDialog( context );
    }
    
    public BookListView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        this.context = context;
        initFooter( context );
        initLoadingDialog( context );
    }

    /**
     * The dialog can be cancelled with the back key; updateFooter is what shows and dismisses it.
     */
    private void initLoadingDialog(Context context) {
    	loadingDialog = new ProgressDialog(context);
    	loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	loadingDialog.setMessage("正在加载，请稍后");
    	loadingDialog.setCancelable(true);
	}

	private void initFooter( Context context ) {
        footerView = LayoutInflater.from( context ).inflate( R.layout.list_book_footer, null );
        moreView = footerView.findViewById( R.id.book_list_footer_more );
        moreView.setOnClickListener( footerClickListener );
        queryingView = footerView.findViewById( R.id.book_list_footer_querying );
        // The querying row is made clickable without a listener, so it takes taps itself.
        queryingView.setClickable( true );
        noMoreView = footerView.findViewById( R.id.book_list_footer_no_more );
        errorView = footerView.findViewById( R.id.book_list_footer_error );
        errorView.setOnClickListener( footerClickListener );
        addFooterView( footerView );
    }
    
	/**
	 * All four rows are hidden first, so at most the row for the current status is left visible; a
	 * null or non-book adapter leaves them all hidden.
	 */
	public final void updateFooter( ListAdapter adapter ) {
        if ( footerView != null ) {
            queryingView.setVisibility( View.GONE );
            noMoreView.setVisibility( View.GONE );
            moreView.setVisibility( View.GONE );
            errorView.setVisibility( View.GONE );
            if ( adapter instanceof WrapperListAdapter )
                adapter = ( (WrapperListAdapter) adapter ).getWrappedAdapter();
            if ( adapter == null || !( adapter instanceof BaseBookAdapter ) )
                return;
            switch (((BaseBookAdapter) adapter).getDisplayStatus()) {
            // While loading, the spinner dialog is shown and no footer row is visible.
            case LOADING:
            	if (loadingDialog != null) {
                	loadingDialog.show();
            	}
                break;
			// Each finished status dismisses the dialog before showing its own row.
			case MORE:
				if (loadingDialog != null) {
                	loadingDialog.dismiss();
            	}
                moreView.setVisibility( View.VISIBLE );
                break;
			case NO_MORE:
				if (loadingDialog != null) {
                	loadingDialog.dismiss();
            	}
                noMoreView.setVisibility( View.VISIBLE );
                break;
			case ERROR:
				if (loadingDialog != null) {
                	loadingDialog.dismiss();
            	}
                errorView.setVisibility( View.VISIBLE );
                break;
			default:
				break;
            }
        }
    }
    
    @Override
    public void requestLayout() {
        // Every layout request refreshes the footer. For search results, it also copies the query
        // text into the floating header, which requires the context to be an Activity holding
        // page_list_book.
        updateFooter( getAdapter() );
        ListAdapter adapter = getAdapter();
        if ( adapter instanceof WrapperListAdapter )
            adapter = ( (WrapperListAdapter) adapter ).getWrappedAdapter();
        if ( adapter instanceof SearchResultAdapter ) {
            View floatHeader = ( (View) ( ( (Activity) getContext() ).findViewById( R.id.page_list_book ) ).findViewById( R.id.booklist_float_header ) );
            TextView chapterName = ( (TextView) floatHeader );
            chapterName.setText( ( (SearchResultAdapter) adapter ).query.toString() );
        }        
        super.requestLayout();
    }

    @Override
    public void setAdapter( ListAdapter adapter ) {
        // The outgoing adapter's first visible position and the pixel top of its first child (0
        // when no child exists) are saved before the new adapter replaces it.
        ListAdapter preApt = getAdapter();
        if ( preApt instanceof WrapperListAdapter )
            preApt = ( (WrapperListAdapter) preApt ).getWrappedAdapter();
        if (preApt != null && preApt instanceof BaseBookAdapter) {
        	int firstPos = getFirstVisiblePosition();
        	View firstView = getChildAt(0);
        	int top = 0;
        	if (firstView != null) {
        		top = firstView.getTop();
        	}
        	((BaseBookAdapter) preApt).putPageInfo(firstPos, top);
        }
        // An empty new adapter starts loading before it is attached, unless it is already loading
        // or has reported no more data; an empty adapter in the ERROR or MORE state therefore
        // triggers load().
        if (adapter instanceof BaseBookAdapter && adapter.getCount() == 0 && ((BaseBookAdapter) adapter).getDisplayStatus() != LoadState.LOADING && ((BaseBookAdapter) adapter).getDisplayStatus() != LoadState.NO_MORE) {
        	AppUtils.logInfo("setAdapter", "--------------------------------------------------setAdapter---------");
        	((BaseBookAdapter) adapter).load();
        }
        super.setAdapter( adapter );
        if (adapter instanceof BaseBookAdapter) {
	        // The scroll position saved under the adapter's cache key is restored.
	        ListPosition saved = (ListPosition) BookRepository.instance.listPositions.get(((BaseBookAdapter) adapter).getCacheKey());
	        if (saved != null) {
	        	setSelectionFromTop(saved.position, saved.top);
	        }
        }
    }
}
