/*
 * Opens a pick-one dialog for a filter group when its value view is clicked. Each Tag's name
 * becomes an entry and the group's label becomes the title. The choice goes to a
 * FilterChoiceListener along with the view, names, index, filter and tags.
 */
package com.calvoto.ui.mall;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.calvoto.model.SearchFilter;
import com.calvoto.model.Tag;

final class ShowTagDialogListener implements View.OnClickListener {
	private final List tags;
	private final List labels;
	private final int index;
	private final TextView valueView;
	private final SearchFilter filter;
	private FilterGroupAdapter adapter;

	ShowTagDialogListener(FilterGroupAdapter adapter, List tags,
			List labels, int index, TextView valueView, SearchFilter filter) {
		this.adapter = adapter;
		this.tags = tags;
		this.labels = labels;
		this.index = index;
		this.valueView = valueView;
		this.filter = filter;
	}

	@Override
	public final void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				adapter.panel.activity);
		String[] tagNames = new String[tags.size()];
		for (int i = 0; i < tagNames.length; ++i)
			tagNames[i] = ((Tag) tags.get(i)).name;
		// labels holds label/option pairs, so the group's label sits at index*2. For example,
		// index 1 reads element 2.
		builder.setTitle((String) labels.get(index * 2));
		builder.setItems(tagNames, new FilterChoiceListener(this,
				valueView, tagNames, index, filter, tags));
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
