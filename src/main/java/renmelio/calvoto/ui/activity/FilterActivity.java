/*
 * Shows four filter rows, each a localized filter name with its chosen value, and keeps the values
 * in the private preferences file "filter", keyed by those names. onCreate loads the names and
 * default values from string resources, then overrides the values with saved ones and builds the
 * row list. Row clicks go to FilterItemClickListener. showFilterDialog lists the options for the
 * row at selectedIndex and passes choices to FilterOptionClickListener with that row's name and
 * the open dialog. Values are written back on start, restart, pause, stop and destroy.
 */
package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renmelio.calvoto.R;

public class FilterActivity extends Activity {
	private ArrayList filterItems;
	HashMap<String, String[]> selectedFilter;
	String dialogTitle;

	/**
	 * The two id arrays, filterNames, filterValues and the fixed indexes in saveFilters and
	 * onCreate must all stay at length four and in the same row order.
	 */
	private int[] filterNameIds = { R.string.work_classification, R.string.entry_label, R.string.words_work,
			R.string.writing_progress };

	private int[] filterValueIds = { R.string.all, R.string.all, R.string.all, R.string.all };

	private ListView filterList;

	String[] filterNames = new String[4];
	private String[] filterValues = new String[4];

	Bundle savedState;

	String prefsName = "filter";

	int dialogId = -1;
	int selectedIndex;
	String selectedOption;

	/**
	 * Type "activity" builds two-column rows from names and values. Type "dialog_adapter" builds
	 * one-column rows from names only, so values may be null. Any other type returns null.
	 */
	private SimpleAdapter createAdapter(String[] names, String[] values, String type) {
		List data = new ArrayList();

		SimpleAdapter adapter = null;

		if (type.equals("activity")) {

			for (int i = 0; i < names.length; i++) {

				Map map = new HashMap();
				map.put("filter_name", names[i]);
				map.put("all", values[i]);
				data.add(map);
			}

			adapter = new SimpleAdapter(this, data, R.layout.list_item_filter, new String[] { "filter_name", "all" },
					new int[] { R.id.filter_name, R.id.filter_all });
		}
		if (type.equals("dialog_adapter")) {
			for (int i = 0; i < names.length; i++) {

				Map map = new HashMap();
				map.put("filter_name", names[i]);
				data.add(map);
			}
			adapter = new SimpleAdapter(this, data, R.layout.dialog_filter, new String[] { "filter_name" },
					new int[] { R.id.dialog_view });
		}

		return adapter;

	}

	/**
	 * Preference keys are the localized filter names, so a change of language changes the keys
	 * being written. Each row's value is written under that row's own key.
	 */
	private void saveFilters() {
		final SharedPreferences.Editor editor = getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString(filterNames[0], filterValues[0]);
		editor.putString(filterNames[1], filterValues[1]);
		editor.putString(filterNames[2], filterValues[2]);
		editor.putString(filterNames[3], filterValues[3]);
		editor.commit();
	}

	public final void showFilterDialog(String[] options) {
		// selectedIndex must already point at a row, 0 to 3. That row's name titles the dialog and
		// is passed to the option listener.
		String selectedFilterName = filterNames[selectedIndex];
		System.out.println(selectedFilterName);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_list, null);
		view.setBackgroundColor(Color.WHITE);
		TextView titleView = (TextView) view.findViewById(R.id.textview1);
		titleView.setText(selectedFilterName);
		final ListView list = (ListView) view.findViewById(R.id.listview1);
		list.setBackgroundResource(R.drawable.shape);
		list.setAdapter(createAdapter(options, null, "dialog_adapter"));
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// 为列表项的单击事件绑定事件监听器
		list.setOnItemClickListener(new FilterOptionClickListener(this, selectedFilterName, dialog));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.filter);

		for (int i = 0; i < filterNameIds.length; i++) {
			filterNames[i] = getResources().getString(filterNameIds[i]);
		}

		for (int i = 0; i < filterValueIds.length; i++) {
			filterValues[i] = getResources().getString(filterValueIds[i]);
		}

		this.savedState = savedInstanceState;
		System.out.println("creat");

		filterList = (ListView) findViewById(R.id.listview);
		filterList.setBackgroundResource(R.drawable.shape);
		SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Each value falls back to the row's default when its key is absent, so a saved choice is
		// shown again on every (re)open.
		filterValues[0] = prefs.getString(filterNames[0], filterValues[0]);
		filterValues[1] = prefs.getString(filterNames[1], filterValues[1]);
		filterValues[2] = prefs.getString(filterNames[2], filterValues[2]);
		filterValues[3] = prefs.getString(filterNames[3], filterValues[3]);
		// When dialogId is -1, the first map of the "filter" parcelable list extra becomes
		// selectedFilter, so this path needs that extra to be present.
		if (dialogId == -1) {
			System.out.println("dialog_id==-1");
			filterItems = getIntent().getParcelableArrayListExtra("filter");
			selectedFilter = (HashMap) filterItems.get(0);

			filterList.setAdapter(createAdapter(filterNames, filterValues, "activity"));

		} else {
			System.out.println(selectedIndex);

			System.out.println("OK!!");
			filterList.setAdapter(createAdapter(filterNames, filterValues, "activity"));

		}

		filterList.setOnItemClickListener(new FilterItemClickListener(this));

	}

	@Override
	protected void onDestroy() {
		saveFilters();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Saving at each lifecycle step keeps the stored values in line with the rows whenever the
		// screen leaves the foreground or comes back.
		saveFilters();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		saveFilters();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		saveFilters();
		super.onStart();
	}

	@Override
	protected void onStop() {
		saveFilters();
		super.onStop();
	}
}
