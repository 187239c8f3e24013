/*
 * Starts a background file scan only when the title bar's right button reads "扫描". The button is
 * hidden first, so a second tap cannot start another scan while LocalFileLoader runs.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;

final class ScanClickListener implements View.OnClickListener {
	private OpenLocalFileActivity activity;


	ScanClickListener(OpenLocalFileActivity activity) {
		this.activity = activity;
	}

    // 快速扫描按钮监听
    @Override
    public final void onClick(View view) {
        if(activity.titleBar.getRightText().equals("扫描")){
            activity.titleBar.setLeftText("返回");
            activity.titleBar.hideRightButton();
            new Thread(new LocalFileLoader(activity)).start();
        }
    }
}
