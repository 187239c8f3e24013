package com.calvoto.ui.mall;

import android.view.View;
import android.widget.AdapterView;

import com.calvoto.model.Keyword;

/**
 * Tapping a suggestion puts its text into the search box and searches it right away.
 */
final class ItemSelectListener implements AdapterView.OnItemClickListener {

    private SearchPage owner;

    ItemSelectListener(SearchPage owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Keyword item = (Keyword) parent.getItemAtPosition(position);
        String keyword = item.text;
        owner.searchInput.setText(keyword);
        owner.search(keyword);
    }
}
