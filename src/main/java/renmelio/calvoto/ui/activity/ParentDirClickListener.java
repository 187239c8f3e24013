/*
 * Handles the file browser's back button in three cases. From the scan view (navigationLevel 1) it
 * returns to the directory listing and restores the "扫描" button text that ScanClickListener
 * checks. At rootPath it leaves for the shelves. Anywhere else it trims the last path segment and
 * has FileOpenHandler reload the list.
 */
package renmelio.calvoto.ui.activity;

import android.os.Message;
import android.view.View;

import java.io.File;

final class ParentDirClickListener implements View.OnClickListener {
	private OpenLocalFileActivity activity;


	ParentDirClickListener(OpenLocalFileActivity activity) {
		this.activity = activity;
	}

    // 返回上一层按钮监听
    @Override
    public final void onClick(View view) {

        if (OpenLocalFileActivity.navigationLevel == 1) {
            OpenLocalFileActivity.navigationLevel = 0;
            activity.titleBar.showRightButton();
            activity.titleBar.setRightText("扫描");
            activity.gridAdapter = activity.buildFileAdapter(activity.currentPath);
            if (activity.gridAdapter != null) {
                activity.fileGrid.setAdapter(activity.gridAdapter);
                activity.fileGrid.setOnItemClickListener(new FileItemClickListener(activity));
            }
        } else if (activity.currentPath.equals(OpenLocalFileActivity.rootPath)) {
            activity.openShelves();
        } else {
            int sepIndex = activity.currentPath.lastIndexOf(File.separator);
            activity.currentPath = activity.currentPath.substring(0, sepIndex);
            Message msg = activity.actionHandler.obtainMessage(0);
            msg.obj = activity.currentPath;
            msg.arg1 = 0;
            // Posted at the front of the queue so the reload runs before other waiting messages;
            // arg1 0 selects the listing case.
            activity.actionHandler.sendMessageAtFrontOfQueue(msg);
        }
    }
}
