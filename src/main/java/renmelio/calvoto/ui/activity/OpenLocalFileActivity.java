/*
 * Browses external storage for book files ending in .txt, .ks or .umd, showing one directory at a
 * time in a grid, and can scan the whole tree for such files. buildFileAdapter lists a directory
 * for the grid. scanFiles walks the tree recursively, filling a list and posting progress counts
 * to uiHandler. Back leaves the scan view, steps up one directory through actionHandler, or at the
 * storage root brings the shelves screen forward. rootPath and sdCardLabel are static and set in
 * onCreate, and relativePath uses both.
 */
package renmelio.calvoto.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoto.ui.widget.TitleBarSmall;
import com.calvoto.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

import renmelio.calvoto.R;

public class OpenLocalFileActivity extends AbsActivity {

	/**
	 * Static, so it is shared by every instance. At 1, back rebuilds the browser grid for
	 * currentPath and restores the right button text; at 0, back navigates directories.
	 */
	static int navigationLevel = 0;

	ProgressBar progressBar;
	public TextView statusText;
	public TextView pathText;
	Button cancelButton;
	Handler uiHandler;
	OpenFileProgressDialog openFileDialog;
	String currentPath = "";
	TitleBarSmall titleBar;
	ArrayList fileItems;
	private CharSequence currentDirPath;
	boolean scanning;
	private ArrayList foundFiles;
	public int scannedCount;
	public int matchedCount;
	Handler actionHandler;
	GridView fileGrid = null;
	BaseAdapter gridAdapter = null;
	private HashMap itemCache;
	public Dialog progressDialog;
	private final BroadcastReceiver mediaReceiver;
	public static String rootPath = "";
	private static String sdCardLabel = "";

	public OpenLocalFileActivity() {
		itemCache = new HashMap();
		actionHandler = new FileOpenHandler(this);
		mediaReceiver = new MediaEventReceiver(this);
		fileItems = new ArrayList();
		currentDirPath = "";
		scanning = false;
		foundFiles = new ArrayList();
	}

	/**
	 * Returns the index of the first occurrence of part. It collects the text before the match and
	 * trims the tail one character per round until only part is left or part is gone. For
	 * "book.txt" and ".txt": prefix becomes "book", the text ".tx" no longer contains ".txt", so
	 * the result is 4.
	 */
	private static int firstIndexOf(String text, String part) {
		String prefix = "";
		int partLength = part.length();
		while (true) {
			if (!text.contains(part))
				return prefix.length();
			int index = text.indexOf(part);
			prefix = prefix + text.substring(0, index);
			text = text.substring(index, -1 + text.length());
			if (text.length() == partLength)
				return prefix.length();
		}
	}

	/**
	 * Walks the directory depth first, adding a map with image, name and full path for each file
	 * name ending in a supported extension. Clearing scanning stops the walk at the next entry,
	 * nested calls included. Each non-hidden entry bumps scannedCount and posts message 1 with
	 * num1 = scanned and num2 = matched, so uiHandler must be created first through
	 * createUiHandler.
	 */
	private void scanFiles(ArrayList resultsList, File directory) {

		File[] fileList = directory.listFiles();

		if (fileList != null) {
			int fileCount = fileList.length;

			currentDirPath = directory.getAbsolutePath();

			for (int i = 0; i < fileCount; i++) {
				if (scanning == false) {
					break;
				}
				String fileName = fileList[i].getName();

				// skip hidden files on *nix systems.
				if (fileList[i].isHidden()) {
					continue;
				}

				scannedCount++;

				// get file extension
				int extIndex = fileName.lastIndexOf('.');
				String extension = "";
				if (extIndex != -1) {
					extension = fileName.substring(extIndex + 1).toLowerCase();
				}
				try {
					boolean matchFound = fileName.endsWith(".txt") || fileName.endsWith(".ks")
							|| fileName.endsWith(".umd");
					// keep only supported book files
					if (matchFound) {
						HashMap item = new HashMap();
						item.put("itemImage", R.drawable.txt_img);
						item.put("itemText", fileName);
						item.put("itemPath", fileList[i].getAbsolutePath());
						resultsList.add(item);
						matchedCount++;
					}

					// update UI
					Message updateMsg = new Message();
					updateMsg.what = 1;
					Bundle bundle = new Bundle();
					bundle.putInt("num1", scannedCount);
					bundle.putInt("num2", matchedCount);
					updateMsg.setData(bundle);

					uiHandler.sendMessage(updateMsg);
				} catch (PatternSyntaxException e) {
					e.printStackTrace();
				}

				// Recursion comes after the progress message, so a directory is counted before its
				// contents.
				if (fileList[i].isDirectory()) {
					scanFiles(resultsList, fileList[i]);
				}
			}
		}
	}

	// lets other classes of this package run the private scan
	static void runScan(OpenLocalFileActivity activity, ArrayList resultsList, File directory) {
		activity.scanFiles(resultsList, directory);
	}

	final void openShelves() {
		Intent intent = new Intent(this, ShelvesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	static void openReader(OpenLocalFileActivity activity, String bookId) {
		Intent intent = new Intent(activity, ReadingActivity.class);
		intent.putExtra("BOOK_INTERNAL_ID", bookId);
		activity.startActivity(intent);
	}

	/**
	 * Swaps the rootPath prefix for the card label. With root "/sd", "/sd/books" gives label +
	 * "/books" and "/sd" gives the label alone. The path should start with rootPath.
	 */
	public static String relativePath(String path) {
		int rootIndex = path.indexOf(rootPath);
		int rootLength = rootPath.length();
		int pathLength = path.length();
		String result;
		if (pathLength == rootLength) {
			result = sdCardLabel;
		} else {
			result = sdCardLabel + path.substring(rootIndex + rootLength, pathLength);
		}
		return result;
	}

	/**
	 * Cuts at the first occurrence of the matching extension, so "book.txt" gives "book". Any
	 * other ending is returned unchanged.
	 */
	public static String stripExtension(String filePath) {
		if (filePath.endsWith(".txt")) {
			filePath = filePath.substring(0, firstIndexOf(filePath, ".txt"));
		} else if (filePath.endsWith(".ks")) {
			filePath = filePath.substring(0, firstIndexOf(filePath, ".ks"));
		} else if (filePath.endsWith(".umd")) {
			filePath = filePath.substring(0, firstIndexOf(filePath, ".umd"));
		}
		return filePath;
	}

	static void createUiHandler(OpenLocalFileActivity activity) {
		activity.uiHandler = new ScanProgressHandler(activity);
	}

	/**
	 * Returns the text after the last separator. A path without one comes back whole, since
	 * lastIndexOf gives -1 and the substring starts at 0.
	 */
	static String fileName(String path) {
		return path.substring(path.lastIndexOf(File.separatorChar) + 1);
	}

	/**
	 * An empty path, or a directory that cannot be listed, gives null, which the callers check.
	 */
	public final BaseAdapter buildFileAdapter(String dirPath) {
		ArrayList items = null;

		if (dirPath.length() > 0 && dirPath != null) {
			File dir = new File(dirPath);
			File[] dirContent = dir.listFiles();
			int len;
			int icons[];
			String icontext[];
			ArrayList tempFiles;

			tempFiles = new ArrayList();

			if (dirContent != null) {
				len = dirContent.length;
				int kept = 0;
				icontext = new String[len];
				icons = new int[len];

				// Dotfiles, hidden files and unsupported files are skipped. kept counts the kept
				// entries, so the arrays may have an unused tail.
				for (File item : dirContent) {
					String filename = item.getName();

					if (filename.startsWith(".")) {
						continue;
					}

					// Directories are kept even when hidden, unless their name starts with a dot.
					// Files must be visible and end in a supported extension.
					if (item.isDirectory()) {
						icons[kept] = R.drawable.folder_;
					} else if (item.isHidden()) {
						continue;
					} else if (item.isFile()) {
						if (filename.endsWith(".txt")) {
							icons[kept] = R.drawable.txt_img;
						} else if (filename.endsWith(".ks")) {
							icons[kept] = R.drawable.txt_img;
						} else if (filename.endsWith(".umd")) {
							icons[kept] = R.drawable.txt_img;
						} else {
							continue;
						}
					}

					icontext[kept] = filename;
					kept++;
				}

				for (int i = 0; i < kept; i++) {
					HashMap item = new HashMap();
					item.put("itemImage", icons[i]);
					item.put("itemText", icontext[i]);
					tempFiles.add(item);
				}

				// Grid entries carry only image and name, unlike scan results, which also carry
				// the path. FileItemComparator sets the order.
				Collections.sort(tempFiles, new FileItemComparator(this));

				items = tempFiles;
			}
		}
		return items == null ? null : new FileInfoAdapter(this, items);
	}

	public final BaseAdapter buildItemAdapter(ArrayList items) {
		return new FileInfoAdapter(this, items);
	}

	/**
	 * At rootPath the left button gets the bookshelves text; anywhere else it gets the
	 * superior_txt text.
	 */
	public final void updateTitle(String path) {
		if (path.equals(rootPath))
			this.titleBar.setLeftText(getString(R.string.bookshelves_txt));
		else
			this.titleBar.setLeftText(getString(R.string.superior_txt));
		this.titleBar.invalidate();
	}

	/**
	 * Picks the import task by extension. Any other ending gives null, so callers must check.
	 */
	public final AsyncTask createImportTask(String path) {
		AsyncTask task = null;

		if (path.endsWith(".txt")) {
			task = new TxtImportTask(this);
		} else if (path.endsWith(".ks")) {
			task = new KsImportTask(this);
		} else if (path.endsWith(".umd")) {
			task = new UmdImportTask(this);
		}

		return task;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Media broadcasts carry file: URIs, so the filter needs the file scheme or none of these
		// actions would match.
		IntentFilter mediaFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
		mediaFilter.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
		mediaFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		mediaFilter.addAction("android.intent.action.MEDIA_REMOVED");
		mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		mediaFilter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
		mediaFilter.addDataScheme("file");

		registerReceiver(mediaReceiver, mediaFilter);

		openFileDialog = new OpenFileProgressDialog(this, this);
		setContentView(R.layout.open_local_file);

		fileGrid = (GridView) findViewById(R.id.open_file_info_gridview);

		titleBar = (TitleBarSmall) findViewById(R.id.open_local_titlebar);
		titleBar.setLeftButtonBackground(R.drawable.arrow_button_drawable);
		titleBar.setLeftText(getString(R.string.bookshelves_txt));
		titleBar.showRightButton();
		titleBar.setRightText("扫描");
		titleBar.setLeftText(getString(R.string.bookshelves_txt));

		sdCardLabel = getResources().getString(R.string.SdCard);

		// Without mounted storage no adapter is set and the left button is disabled. The click
		// listeners below are attached in both cases.
		if (AppUtils.isExternalStorageMounted()) {
			rootPath = "" + Environment.getExternalStorageDirectory();
			currentPath = rootPath;
			navigationLevel = 0;

			gridAdapter = buildFileAdapter(currentPath);

			titleBar.setTitle(relativePath(currentPath), false);

			if (gridAdapter != null) {
				fileGrid.setAdapter(gridAdapter);
				fileGrid.setOnItemClickListener(new FileItemClickListener(this));
			}
		} else {
			AppUtils.showToastWithDuration(this, getString(R.string.check_sdcard), Toast.LENGTH_SHORT);
			titleBar.disableLeftButton();
		}

		titleBar.setLeftClickListener(new ParentDirClickListener(this));
		titleBar.setRightClickListener(new ScanClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		// 设置点击后退键来返回上层目录
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {

			if (navigationLevel == 1) {
				navigationLevel = 0;
				titleBar.setRightText("扫描");

				// show file browser
				gridAdapter = buildFileAdapter(currentPath);

				if (gridAdapter != null) {
					fileGrid.setAdapter(gridAdapter);
					fileGrid.setOnItemClickListener(new FileItemClickListener(this));
				}
			} else if (currentPath.equals(rootPath)) {
				openShelves();
			} else {
				// Climbs one level, so "/sd/books" becomes "/sd". The path goes to actionHandler
				// as message 0 with arg1 0, at the front of the queue, so it is handled before
				// other pending messages.
				int sepIndex = currentPath.lastIndexOf(File.separator);
				currentPath = currentPath.substring(0, sepIndex);
				Message message = actionHandler.obtainMessage(0);
				message.obj = currentPath;
				message.arg1 = 0;
				actionHandler.sendMessageAtFrontOfQueue(message);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// The media receiver registered in onCreate goes with the screen.
		unregisterReceiver(mediaReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Drops pending messages 0, 1 and 2 so that none of them is handled after the screen
		// leaves the foreground.
		actionHandler.removeMessages(1);
		actionHandler.removeMessages(0);
		actionHandler.removeMessages(2);
		super.onPause();
	}
}
