package com.calvoto.ui.mall;

import android.view.View;
import android.widget.AdapterView;

import com.calvoto.model.Segment;

/**
 * Tapping a suggestion puts its key into the search box and searches it right away.
 */
final class ItemSelectListener implements AdapterView.OnItemClickListener {

    private SearchPage owner;

    ItemSelectListener(SearchPage owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Segment segment = (Segment) parent.getItemAtPosition(position);
        String keyword = segment.key;
        owner.searchInput.setText(keyword);
        owner.search(keyword);
    }
}
