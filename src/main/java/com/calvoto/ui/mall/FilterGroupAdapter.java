/*
 * Lists the mall's filter groups as rows, one per name/option-list pair in entries. Each row shows
 * the group name and the option selected by the index stored in the page's SearchFilter. A click
 * hands the options, the value view and the filter to ShowTagDialogListener. Drawing a row also
 * copies the selected Tag into the filter, so the filter's Tag fields are current only for rows
 * that have been drawn.
 */
package com.calvoto.ui.mall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvoto.model.SearchFilter;
import com.calvoto.model.Tag;

import java.util.List;

import renmelio.calvoto.R;

final class FilterGroupAdapter extends BaseAdapter {
    final BookMallPage panel;
    // Alternates a group name (even index) with its option list (following odd index).
    private final List entries;

    FilterGroupAdapter(BookMallPage panel, List entries) {
            this.panel = panel;
            this.entries = entries;
    }

    /**
     * Gives the name of the option at optionIndex in the row's list; an index outside the list's
     * range is not guarded.
     */
    private String getValueText(int position, int optionIndex) {
            return ((Tag)this.getOptions(position).get(optionIndex)).name;
    }

    private List getOptions(int position) {
            // A row's options sit in the odd slot after its name; for example, row 2 reads entries
            // index 5.
            return (List)entries.get(position * 2 + 1);
    }

    @Override
    public final int getCount() {
            // Integer division drops an unpaired trailing name; for example, 9 entries give 4
            // rows.
            return entries.size() / 2;
    }

    @Override
    public final Object getItem(int position) {
            return this.getOptions(position);
    }

    @Override
    public final long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused, so each call inflates a fresh row and builds a new
            // click listener.
            LayoutInflater inflater = LayoutInflater.from(panel.activity);
            View filterItem = inflater.inflate(R.layout.filter_item_in_filter_main, null);
            TextView nameView = (TextView)filterItem.findViewById(R.id.filter_item_name);
            TextView valueView = (TextView)filterItem.findViewById(R.id.filter_item_value);
            nameView.setText((String)entries.get(position * 2));
            SearchFilter filter = panel.getFilterModel();
            List optionList = getOptions(position);
            // Rows 0 to 3 are fixed as category, tag, word count and progress; drawing a row also
            // writes the selected Tag back into the shared filter.
            switch (position) {
            case 0:
                    valueView.setText(getValueText(position, filter.categoryIndex));
                    filter.category = (Tag)optionList.get(filter.categoryIndex);
                    break;
            case 1:
                    valueView.setText(getValueText(position, filter.tagIndex));
                    filter.tag = (Tag)optionList.get(filter.tagIndex);
                    break;
            case 2:
                    valueView.setText(getValueText(position, filter.wordCountIndex));
                    filter.wordCount = (Tag)optionList.get(filter.wordCountIndex);
                    break;
            case 3:
                    valueView.setText(getValueText(position, filter.progressIndex));
                    filter.progress = (Tag)optionList.get(filter.progressIndex);
                    // Positions above 3 leave the value text unset and change nothing in the
                    // filter.
                    break;
            }
            filterItem.setClickable(true);
            filterItem.setOnClickListener(new ShowTagDialogListener(this, optionList, entries, position, valueView, filter));
            return filterItem;
    }
}
