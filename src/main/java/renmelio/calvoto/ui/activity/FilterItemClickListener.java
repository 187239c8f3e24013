/*
 * Opens the option dialog for one of the first four filter categories. The tapped position is
 * stored as the selected index. For positions 0 to 3, that category's options go to
 * showFilterDialog and its name becomes the dialog title; other positions only set the index.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;
import android.widget.AdapterView;

final class FilterItemClickListener implements AdapterView.OnItemClickListener {

	private FilterActivity activity;

	FilterItemClickListener(final FilterActivity context) {
		activity = context;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// 获取点击的是哪个String
		activity.selectedIndex = position;

		if (position == 0) {
			activity.showFilterDialog(activity.selectedFilter
					.get(activity.filterNames[0]));
			// Set after the dialog opens, which works because FilterOptionClickListener reads the
			// title only when an option is tapped.
			activity.dialogTitle = activity.filterNames[0];
		}
		if (position == 1) {
			activity.showFilterDialog(activity.selectedFilter
					.get(activity.filterNames[1]));
			activity.dialogTitle = activity.filterNames[1];
		}
		if (position == 2) {
			activity.showFilterDialog(activity.selectedFilter
					.get(activity.filterNames[2]));
			activity.dialogTitle = activity.filterNames[2];
		}
		if (position == 3) {
			activity.showFilterDialog(activity.selectedFilter
					.get(activity.filterNames[3]));
			activity.dialogTitle = activity.filterNames[3];
		}

	}
}
