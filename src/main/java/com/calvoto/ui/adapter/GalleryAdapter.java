/*
 * Shows the repository's recommendation entries as gallery pages, each with a picture, a summary
 * and a row of dots marking the current page. A picture comes first from a shared in-memory cache,
 * then from a file in the book cache directory, and only if neither has it is it passed to
 * ImageLoader with the entry URL, the target file and this adapter. Positions wrap around the
 * list, so a position past the end maps back onto an entry.
 */
package com.calvoto.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.model.BookEntry;
import com.calvoto.model.BookRepository;
import com.calvoto.ui.widget.ButtonArrayInLine;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;
import com.calvoto.util.ImageLoader;
import com.calvoto.util.SoftCache;

import java.io.File;

import renmelio.calvoto.R;

public final class GalleryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Shared by all gallery adapters; holds decoded bitmaps keyed by "album_" plus the entry id.
     */
    private static SoftCache bitmapCache = new SoftCache(30);
    
    public GalleryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public static BookEntry getAlbum(int position){
        // Wraps the position by the list size: with 5 entries, position 7 gives index 2. The list
        // must not be empty.
        int idx = (position) % BookRepository.instance.getRecommendations().size();
        return (BookEntry) BookRepository.instance.getRecommendations().get(idx);
    }
    
    @Override
    public final int getCount() {
      Log.e("RENMELIO_IMG", "size is:: "+ BookRepository.instance.getRecommendations().size());
      int realCount = BookRepository.instance.getRecommendations().size();
      // This equals the list size, since a size is never negative.
      return (realCount > 0) ? realCount : 0 ;
    }

    @Override
    public final Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public final long getItemId(int position) {
       // Every item reports id 0.
       return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        if (result == null) {
            result = inflater.inflate(R.layout.item_top_gallery, null);
        }

        BookEntry e= getAlbum(position);

        ImageView image = (ImageView) result.findViewById(R.id.gallery_book_picture);
        TextView desc =  (TextView) result.findViewById(R.id.gallery_book_desc);
        ButtonArrayInLine line = (ButtonArrayInLine) result.findViewById(R.id.gallery_button_line);
        // With one entry or none the dot row is hidden; otherwise it shows one dot per entry and
        // selects the wrapped position.
        if(getCount() <= 1){
            line.setVisibility(View.GONE);
        }else{
            line.setDotCount(BookRepository.instance.getRecommendations().size());
            line.setSelectedIndex(position % BookRepository.instance.getRecommendations().size());
        }

        String cacheKey = "album_"+e.id;
        Bitmap bitmap = (Bitmap)bitmapCache.get(cacheKey);
        Log.e("RENMELIO_IMG", "position is :: "+position);
       if(null != bitmap){
          image.setImageBitmap(bitmap);
       }else{
          // The file is named with the same key as the memory cache.
          File cacheFile = AppUtils.resolveFile(BookResources.cacheDirPath+File.separator+cacheKey);
           Log.e("RENMELIO_IMG", "load img file from position is :: "+position+":: "+cacheFile.getAbsolutePath());
           Bitmap fileBitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
           if(null != fileBitmap){
              image.setImageBitmap(fileBitmap);
              // A picture read from disk is put into memory so the next bind skips the file read.
              bitmapCache.put(cacheKey, fileBitmap);
           }else{
               Log.e("RENMELIO_IMG", "load img from position is :: "+position+":: "+e.url);
              // Neither cache held the picture, so this bind leaves the image view as it already
              // was.
              ImageLoader.loadImage(e.url,cacheFile,this);
           }
       }
        desc.setText(e.summary);

        return result;
    }

}
