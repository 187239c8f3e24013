/*
 * Shows the repository's keywords in a grid, each styled by its own color, text size and weight.
 * Every bind resets all of these on the row, since rows are reused and would otherwise keep the
 * previous keyword's style. Long keywords scroll as a marquee on a single line.
 */
package com.calvoto.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvoto.model.BookRepository;
import com.calvoto.model.Keyword;

import renmelio.calvoto.R;

public final class KeywordAdapter extends BaseAdapter {


    private LayoutInflater inflater;

    @SuppressWarnings("unused")
    private Context context;

    private String[] labels = null;
    private int[] colors = null;

    public KeywordAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private static Keyword getKeyword(int position) {
        return (Keyword) BookRepository.instance.getKeywords().get(position);
    }

    @Override
    public final int getCount() {
        return BookRepository.instance.getKeywords().size();
    }

    @Override
    public final Object getItem(int position) {
        return getKeyword(position);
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
            result = inflater.inflate(R.layout.item_keyword_gridview, null);
        }

        TextView keyword = (TextView) result.findViewById(R.id.key_word_search_book);
        Keyword item = getKeyword(position);
        keyword.setTextColor(item.color);
        keyword.setTextSize(item.textSize);
        // Both branches set the typeface, so a reused row that was bold is reset to normal.
        if(item.bold){
            keyword.setTypeface(null, Typeface.BOLD);
        }else{
            keyword.setTypeface(null, Typeface.NORMAL);
        }
        keyword.setText(item.text);
        // A marquee runs only for single-line text and only while the TextView is selected; the
        // repeat limit of -1 makes it repeat without end.
        keyword.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        keyword.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        keyword.setMarqueeRepeatLimit(-1);
        keyword.setSelected(true);

        return result;
    }

}
