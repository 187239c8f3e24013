/*
 * Shows the settings screen and runs the "check for updates" action. onCreate sets up a small
 * title bar whose left button gets a finish listener, then inflates the preference list from an
 * XML resource. Clicking the preference keyed "update" shows a cancelable, indeterminate progress
 * dialog. It then starts an UpdateInfoRequest for the books BookStore reports as needing a check,
 * and SettingVersionCallback receives the result. startFileWorker stores a path's extension and
 * base name in this activity's fields before it hands the path to a SettingFileWorker on a new
 * thread.
 */
package renmelio.calvoto.ui.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.Html;

import com.calvoto.model.BookStore;
import com.calvoto.net.UpdateInfoRequest;
import com.calvoto.ui.widget.TitleBarSmall;

import java.util.ArrayList;

import renmelio.calvoto.R;

/**
 * Preference实现设置的activity类，实现点击检验更新功能。
 */
public class PreferenceSetting extends PreferenceActivity
{
	/**
	 * A new dialog is created on each update click and kept here. Before the first click it is
	 * null, which dismissDialog accepts.
	 */
	ProgressDialog progressDialog;

	private int retryCount = 0;

	Handler handler = new SettingHandler(this);

	String fileExtension = "";
	String fileName = "";

	private String cachedVersion = "";

	/**
	 * A null dialog is ignored. Otherwise cancel runs any cancel listener before the dialog is
	 * closed, and dismiss then makes sure it is gone.
	 */
	public static void dismissDialog(ProgressDialog dialog) {
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
		}
	}

	/** 记录文件的扩展名和文件名，并在新线程中处理该文件。 */
	static void startFileWorker(PreferenceSetting setting, String path) {
		// Example: "/sdcard/books/Novel.TXT" gives extension "txt" and name "Novel". The path must
		// have a '.' after its last '/'. If it does not, the substring on the next line gets a bad
		// range and throws before the try below is reached.
		setting.fileExtension = path.substring(path.lastIndexOf(".") + 1, path.length()).toLowerCase();
		setting.fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
		try {
			// This try catches only a failure to create or start the thread. Exceptions thrown
			// inside the worker surface on that thread.
			new Thread(new SettingFileWorker(setting, path)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up this package's own PackageInfo. If the lookup throws, the method returns "".
	 */
	public final String getVersionName() {
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shelves_setting);
		TitleBarSmall titleBar = (TitleBarSmall) findViewById(R.id.title_bar);
		titleBar.setLeftButtonBackground(R.drawable.arrow_button_drawable);
		titleBar.setLeftText(getString(R.string.back));
		titleBar.setTitle(getString(R.string.set), true);
		titleBar.setLeftClickListener(new SettingFinishListener(this));

		addPreferencesFromResource(R.xml.shelves_preference);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference.getKey().equals("update")) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(Html.fromHtml("<font color='white'>正在检测新版本，请稍等...</font>"));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();
			// 提交请求
			ArrayList books = (ArrayList) BookStore.getBooksNeedingCheck(getContentResolver());
			// The request runs asynchronously, so this method returns at once. The click still
			// goes to the superclass, so the default preference handling runs for every key.
			new UpdateInfoRequest(new SettingVersionCallback(this), books).execute();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
