/*
 * Draws a book's shelf cover: a background chosen by the highlight flag, then either the book's
 * own cover image with a spine overlay or a default cover with the title fitted into up to two
 * lines. Unless the view has been bound through setBook or the book type is 2, it also draws
 * status badges and a download progress bar. setBook and setBookHighlighted store the Book as the
 * view tag and render it into an offscreen bitmap held through a SoftReference. onDraw copies that
 * bitmap, or draws straight onto the view canvas when the bitmap was collected or could not be
 * made. The paints and the two title sizes are static and built by the first constructor call, and
 * drawFittedText leaves its paint at whichever size it last drew with, so callers reset it.
 */
package com.calvoto.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.calvoto.model.Book;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.lang.ref.SoftReference;

import renmelio.calvoto.R;

public class BookCoverView extends View {

    /**
     * Set by setBook and never cleared in this class; while it is true, drawCover stops after the
     * cover and title and draws no badges.
     */
    private boolean bound = false;
    /**
     * Holds the offscreen cover bitmap softly, so the garbage collector may clear it under memory
     * pressure; renderBook then recreates it, and onDraw falls back to drawing directly.
     */
    private SoftReference cache = new SoftReference(null);

    /**
     * Picks bookBackground when true and bookBackgroundAlt when false.
     */
    private boolean highlighted = false;

    /**
     * Title text sizes in pixels (10sp and 24sp), computed once in initPaints from the first
     * context's display metrics and shared by every instance.
     */
    private static int smallTextSize;
    private static int largeTextSize;

    /**
     * @param restrictLetters 大于 0 时不使用大号字体
     * @return 返回能写入的字符数
     */
    public static int drawFittedText( int restrictLetters, Canvas canvas, int x, int y, Paint p, String text,
            float maxWidth ) {
        // Null or empty text draws nothing and returns -1, for which no second line is drawn.
        if ( text == null || text.length() == 0 )
            return -1;
        float width = 0;
        int written = 0;
        // Both per-character width arrays are measured before the loops because the paint's size
        // is switched between them; the paint leaves this block at the small size.
        p.setTextSize( largeTextSize );
        float[] widths1 = new float[text.length()];
        p.getTextWidths( text, widths1 );

        float[] widths2 = new float[text.length()];
        p.setTextSize( smallTextSize );
        p.getTextWidths( text, widths2 );

        p.setTypeface( Typeface.DEFAULT_BOLD );
        // Counts characters at the small size, and the character that pushes width past maxWidth
        // is counted before the break: with maxWidth 100 and 30px characters, written ends at 4
        // and width at 120.
        for ( int i = 0; i < widths2.length; i++ ) {
            float fi = widths2[i];
            width += fi;
            written++;
            if ( width > maxWidth )
                break;
        }
        boolean shouldBig = false;
        float width2 = width;
        // Large type is tried only when the whole text fit at the small size and the caller allows
        // it. shouldBig ends true only if every character fits at the large size: six 25px
        // characters reach 125 on the fifth, past a limit of 100, so the text stays small.
        if ( width < maxWidth && restrictLetters <= 0 ) {
            width2 = 0;
            for ( int i = 0; i < widths1.length; i++ ) {
                float fi = widths1[i];
                width2 += fi;
                if ( width2 > maxWidth ) {
                    shouldBig = false;
                    break;
                }
                shouldBig = true;
            }
        }

        // The text is centred on x plus textCenterOffset by starting half its measured width to
        // the left; the large branch uses the large-size width2.
        int xh = x + BookResources.textCenterOffset;
        if ( shouldBig ) {
            p.setTextSize( largeTextSize );
            canvas.drawText( text.substring( 0, written ),
                    xh - width2 / 2,
                    y + p.descent() + 3 + BookResources.titleOffsetY, p );
            return written;
        } else {
            // A complete first line that was allowed large type but was too wide for it gets
            // textOffsetY; a cut line, or a second line (restrictLetters above 0), sits at the
            // plain baseline.
            if ( restrictLetters <= 0 && written >= text.length() ) {
                canvas.drawText( text.substring( 0, written ),
                        xh - width / 2,
                        y + p.descent() + 3 + BookResources.textOffsetY, p );
            } else {
                canvas.drawText( text.substring( 0, written ),
                        xh - width / 2,
                        y + p.descent() + 3, p );
            }
            return written;
        }
    }

    /**
     * The body runs only while progressPaint is null, so the three shared paints and the static
     * sizes are built once, by the first view constructed.
     */
    private static void initPaints( Context context ) {
        if ( BookResources.progressPaint == null ) {

            BookResources.progressPaint = new Paint();
            BookResources.progressPaint.setColor( Color.BLACK );
            BookResources.progressPaint.setAntiAlias( true );
            smallTextSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, 10, context.getResources()
                    .getDisplayMetrics() );
            largeTextSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, 24, context.getResources()
                    .getDisplayMetrics() );
            BookResources.progressPaint.setTextSize( largeTextSize );
            BookResources.progressPaint.setTypeface( Typeface.DEFAULT_BOLD );

            BookResources.titlePaint = new Paint();
            BookResources.titlePaint.setColor( Color.WHITE );
            BookResources.titlePaint.setAntiAlias( true );

            int textSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, 18, context.getResources()
                    .getDisplayMetrics() );
            BookResources.titlePaint.setTextSize( textSize );
            BookResources.titlePaint.setTypeface( Typeface.DEFAULT_BOLD );

            BookResources.statusPaint = new Paint();
            BookResources.statusPaint.setColor( 0xe0ffffff );
            BookResources.statusPaint.setAntiAlias( true );
            int statusSize = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, 11, context.getResources()
                    .getDisplayMetrics() );
            BookResources.statusPaint.setTextSize( statusSize );
            BookResources.statusPaint.setTypeface( Typeface.DEFAULT_BOLD );
        }

    }

    public BookCoverView( Context context, AttributeSet attrs ) {

        super( context, attrs );
        initPaints( context );
    }

    public BookCoverView( Context context, AttributeSet attrs, int defStyle ) {

        super( context, attrs, defStyle );
        initPaints( context );
    }

    /**
     * Takes every coordinate from BookResources, so the same layout lands on either the offscreen
     * bitmap or the view canvas; the view tag must already hold a Book.
     */
    private void drawCover( Canvas canvas ) {
        canvas.save();

        if ( highlighted )
            canvas.drawBitmap( BookResources.bookBackground, BookResources.coverLeft - BookResources.bgOffsetX, BookResources.coverTop, null );
        else
            canvas.drawBitmap( BookResources.bookBackgroundAlt, BookResources.coverLeft - BookResources.bgOffsetX, BookResources.coverTop, null );
        Book book = (Book) getTag();

        Bitmap cover = book.loadCoverBitmap( getContext(), 0, 0 );

        // A loaded cover is scaled from its full size into the coverWidth by coverHeight box below
        // coverPaddingTop, and then the default spine bitmap is drawn over the box's top-left
        // corner.
        if ( cover != null ) {
            Bitmap localBook = Book.defaultSpineBitmap( getContext(), BookResources.iconOffsetX, BookResources.coverHeight );
            canvas.drawBitmap( cover, new Rect( 0, 0, cover.getWidth(), cover.getHeight() ), new Rect( BookResources.coverLeft + 0, BookResources.coverTop
                    + BookResources.coverPaddingTop, BookResources.coverWidth + BookResources.coverLeft, BookResources.coverHeight
                        + BookResources.coverTop + BookResources.coverPaddingTop ), null );

            canvas.drawBitmap( localBook, BookResources.coverLeft + 0, BookResources.coverTop + BookResources.coverPaddingTop, null );
        } else {
            // With no cover image, the default cover is drawn and the title is written on it,
            // limited to half the cover width per line.
            canvas.drawBitmap( Book.defaultCoverBitmap( getContext(), BookResources.coverWidth, BookResources.coverHeight ), BookResources.coverLeft + 0, BookResources.coverTop
                    + BookResources.coverPaddingTop, null );

            int x = BookResources.coverWidth / 2;

            // c is the number of characters on the first line, or -1 for an empty title, in which
            // case no second line is drawn.
            int c = drawFittedText( 0, canvas, BookResources.coverLeft + x, BookResources.coverBottomY - BookResources.bottomPadding,
                    BookResources.progressPaint, book.getTitle(), BookResources.coverWidth * 0.5f );
            // 画两行
            if ( c >= 0 && c < book.getTitle().length() ) {
                // The paint is set small before its ascent and descent are read, so the second
                // baseline is placed with small-text metrics. restrictLetters 1 keeps that line
                // from using large type.
                BookResources.progressPaint.setTextSize( smallTextSize );
                int x2 = BookResources.coverWidth / 2;
                drawFittedText( 1, canvas, BookResources.coverLeft + x2,
                        (int) ( BookResources.coverBottomY - BookResources.progressPaint.ascent()
                                + BookResources.progressPaint.descent() + BookResources.coverLeft ) - BookResources.textPadding,
                        BookResources.progressPaint, book.getTitle().substring( c ),
                        BookResources.coverWidth * 0.5f );
            }

            // drawFittedText may leave the shared paint at the small size, so it goes back to
            // large for the next cover.
            BookResources.progressPaint.setTextSize( largeTextSize );

        }

        // Badges and the progress bar are skipped for bound views and for books of type 2.
        if ( bound || book.getType() == 2 ) {
            return;

        }
        // Status 4 shows the new tag only when current reading pages are below zero. Status 1
        // draws the paused icon, and statuses 2 and 3 draw the star icon, each with the progress
        // bar at statusIconX.
        if ( book.getStatusIndicator() == 4 ) {
            if ( book.getCurrentReadingPages() < 0 )
                canvas.drawBitmap( BookResources.newTagBitmap,
                        BookResources.coverWidth - BookResources.newTagBitmap.getWidth() + BookResources.iconOffsetX,
                        BookResources.coverTop - BookResources.coverPaddingTop, null );

        } else if ( book.getStatusIndicator() == 1 ) {
            drawStatusIcon( canvas, false, book.getProgressPercent(), BookResources.statusIconX, BookResources.coverTop
                    + BookResources.statusOffsetY - BookResources.pausedDownloadBitmap.getHeight() / 2 );

        } else if ( book.getStatusIndicator() == 3 ) {
            drawStatusIcon( canvas, true, book.getProgressPercent(), BookResources.statusIconX, BookResources.coverTop
                    + BookResources.statusOffsetY - BookResources.pausedDownloadBitmap.getHeight() / 2 );
        } else if ( book.getStatusIndicator() == 2 ) {
            drawStatusIcon( canvas, true, book.getProgressPercent(), BookResources.statusIconX, BookResources.coverTop
                    + BookResources.statusOffsetY - BookResources.pausedDownloadBitmap.getHeight() / 2 );
        }

        // The read tag and the status 6 line icon share one top-right spot, placed left of the
        // cover's right edge by the read tag's width, so the later one covers the earlier.
        if ( book.getFollowStatus() > 0 ) {
            canvas.drawBitmap( BookResources.readTagBitmap,
                    BookResources.coverWidth - BookResources.readTagBitmap.getWidth() + BookResources.iconOffsetX,
                    BookResources.coverTop - BookResources.coverPaddingTop, null );

        }
        if ( book.getStatusIndicator() == 6 ) {
            canvas.drawBitmap( BookResources.iconLineBitmap,
                    BookResources.coverWidth - BookResources.readTagBitmap.getWidth() + BookResources.iconOffsetX,
                    BookResources.coverTop - BookResources.coverPaddingTop, null );
        }

        canvas.restore();

    }

    /**
     * Draws the background, then the pause icon when not waiting or the star icon otherwise, each
     * shifted by half its own size; only a positive progress adds a bar.
     */
    private static void drawStatusIcon( Canvas canvas, boolean waiting, int progress, int offsetX, int offsetY ) {
        canvas.drawBitmap( BookResources.loadingBgBitmap, offsetX, offsetY, null );
        if ( !waiting ) {
            canvas.drawBitmap( BookResources.loadingPauseBitmap,
                    offsetX + ( BookResources.loadingPauseBitmap.getWidth() >> 1 ),
                    offsetY + ( BookResources.loadingPauseBitmap.getHeight() >> 1 ), null );
        } else {
            canvas.drawBitmap( BookResources.loadingStarBitmap,
                    offsetX + ( BookResources.loadingStarBitmap.getWidth() >> 1 ),
                    offsetY + ( BookResources.loadingStarBitmap.getHeight() >> 1 ), null );
        }
        if ( progress <= 0 )
            return;
        // The bar is a start cap followed by one segment per progress unit, each one pixel further
        // right, so progress 3 puts segments at statusBarX + offsetX + statusSpacing plus 0, 1 and
        // 2.
        canvas.drawBitmap( BookResources.loadingBar1Bitmap, BookResources.statusBarX + offsetX, offsetY + 1, null );

        int i = 0;
        for ( ; i < progress; i++ ) {
            canvas.drawBitmap( BookResources.loadingBar2Bitmap, BookResources.statusBarX + offsetX + i
                    + BookResources.statusSpacing, offsetY + 1, null );

            canvas.drawBitmap( BookResources.loadingBar2Bitmap, BookResources.statusBarX + offsetX + i
                    + BookResources.statusSpacing, offsetY + 1, null );
        }
        // 如果已经100%了，显示尽头
        if ( progress >= BookResources.barMaxCount ) {
            // The end cap sits just past the last segment, at offset i, which equals progress once
            // the loop ends.
            canvas.drawBitmap( BookResources.loadingBar3Bitmap, BookResources.statusBarX + offsetX + i
                    + BookResources.statusSpacing, offsetY + 1, null );
        }
    }

    /**
     * Stores the book as the tag first, so drawCover and any later onDraw fallback read it from
     * there.
     */
    private void renderBook( Book book ) {
        super.setTag( book );
        Bitmap bitmap = (Bitmap) cache.get();
        // A missing or collected offscreen bitmap is recreated. After an OutOfMemoryError it gives
        // the memory back with a GC and a 300 ms pause, and onDraw draws the cover directly.
        if ( bitmap == null )
            while ( bitmap == null ) {
                try {
                    // The bitmap is sized from the shelf_book_width and shelf_book_height
                    // dimensions, not from the view's measured size.
                    bitmap = Bitmap.createBitmap( getContext().getResources().getDimensionPixelOffset( R.dimen.shelf_book_width ), getContext().getResources().getDimensionPixelOffset( R.dimen.shelf_book_height ), Bitmap.Config.ARGB_8888 );
                    cache = new SoftReference( bitmap );
                } catch ( OutOfMemoryError e ) {
                    System.gc();

                    try {
                        Thread.sleep( 300 );
                    } catch ( InterruptedException e1 ) {

                        e1.printStackTrace();
                    }
                    AppUtils.logObject( "OOM Exception from BOOKCOVERVIEW" );
                    return;
                }
            }
        // Clearing to transparent keeps the previous book's pixels from showing through the new
        // cover.
        bitmap.eraseColor( Color.argb( 0, 0, 0, 0 ) );
        drawCover( new Canvas( bitmap ) );
    }

    /**
     * Binding also clears the highlight, and bound stays set for all later renders, including
     * those from setBookHighlighted.
     */
    public final void setBook( Book book ) {
        this.bound = true;
        this.highlighted = false;
        renderBook( book );
    }

    /**
     * Leaves the bound flag unchanged, so badges appear only if setBook has never been called on
     * this view.
     */
    public final void setBookHighlighted( Book book, boolean highlighted ) {
        this.highlighted = highlighted;
        renderBook( book );
    }

    @Override
    public void onDraw( Canvas canvas ) {
        super.onDraw( canvas );
        // The cached bitmap is drawn at the view origin. When it has been collected, the tagged
        // Book is drawn directly, which needs a Book tag to be set already.
        Bitmap bitmap = (Bitmap) cache.get();
        if ( bitmap != null ) {
            canvas.drawBitmap( bitmap, 0, 0, null );
        } else
            drawCover( canvas );
    }

}
