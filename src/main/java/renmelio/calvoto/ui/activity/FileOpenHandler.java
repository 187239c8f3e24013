/*
 * Runs file-browser actions posted to OpenLocalFileActivity, choosing the action by msg.arg1 with
 * the path in msg.obj. Values 0 and 1 list a directory into the grid, moving currentPath back one
 * segment when the directory cannot be listed. Value 2 opens a book: from the store if an entry
 * already exists for the path's id, otherwise by starting an import task behind the open-file
 * dialog. Any other arg1 value only updates the title.
 */
package renmelio.calvoto.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

final class FileOpenHandler extends Handler {
	private OpenLocalFileActivity activity;


	FileOpenHandler(OpenLocalFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// A book path is never put in the title; every other value is.
		if (msg.arg1 != 2) {
			this.activity.updateTitle((String) msg.obj);
		}

		switch (msg.arg1) {
		case 0: {
            String dirPath = (String) msg.obj;
            this.activity.gridAdapter = this.activity.buildFileAdapter(dirPath);
            // A null adapter is treated as a directory that cannot be opened.
            if (this.activity.gridAdapter != null) {
                this.activity.fileGrid.setAdapter(this.activity.gridAdapter);
                this.activity.gridAdapter.notifyDataSetChanged();
                this.activity.titleBar.setTitle(
                        OpenLocalFileActivity.relativePath(this.activity.currentPath),
                        false);
            } else {
                int sepIndex = this.activity.currentPath
                        .lastIndexOf(File.separator);
                // Steps back one level, so "/sdcard/books/a" becomes "/sdcard/books".
                this.activity.currentPath = this.activity.currentPath.substring(0,
                        sepIndex);
                Toast.makeText(this.activity.getApplicationContext(),
                        "can't open!", Toast.LENGTH_SHORT).show();
            }
        }
            break;

		// Same as case 0 except that the toast text comes from a string resource.
		case 1: {
            String dirPath = (String) msg.obj;
            this.activity.gridAdapter = this.activity.buildFileAdapter(dirPath);
            if (this.activity.gridAdapter != null) {
                this.activity.fileGrid.setAdapter(this.activity.gridAdapter);
                this.activity.gridAdapter.notifyDataSetChanged();
                this.activity.titleBar.setTitle(
                        OpenLocalFileActivity.relativePath(this.activity.currentPath),
                        false);
            } else {
                int sepIndex = this.activity.currentPath
                        .lastIndexOf(File.separator);
                this.activity.currentPath = this.activity.currentPath.substring(0,
                        sepIndex);
                AppUtils.showToastWithDuration(this.activity.getApplicationContext(),
                        this.activity.getString(R.string.cannotopen), Toast.LENGTH_SHORT);
            }
        }
            break;

		case 2: {
            String bookFilePath = (String) msg.obj;
            // The id is the absolute hash of the full path in decimal, the same id the import
            // tasks give the book, so a path imported earlier is found here. Math.abs leaves
            // Integer.MIN_VALUE negative, so that hash yields "-2147483648".
            boolean isBookExisted = BookStore.hasBookOfType(this.activity.getContentResolver(),
                    Math.abs(bookFilePath.hashCode()) + "", 1);
            if (isBookExisted) {
                OpenLocalFileActivity.openReader(this.activity,
                        Math.abs(bookFilePath.hashCode()) + "");
            } else {
                AsyncTask task = this.activity.createImportTask(bookFilePath);
                task.execute(new String[]{bookFilePath});
                // The task is kept on the open-file dialog, which hides it once the import finishes.
                this.activity.openFileDialog.task = task;
                String pathWithoutExtension = OpenLocalFileActivity.stripExtension(bookFilePath);
                StringBuilder builder = new StringBuilder("正在打开<<");
                // The dialog names the book by the text after the last "/" of the path once its
                // extension is stripped.
                String bookname = pathWithoutExtension.substring(pathWithoutExtension.lastIndexOf("/") + 1);
                this.activity.openFileDialog.setMessage(builder.append(bookname)
                        .append(">>").toString());
                this.activity.openFileDialog.show();
            }
        }
            break;
		}
	}
}
