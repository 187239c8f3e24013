/*
 * Prepares and runs a scan of the activity's current directory into its fileItems list. The
 * constructor resets the scanned and matched counters, inflates a non-cancelable progress dialog,
 * stores its bar, texts and button on the activity, and calls createUiHandler. It builds and shows
 * views, so it must run on the UI thread. run then clears the list, sets scanning, calls runScan,
 * sends message 2 to uiHandler, and clears scanning.
 */
package renmelio.calvoto.ui.activity;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import renmelio.calvoto.R;

final class LocalFileLoader implements Runnable {
    final OpenLocalFileActivity activity;

    public LocalFileLoader(OpenLocalFileActivity activity) {
        this.activity = activity;

        // The dialog is created once and reused across scans; its content view is replaced with a
        // fresh layout each time.
        if (null == this.activity.progressDialog) {
            this.activity.progressDialog = new Dialog(this.activity, R.style.FullHeightDialog);
        }
        this.activity.scannedCount = 0;
        this.activity.matchedCount = 0;

        View layout = LayoutInflater.from(this.activity).inflate(R.layout.dialog_local_file_filter,
                    (ViewGroup) this.activity.findViewById(R.id.dialog_main));
          this.activity.progressBar = (ProgressBar) layout.findViewById(R.id.dialog_progressbar);
          this.activity.progressBar.setVisibility(View.VISIBLE);
          this.activity.statusText = (TextView) layout.findViewById(R.id.dialog_text1);
          this.activity.pathText = (TextView) layout.findViewById(R.id.dialog_text2);
          this.activity.cancelButton = (Button) layout.findViewById(R.id.dialog_button);
          // The cancel button's listener receives this loader rather than the activity.
          this.activity.cancelButton.setOnClickListener(new OpenFileConfirmListener(this));
          OpenLocalFileActivity.createUiHandler(this.activity);
          this.activity.progressDialog.setContentView(layout);
          this.activity.progressDialog.show();
          this.activity.progressDialog.setCancelable(false);
    }

    @Override
    public void run() {
        File dir = new File(this.activity.currentPath);

        // The list is emptied first, so a rescan does not add to the previous results.
        this.activity.fileItems.clear();
        this.activity.scanning = true;
        OpenLocalFileActivity.runScan(this.activity, this.activity.fileItems, dir);
        // Message 2 is sent only once runScan has returned, and scanning is cleared only after it
        // is sent.
        this.activity.uiHandler.sendEmptyMessage(2);
        this.activity.scanning = false;
    }
}
