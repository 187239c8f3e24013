/*
 * Updates OpenLocalFileActivity's scan screen from messages posted during a scan. Code 1 carries
 * the counts of scanned and readable files in "num1" and "num2". Code 2 marks the end: it hides
 * the progress bar, reports no readable files when fileItems is empty and relabels the cancel
 * button. Other codes are ignored.
 */
package renmelio.calvoto.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ScanProgressHandler extends Handler {
	private OpenLocalFileActivity activity;


	ScanProgressHandler(OpenLocalFileActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void handleMessage(Message message) {
        switch(message.what) {
            case 0x1:
                activity.statusText.setText("已扫描"+message.getData().getInt("num1")+"个文件");
                activity.pathText.setText("可读文件"+message.getData().getInt("num2")+"个");
                break;

            case 0x2:
                activity.progressBar.setVisibility(View.GONE);
                activity.statusText.setText("扫描结束");
                if(activity.fileItems.size()==0){
                    activity.pathText.setText("无可读文件");
                }
                activity.cancelButton.setText("确定");
                break;

        }
    }
}
