/*
 * Renders pages of a BookPager into three reusable page bitmaps and rotates them as the reader
 * moves forward or back. Each non-empty page gets a stretched background, a footer with the clock,
 * a battery-style gauge driven by scrollProgress and a percentage read, the book title near the
 * top, and the page's text lines. refreshPages fills all three slots from the session's position
 * and borrows the neighbouring chapter's page when the current chapter runs out. onChapterEnd and
 * previousPage swap the slots and redraw only the slot that became free. onPageSizeChanged must
 * run before drawing, since it sets width and height, lays out the text and creates the canvases.
 */
package com.calvoto.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.calvoto.ui.widget.PageTurnListener;
import com.calvoto.util.AppPreferences;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.ReadingActivity;

public final class PageRenderer implements PageTurnListener {
    /**
     * The three page slots are static, so every renderer in the process shares them. refreshPages
     * puts the page before the session's current page in currentBitmap, the current page in
     * nextBitmap and the page after it in prevBitmap. The rotations in onChapterEnd and
     * previousPage keep that order.
     */
    private static Bitmap currentBitmap;
    private static Bitmap nextBitmap;
    
    private static Bitmap prevBitmap;
    /**
     * Decoded backgrounds are cached in static fields, one per theme, together with paperBitmap
     * and parchmentBitmap below, so each resource is decoded once and reused by later renderers.
     */
    private static Bitmap coverBitmap;
    private static Bitmap nightBitmap;
    private Canvas currentCanvas, nextCanvas, prevCanvas;
    private Paint textPaint, timePaint, titlePaint,percentPaint;
    /**
     * These sizes start in dp, with the two text sizes in sp, and the constructor replaces them
     * with pixels. At density 3, contentTop 30 becomes 90 and footerHeight 17 becomes 51.
     * footerHeight is the bottom strip that holds the clock, the gauge and the percentage.
     */
    private int contentTop = 30;
    private int footerHeight = 17;
    private int leftPadding = 20;
    private int rightPadding = 20;
    private int headerY = 29;
    /**
     * The constructor converts this dp value, then updateTextSize overwrites it with 0.6 times the
     * text size.
     */
    private float lineSpacing = 9;
    private int titleTextSize = 18;
    private int smallTextSize = 12;
    private int timeOffset =19;
    private int timeWidth = 18;
    /**
     * Measured from the clock text's bounds on each drawPage and used to lift the title by half of
     * it.
     */
    private int timeTextHeight;
    private int batteryHeight = 10;
    private int batteryCellWidth = 2; 
    private int batteryGap = 3;
    private int batteryTipSize = 4;
    private int batteryInset = 2;
    private int batteryTop = 2;
    private int spacing = 3;
    /**
     * onPageSizeChanged sets both width and height, and they are zero until then.
     */
    private int height;
    private Context context;
    private static Rect timeBounds;
    /**
     * Built on the first drawPage from the height in effect at that time, then reused.
     */
    private Rect batteryRect;
    private Rect batteryFillRect;
    public int width;
    public BookPager session;
    private Bitmap fallbackBitmap = null;
    /**
     * Drawn stretched behind every page. applyTheme sets it, and drawPage calls applyTheme with
     * the paper background while it is null.
     */
    public Bitmap background;
    public static Bitmap paperBitmap;
    public static Bitmap parchmentBitmap;
    public static Drawable backgroundDrawable = null;
    /**
     * reachedEnd and reachedStart mark that the session had no following or preceding page, and
     * onChapterEnd and previousPage return at once while the matching flag is set. missingNext
     * means the current page was drawn again in the following slot. missingPrev means an empty,
     * background-only page went into the preceding slot.
     */
    public boolean reachedEnd = false;
    public boolean missingNext = false;
    public boolean reachedStart = false;
    public boolean missingPrev = false;
    private boolean canTurnBack = true;
    private int pageIndex = 0;
    /**
     * drawPage reads this to choose between one and seven filled gauge cells.
     */
    public static int scrollProgress = 0;
    private static int defaultTop = 20;
    private static int defaultMargin = 20;
    private static boolean forceRelayout = false;

    /**
     * Returns a new array with the slots in the order current, next, previous as they are at call
     * time. After a rotation, an array taken earlier no longer matches the fields.
     */
    public static Bitmap[] getBitmaps() {
        return new Bitmap[] { currentBitmap, nextBitmap, prevBitmap };
    }

    public PageRenderer(final BookPager session, Context context) {
        this.context = context;
    	this.session = session;
    	// Each result is truncated to int, except lineSpacing. At density 1.5, a 17 dp footer
    	// becomes 25 px rather than 25.5.
    	contentTop =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, contentTop, context.getResources().getDisplayMetrics());
    	footerHeight =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, footerHeight, context.getResources().getDisplayMetrics());
    	leftPadding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftPadding, context.getResources().getDisplayMetrics());
    	//内容距右边边界距离
    	rightPadding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPadding, context.getResources().getDisplayMetrics());
    	lineSpacing =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing, context.getResources().getDisplayMetrics());
    	//标题距顶部距离
    	headerY =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerY, context.getResources().getDisplayMetrics());

    	timeOffset =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, timeOffset, context.getResources().getDisplayMetrics());

    	timeWidth =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, timeWidth, context.getResources().getDisplayMetrics());

    	spacing =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics());
    	
    	//电池高度
    	batteryHeight =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, batteryHeight, context.getResources().getDisplayMetrics());
    	batteryInset =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, batteryInset, context.getResources().getDisplayMetrics());
    	batteryTop =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, batteryTop, context.getResources().getDisplayMetrics());
    	batteryCellWidth =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, batteryCellWidth, context.getResources().getDisplayMetrics());
    	batteryGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, batteryGap, context.getResources().getDisplayMetrics());
    	
    	batteryTipSize =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, batteryTipSize, context.getResources().getDisplayMetrics());
    	
    	titleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, titleTextSize, context.getResources().getDisplayMetrics());
    	
    	smallTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, smallTextSize, context.getResources().getDisplayMetrics());
        
        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        updateTextSize(context);
        
        timePaint = new Paint();
        // setColor takes ARGB, so 0x666666 has alpha zero, and setAlpha(90) then makes it a
        // translucent grey. applyTheme's setColor calls later replace the whole value, alpha
        // included, which makes these paints opaque.
        timePaint.setColor(0x666666);
        timePaint.setAntiAlias(true);
       
        timePaint.setTextSize(smallTextSize);
      
        timePaint.setAlpha(90);

        titlePaint = new Paint();
        titlePaint.setColor(0x666666);
        titlePaint.setAntiAlias(true);
      
        titlePaint.setTextSize(titleTextSize);
       
        titlePaint.setAlpha(90);
        
        percentPaint = new Paint();
        percentPaint.setColor(0x666666);
        percentPaint.setAntiAlias(true);
      
        percentPaint.setTextSize(smallTextSize);
       
        percentPaint.setAlpha(90);
    }

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * ARGB_8888 uses four bytes per pixel, so a 1080 by 1920 page needs about 8.3 MB and the three
     * slots about 25 MB.
     */
    private Bitmap createPageBitmap() {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }


    /**
     * Counts the lines that fit between contentTop and the footer, then passes that count and the
     * width minus both paddings to the session. At density 3, with height 1920, text size 48 and
     * spacing 28.8, (1920 - 141) / 76.8 is 23.16, which truncates to 23 lines.
     */
    private void layoutText(int width, int height) {
        int linesPerPage = (int) ((height - (contentTop+footerHeight)) / (textPaint
                .getTextSize() + lineSpacing));

        session.layout(textPaint, width - (leftPadding + rightPadding), linesPerPage);
    }

    @Override
    public final void onPageSizeChanged(int w, int h) {
        // An unchanged size does nothing, so repeated callbacks neither lay out the text again nor
        // allocate.
        if (w != width || h != height) {
            width = w;
            height = h;
            layoutText(width, height);

            // Any Throwable during allocation, such as OutOfMemoryError, casts the context to
            // Activity and finishes it. The constructor's context must therefore be an Activity,
            // and in that case the canvases are not rebuilt.
            try {
                // The page bitmaps are static and shared by every renderer. They are allocated
                // while null or of another size, so later instances of the same size reuse them.
                if (currentBitmap == null || currentBitmap.getWidth() != width || currentBitmap.getHeight() != height) {
                    currentBitmap = createPageBitmap();
                }
                if (nextBitmap == null || nextBitmap.getWidth() != width || nextBitmap.getHeight() != height) {
                    nextBitmap = createPageBitmap();
                }
                if (prevBitmap == null || prevBitmap.getWidth() != width || prevBitmap.getHeight() != height) {
                    prevBitmap = createPageBitmap();
                }
            }
            catch (Throwable e) {
                ((Activity) context).finish();
                return;
            }

            // The canvases are rebuilt on every size change, even when the static bitmaps were
            // reused.
            currentCanvas = new Canvas(currentBitmap);
            nextCanvas = new Canvas(nextBitmap);
            prevCanvas = new Canvas(prevBitmap);
        }
    }

    // Draws as many leading characters as fit in maxLength, plus the first one that overflows
    private static void drawFittedText(Canvas canvas,int startingX,int startingY,Paint paint,String text,float maxLength){

    	  if(text==null||text.length()==0){
    		  return;
    	  }
    	  // Measures each character once. With widths 10, 10 and 10 and maxLength 25, the sum
    	  // passes 25 at the third character, so all three are drawn. Text that fits is drawn
    	  // whole.
    	  float[] widthArray = new float[text.length()];
    	  paint.getTextWidths(text, widthArray);
    	  int charLimit = 0;
    	  float totalWidth = 0;

    	  for(int i = 0; i<widthArray.length; i++){

    	    totalWidth += widthArray[i];

    	    charLimit++;

    	    if(totalWidth>maxLength){


    	      break;

    	    }

    	  }
    	  // The CENTER alignment stays on the paint afterwards and makes startingX the middle of
    	  // the drawn text.
    	  paint.setTextAlign(Align.CENTER);
    	  canvas.drawText(text.substring(0,charLimit), startingX , startingY  , paint);

    	}

    /**
     * Paints one page into the canvas: background, footer, title, then text lines. An empty page
     * gets only the stretched background.
     */
    private void drawPage(Canvas canvas, final Page page) {

        if (page.items.size() > 0) {
            if (background == null) {
            	applyTheme(R.drawable.book_paper_bg, context);
            }
        	
        	// The background is scaled from its own size to the full page, so its aspect ratio is
        	// not kept.
        	canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()),new Rect(0, 0, width, height), textPaint);
                
                Date date = new Date();
                int hours = date.getHours();
                int minutes = date.getMinutes(); 
                
                
                // Hours are not padded but minutes are: 9 and 5 give 9:05, and 9 and 10 give 9:10.
                String timeText =  String.valueOf(hours) + (minutes>9 ? ":" :":0")+ (minutes);

                Rect bounds = new Rect();
                timePaint.getTextBounds(timeText, 0, timeText.length(), bounds);
                timeTextHeight = bounds.height();
                if(timeBounds == null)
                timeBounds = new Rect(leftPadding, this.height-footerHeight, leftPadding+timeWidth, this.height-footerHeight+batteryHeight);
             
                
                timePaint.setTextAlign(Align.LEFT);
                
                // The clock sits to the right of the gauge, with its baseline at the footer's
                // middle plus the paint's descent.
                canvas.drawText(timeText, leftPadding+timeWidth+batteryGap+2 ,this.height-footerHeight/2+timePaint.descent(),timePaint);
               
                // The outline is timeWidth wide and starts batteryGap right of leftPadding. The
                // field batteryFillRect is its terminal: batteryGap wide, batteryTipSize tall, on
                // the outline's left and centred on it vertically.
                if(batteryRect == null)
                batteryRect = new Rect(leftPadding+batteryGap, this.height-footerHeight+batteryTop, leftPadding+timeWidth+batteryGap, this.height-footerHeight+batteryTop+batteryHeight);
                if(batteryFillRect == null)
                batteryFillRect = new Rect(leftPadding,this.height-footerHeight + (batteryHeight>>1)- (batteryTipSize>>1)+batteryTop,leftPadding+batteryGap,this.height-footerHeight+(batteryHeight>>1) + (batteryTipSize>>1)+batteryTop);
                // number of filled battery cells, one per 15 percent
                int batteryLevel = 1;
                // With scrollProgress 50 the chain stops at the fourth test, which gives four
                // cells. Any value from 90 up gives seven.
                if(scrollProgress<15){
                	batteryLevel = 1;
                }else if(scrollProgress<30){
                	batteryLevel = 2;
                }else if(scrollProgress<45){
                	batteryLevel = 3;
                }else if(scrollProgress<60){
                	batteryLevel = 4;
                }else if(scrollProgress<75){
                	batteryLevel = 5;
                }else if(scrollProgress<90){
                	batteryLevel = 6;
                }else {
                	batteryLevel = 7;
                }
                timePaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(batteryRect, timePaint);
                timePaint.setStyle(Paint.Style.FILL);
                
                canvas.drawRect(batteryFillRect, timePaint);
                // Cells fill leftward from the outline's right edge, inset by batteryInset. At
                // density 3 the outline is 54 px wide with 6 px insets, which leaves 42 px,
                // exactly seven 6 px cells.
                int left = leftPadding+timeWidth+batteryGap-batteryInset-(batteryCellWidth*(batteryLevel));
                int top =  this.height-footerHeight+batteryInset+batteryTop;
                int right = left + (batteryCellWidth*(batteryLevel));
                int bottom = this.height-footerHeight+batteryHeight-batteryInset+batteryTop;
                // This local variable shadows the field of the same name, so the cached terminal
                // rectangle stays unchanged.
                Rect batteryFillRect = new Rect(left,top,right,bottom);
                canvas.drawRect(batteryFillRect, timePaint);
                
                // The title is centred on the page, limited to 90 percent of the width.
                drawFittedText(canvas,width>>1,headerY-timeTextHeight/2,titlePaint,session.book.getTitle(),width*0.9f);
                String text = null;
                
                  // for type 6 books the progress spans all chapters, each counting for an equal share
                  if(page.owner.book.getSourceType()==Book.SOURCE_TYPE_ONLINE&&page.owner.chapterIndex!=null&&page.owner.chapterIndex.position>0){
                		// Each chapter's share of the book as a fraction, for example 0.25 with
                		// four chapters.
                		float chapterShare = 1.0f / (float)page.owner.chapterIndex.position ;
                		// Long division cuts the page's place in the chapter to two decimals. An
                		// index of 1234 with fileLength 5000 gives 12340000 / 5000 = 2468, which
                		// becomes 24.68.
                		float chapterPercent = (long)(page.index) * 10000 / page.owner.fileLength / (float)100.0;
                		
                		float value = (float)0.0;
                		if(page.owner.bookPosition>1){
                			// Completed chapters plus the share of the current one, cut to two
                			// decimals. With 4 chapters, bookPosition 3 and chapterPercent 50: 2 * 10000 /
                			// 4 = 5000, giving 50, plus 0.25 * 50 = 12.5, total 62.5.
                			value = (float)((int)(((float)((page.owner.bookPosition - 1) * 10000L / (long)(page.owner.chapterIndex.position)) /(float) 100.0 + chapterShare * chapterPercent / (float)(1.0)) *(float) 100 )/(float)100) ;
                			
                			// The suffix pads a single decimal. For 62.5 the fraction text is .5,
                			// of length two, so a 0 is added to give 62.50%, while 24.68 stays as
                			// it is.
                			text = value + ((""+value).substring((""+value).indexOf("."), ("" +value).length()).length()<=2?"0":"") +"%";
                		}else{
                			// On the first page of a chapter at bookPosition 1 or below, value
                			// stays 0.0, which the padding turns into 0.00%.
                			if(page.index!=0){

                				value = (float)((int)(chapterShare * chapterPercent*100)) / (float)(100);
                				
                			}
                			text = value + ((""+value).substring((""+value).indexOf("."), ("" +value).length()).length()<=2?"0":"") +"%";
                		}
                	}else{
                		
                		if(page.index!=0){
                		// Other books show the page's index against the whole fileLength, and
                		// their first page shows 0.00%.
                		float value = (long)(page.index) * (long)10000 / page.owner.fileLength /(float) 100.0;
                		
                		text = value + ((""+value).substring((""+value).indexOf("."), ("" +value).length()).length()<=2? "0" : "")+"%";
                		
                		}else{
                			text = "0.00%";
                		}
                	}
               
                percentPaint.setTextAlign(Align.RIGHT);
                canvas.drawText(text, width-rightPadding, this.height-footerHeight/2+percentPaint.descent(), percentPaint);
            // Each baseline sits one text size plus lineSpacing below the previous one, and the
            // first sits that far below contentTop.
            int y = contentTop;
            // page.items is cast to a list of strings, so each item must be a line of text.
            for (String line : (ArrayList<String>) page.items) {
                /* Draw line at appropriate y-coordinate */
                y += textPaint.getTextSize() + lineSpacing;
                canvas.drawText(line, leftPadding, y, textPaint);
            }
        }
        else if (canvas != null) {
             canvas.drawBitmap(background, new Rect(0, 0, background.getWidth(), background.getHeight()),new Rect(0, 0, width, height), textPaint);
        }
    }
    
    /**
     * Sets the text colours, records the theme in AppPreferences and picks the background for the
     * drawable id. Paper, parchment, cover and night reuse their static bitmap once it is decoded.
     * Any other id decodes the paper image again, stores it as paperBitmap and saves no
     * preference.
     */
    public final void applyTheme(int theme,Context context) {
        if (theme== R.drawable.book_paper_bg) {
        	titlePaint.setColor(Color.BLACK);
            timePaint.setColor(Color.BLACK);
            textPaint.setColor(Color.BLACK);
            percentPaint.setColor(Color.BLACK);
            timePaint.setAntiAlias(true);
            titlePaint.setAntiAlias(true);
            percentPaint.setAntiAlias(true);
          
            AppPreferences.getInstance().setPageBackground(context, theme);
            
            
            if(paperBitmap != null){
            	background = paperBitmap;
            }else{
            	background = BitmapFactory.decodeResource(context.getResources(), theme);
            	paperBitmap = background;
            }
            
        }
        else if (theme== R.drawable.book_paper_parchment) {
        	titlePaint.setColor(Color.BLACK);
            timePaint.setColor(Color.BLACK);
            textPaint.setColor(Color.BLACK);
            percentPaint.setColor(Color.BLACK);
            timePaint.setAntiAlias(true);
            titlePaint.setAntiAlias(true);
            percentPaint.setAntiAlias(true);
          
            AppPreferences.getInstance().setPageBackground(context, R.drawable.book_paper_parchment);
            
            if(parchmentBitmap != null){
            	background = parchmentBitmap;
            }else{
            	background = BitmapFactory.decodeResource(context.getResources(), theme);
            	parchmentBitmap = background;
            	
            }
            
        }else if (theme== R.drawable.default_book_cover) {
        	titlePaint.setColor(Color.BLACK);
            timePaint.setColor(Color.BLACK);
            textPaint.setColor(Color.BLACK);
            percentPaint.setColor(Color.BLACK);
            timePaint.setAntiAlias(true);
            titlePaint.setAntiAlias(true);
            percentPaint.setAntiAlias(true);
          
            AppPreferences.getInstance().setPageBackground(context, R.drawable.default_book_cover);
            
            if(coverBitmap != null){
            	background = coverBitmap;
            }else{
            	background = BitmapFactory.decodeResource(context.getResources(), theme);
            	coverBitmap = background;
            	
            }
            
        }else if(theme== R.drawable.reading_night_mode){
        	// Night mode only turns the colours grey and leaves antialiasing as it was.
        	textPaint.setColor(Color.GRAY);
        	titlePaint.setColor(Color.GRAY);
            timePaint.setColor(Color.GRAY);
            percentPaint.setColor(Color.GRAY);
            
            
            // remember the day background so it can be restored later
            if(AppPreferences.getInstance().getPageBackground(context)!=R.drawable.reading_night_mode){
            	AppPreferences.getInstance().setOldDayMode(context,AppPreferences.getInstance().getPageBackground(context));
            
            }
            AppPreferences.getInstance().setPageBackground(context,R.drawable.reading_night_mode);
            background = BitmapFactory.decodeResource(context.getResources(), R.drawable.reading_night_mode);
            if(nightBitmap != null){
            	background = nightBitmap;
            }else{
            	
            	background = BitmapFactory.decodeResource(context.getResources(), theme);
            	nightBitmap = background;
            }
        }else{
        	titlePaint.setColor(Color.BLACK);
            timePaint.setColor(Color.BLACK);
            textPaint.setColor(Color.BLACK);
            percentPaint.setColor(Color.BLACK);
            timePaint.setAntiAlias(true);
            titlePaint.setAntiAlias(true);
            percentPaint.setAntiAlias(true);
            background = BitmapFactory.decodeResource(context.getResources(), R.drawable.book_paper_bg);
            paperBitmap = background;
        }
    }

    /**
     * Reads the font size in sp from AppPreferences, sets it in pixels and makes the line gap 0.6
     * of it, so 16 sp at density 3 gives 48 px and a 28.8 px gap. The text is then laid out again,
     * so the page breaks follow the new size.
     */
    public final void updateTextSize(Context context) {
    	
    	
    	int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, AppPreferences.getInstance().getReadingFontSize(context), context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        
        lineSpacing = ((float) textSize) * 0.6F;

        layoutText(width, height);
    }

    @Override
    public final void onChapterEnd() {
        // Moves forward one page, and does nothing while reachedEnd is set.
        if (reachedEnd) {
            return;
        }
        
        reachedStart = false;
        missingPrev = false;
        missingNext = false;
        canTurnBack = true;
     
        // currentBitmap takes what nextBitmap held, and nextBitmap takes what prevBitmap held. The
        // old currentBitmap becomes prevBitmap, the only slot redrawn, with the new following
        // page.
        Bitmap bitmap = currentBitmap;
        Canvas canvas = currentCanvas;
        currentBitmap = nextBitmap;
        currentCanvas = nextCanvas;
        nextBitmap = prevBitmap;
        nextCanvas = prevCanvas;
        prevBitmap = bitmap;
        prevCanvas = canvas;
        
        session.moveToNextPage();
        session.currentPage();
        
        Page page = session.nextPage();
        
        // An empty following page means the session ran out, so refreshPages redraws all three
        // slots and tries to show the next chapter's first page.
        if(page.items.size() == 0 ){
        	reachedEnd = true;
        }
        if(page.items.size() == 0){
        	refreshPages();
        }else
        drawPage(prevCanvas, page);
    }
    
    @Override
    public final void onPageTurn(boolean isNext) {
    	
    }

    /**
     * Clears the session and the four flags, then redraws every slot: the preceding page into
     * currentCanvas, the current page into nextCanvas and the following page into prevCanvas. When
     * the preceding or following page is empty, it opens the neighbouring chapter briefly to draw
     * its nearest page, then reopens the chapter being read.
     */
    public final void refreshPages() {
        
        session.clear();
        
        reachedEnd = false;
        missingNext = false;
        missingPrev  = false;
        reachedStart = false;
    	Page prevPage = session.prevPage();
    	reachedStart = prevPage.items.size()==0;
    	if(reachedStart){
    		
    		
    		// Chapter files after the first are named 00, then chapterName, then 00, then the
    		// position. With chapterName x and bookPosition 5, the previous chapter is 00x004. It
    		// is used only if BookStore knows the name and the file exists.
    		if(session.bookPosition>2){
    			int tmpCachedPosition = session.bookPosition;
    			int tmpCachedPageLimit = session.pageLimit;
    			 File previousFile = AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + session.chapterName + File.separator + "00"+session.chapterName+"00"+(session.bookPosition-1));
    			 String prevName = "00"+session.chapterName+"00"+(session.bookPosition-1);
    			 
    			if(BookStore.queryOnlineBook(context.getContentResolver(), prevName)!=null&&previousFile.exists()){
    			try {
    				
    				session.open(session.chapterName, "00"+session.chapterName+"00"+(session.bookPosition-1), ReadingActivity.currentBook, session.bookPosition-1);
    				// pageLimit is set 150 below the opened chapter's fileLength, whereas the
    				// next-chapter branch uses 0.
    				session.pageLimit = (int)session.fileLength-150;
    				session.clear();
    				Page currentPage = session.currentPage();
    				drawPage(currentCanvas, currentPage);
    				
    				// reopen the chapter that was being read
    				session.open(session.chapterName, "00"+session.chapterName+"00"+(tmpCachedPosition), ReadingActivity.currentBook,tmpCachedPosition);
    				// The saved pageLimit is restored after reopening, before the steps below read
    				// currentPage and nextPage from the reader's chapter.
    				session.pageLimit = tmpCachedPageLimit;
    				session.clear();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}}else{
					// The empty preceding page is drawn, which gives a background-only slot.
					missingPrev = true;
					drawPage(currentCanvas, prevPage);
				}
    			
    		}else if(session.bookPosition ==2){
    			int tmpCachedPosition = session.bookPosition;
    			int tmpCachedPageLimit = session.pageLimit;
    			 // The chapter at position 1 is stored under the plain chapterName, so the second
    			 // chapter's predecessor is looked up there, and only the file's existence is
    			 // checked.
    			 File previousFile = AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + session.chapterName + File.separator + session.chapterName);
    			 String prevName = session.chapterName;
    			 
    			if(previousFile.exists()){
    			try {
    				
    				session.open(session.chapterName, prevName, ReadingActivity.currentBook, session.bookPosition-1);
    				session.pageLimit = (int)session.fileLength-150;
    				session.clear();
    				Page currentPage = session.currentPage();
    				drawPage(currentCanvas, currentPage);
    				
    				// reopen the chapter that was being read
    				session.open(session.chapterName, "00"+session.chapterName+"00"+(tmpCachedPosition), ReadingActivity.currentBook,tmpCachedPosition);
    				session.pageLimit = tmpCachedPageLimit;
    				session.clear();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}}else{
					missingPrev = true; 
					drawPage(currentCanvas, prevPage);
				}
    			
    		}else{
    		
    			// At bookPosition 1 or below there is no earlier chapter, so the current page also
    			// fills the preceding slot and reachedStart stays set.
    			prevPage = session.currentPage();
    			drawPage(currentCanvas, prevPage);
    		}
    	}else{
    		drawPage(currentCanvas, prevPage);
    	}
    	Page page = session.currentPage();
    	drawPage(nextCanvas, page);

        Page nextPage = session.nextPage();
        
        if(nextPage.items.size() == 0) {
        	// reachedEnd stays set even when the next chapter's first page is drawn below, so
        	// onChapterEnd will not advance until the flag is cleared, for example by
        	// previousPage.
        	reachedEnd = true;
        	if(session.bookPosition>=0){
    			int tmpCachedPosition = session.bookPosition;
    			int tmpCachedPageLimit = session.pageLimit;
    			 File nextBookFile = AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + session.chapterName + File.separator + "00"+session.chapterName+"00"+(session.bookPosition+1));
    			 String nextName = "";
    			 // At bookPosition 0 the next chapter is the first one, stored under the plain
    			 // chapterName, so the numbered name is not used.
    			 if(session.bookPosition>0){
    				 nextName = "00"+session.chapterName+"00"+(session.bookPosition+1);
    			 }else{
    				 nextName = session.chapterName;
    			 }
    			 
    			if(BookStore.queryOnlineBook(context.getContentResolver(),nextName)!=null&&nextBookFile.exists()){
    			try {
    				
    				session.open(session.chapterName,nextName, ReadingActivity.currentBook, session.bookPosition+1);
    				// Of the pages read here, only currentPage is drawn, into the following slot.
    				session.pageLimit = 0;
    				session.clear();
    				session.prevPage();
    				Page currentPage = session.currentPage();
    				drawPage(prevCanvas, currentPage);
    				String currentName = "00"+session.chapterName+"00"+(tmpCachedPosition);
    				// Positions 0 and 1 reopen under the plain chapterName, which matches how the
    				// first chapter is named.
    				if(tmpCachedPosition <=1)
    					currentName = session.chapterName;
    				// reopen the chapter that was being read
    				session.open(session.chapterName, currentName, ReadingActivity.currentBook,tmpCachedPosition);
    				session.pageLimit = tmpCachedPageLimit;
    				session.clear();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}}else{
					// Without a next chapter, the current page is drawn again into the
					// following slot, and missingNext tells the caller.
					missingNext = true;
					drawPage(prevCanvas, page);
				}
    			
    		}else{
    			// A negative bookPosition skips the chapter lookup, and the empty page gives a
    			// background-only slot.
    			drawPage(prevCanvas, nextPage);
    		}
        	
        		}
        
        else{
        	drawPage(prevCanvas, nextPage);
        }
    }

    /**
     * Moves back one page unless reachedStart is set. prevBitmap takes what nextBitmap held, and
     * nextBitmap takes what currentBitmap held. The old prevBitmap becomes currentBitmap, which is
     * redrawn with the new preceding page.
     */
    public final void previousPage() {
        if(reachedStart){
        	return;
        }
        reachedEnd = false;
        missingNext = false;
        missingPrev = false;
        Bitmap bitmap = prevBitmap;
        Canvas canvas = prevCanvas;
        prevBitmap = nextBitmap;
        prevCanvas = nextCanvas;
        nextBitmap = currentBitmap;
        nextCanvas = currentCanvas;
        currentBitmap = bitmap;
        currentCanvas = canvas;
        
        session.moveToPrevPage();
        Page prevPage = session.prevPage();
        if(pageIndex>prevPage.items.size()){
        	canTurnBack = false;
        }else
        	canTurnBack = true;
        	// This check runs after the canTurnBack if/else, whichever branch was taken. An empty
        	// preceding page sets reachedStart and hands over to refreshPages, which clears the
        	// flag and redraws every slot, borrowing the previous chapter's page when it can.
        	if(prevPage.items.size()==0){
        	reachedStart = true;
        	refreshPages();
        }else
        	
        drawPage(currentCanvas, prevPage);
    }
    
}
