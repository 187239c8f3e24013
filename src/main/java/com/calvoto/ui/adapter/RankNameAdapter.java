/*
 * Lists the repository's ranking categories by name, one row per top-list entry, using the
 * category row layout and a cached view holder. Rows are read from the repository list on each
 * call, so after a redraw the count and the rows follow that list.
 */
package com.calvoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvoto.model.BookRepository;
import com.calvoto.model.RankItem;

import renmelio.calvoto.R;

public final class RankNameAdapter extends BaseAdapter {


    private LayoutInflater inflater;

    public RankNameAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    private static RankItem getCategory(int position) {
        return (RankItem) BookRepository.instance.getTopList().get(position);
    }

    @Override
    public final int getCount() {
        return BookRepository.instance.getTopList().size();
    }

    @Override
    public final Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        if (result == null) {
            // The holder is made only when a row is inflated, and it is kept as the row's tag for
            // reuse.
            result = inflater.inflate(R.layout.item_category, null);
            CategoryViewHolder holder = new CategoryViewHolder();
            holder.name = (TextView) result.findViewById(R.id.category_name);
            holder.count = (TextView) result.findViewById(R.id.category_count);
            result.setTag(holder);
        }

        CategoryViewHolder holder = (CategoryViewHolder) result.getTag();
        holder.name.setText(getCategory(position).name);
        // The count is always set to empty, so these rows show names only.
        holder.count.setText("");

        return result;
    }

}
