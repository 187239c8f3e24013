/*
 * Saves the tapped filter option and rebuilds the filter screen. The option text comes from the
 * options of the category named by the activity's dialog title. It is stored in the activity's
 * private preferences under the key given at construction, then the dialog is cancelled and
 * onCreate runs again with the saved state.
 */
package renmelio.calvoto.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

/**
 * 书城 筛选 Dialog Item setOnItemClickListener 监听类定义
 */

final class FilterOptionClickListener implements AdapterView.OnItemClickListener {

    private FilterActivity activity;
    private final String prefKey;
    private final AlertDialog dialog;

    FilterOptionClickListener(FilterActivity context, String filterCategory, AlertDialog alertDialog) {
        this.activity = context;
        this.prefKey = filterCategory;
        this.dialog = alertDialog;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {

        activity.dialogId = position;

        // Relies on FilterItemClickListener having set the dialog title to this category
        // beforehand.
        String[] options = activity.selectedFilter.get(activity.dialogTitle);
        System.out.println(options[position]);
        SharedPreferences preferences = activity.getSharedPreferences(
                activity.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefKey, options[position]);
        // commit writes synchronously, so the value is stored before the screen is rebuilt.
        editor.commit();
        dialog.cancel();
        activity.onCreate(activity.savedState);
    }
}
