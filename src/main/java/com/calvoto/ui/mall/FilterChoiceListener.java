/*
 * Handles a choice made in a filter dialog: the tapped index picks a Tag from the option list and
 * stores both index and Tag in one of four SearchFilter slots chosen by kind, then shows the Tag's
 * name in the label.
 */
package com.calvoto.ui.mall;

import android.content.DialogInterface;
import android.widget.TextView;

import com.calvoto.model.SearchFilter;
import com.calvoto.model.Tag;

import java.util.List;

final class FilterChoiceListener implements DialogInterface.OnClickListener {

    private final TextView label;
    private final String[] choices;
    private final int kind;
    private final SearchFilter filter;
    private final List options;
    private ShowTagDialogListener owner;

    FilterChoiceListener(ShowTagDialogListener owner, TextView label, String[] choices,
            int kind, SearchFilter filter, List options) {
        this.owner = owner;
        this.label = label;
        this.choices = choices;
        this.kind = kind;
        this.filter = filter;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The label first shows the dialog's text; kinds 0 to 3 then replace it with the Tag's
        // name, while any other kind leaves the filter unchanged.
        label.setText(choices[which]);
        switch (kind) {
            case 0:
                filter.categoryIndex = which;
                // Options must line up index for index with choices and hold Tag objects. Example:
                // kind 0, which 2 sets categoryIndex to 2 and category to options.get(2).
                filter.category = (Tag) options.get(which);
                label.setText(filter.category.name);
                break;
            case 1:
                filter.tagIndex = which;
                filter.tag = (Tag) options.get(which);
                label.setText(filter.tag.name);
                break;
            case 2:
                filter.wordCountIndex = which;
                filter.wordCount = (Tag) options.get(which);
                label.setText(filter.wordCount.name);
                break;
            case 3:
                filter.progressIndex = which;
                filter.progress = (Tag) options.get(which);
                label.setText(filter.progress.name);
                break;
        }
    }
}
