/*
 * Adapts the category list held by the shared BookRepository into list rows, each showing a
 * category name and its book count. Count and items are read from the repository on every call, so
 * rows follow the list's current contents, and getView reuses recycled rows through a
 * PairViewHolder kept as the row's tag.
 */
package com.calvoto.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvoto.model.BookRepository;
import com.calvoto.model.Category;

import renmelio.calvoto.R;

public final class CategoryNameAdapter extends BaseAdapter {
	
    /**
     * Built once from the constructor's context and used only to inflate new rows.
     */
    private LayoutInflater inflater;

    public CategoryNameAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
    }

    /**
     * Each category entry is a Category whose name and book count are shown.
     */
    private static Category getCategory(int position) {
           return (Category) BookRepository.instance.getCategories().get(position);
    }

    @Override
    public final int getCount() {
            // Read live on each call, so getItem and getView must index the same repository list
            // this count comes from.
            return BookRepository.instance.getCategories().size();
    }

    @Override
    public final Object getItem(int position) {
            return getCategory(position);
    }

    @Override
    public final long getItemId(int position) {
            // The id is just the position, so ids shift whenever the repository list changes.
            return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
            // Only a freshly inflated row gets a holder; a recycled convertView already carries
            // one in its tag, which is why the cast on the next lines works for both cases.
            if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.item_category, null);
                    PairViewHolder holder = new PairViewHolder();
                    holder.primary = ((TextView)convertView.findViewById(R.id.category_name));
                    holder.secondary = ((TextView)convertView.findViewById(R.id.category_count));
                    convertView.setTag(holder);
            }
            PairViewHolder holder = (PairViewHolder)convertView.getTag();
            holder.primary.setText((getCategory(position)).name);
            // Shows the count as "共N本", e.g. a count of 12 gives "共12本".
            holder.secondary.setText("共" + getCategory(position).bookCount + "本");
            return convertView;
    }
}
