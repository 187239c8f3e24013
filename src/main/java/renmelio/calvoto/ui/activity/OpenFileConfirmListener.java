/*
 * Handles the button on the file-scan progress dialog in OpenLocalFileActivity. It closes the
 * dialog, then shows either the folder at the current path or the list of files found. To do this
 * it swaps the grid's adapter and item listener and sets the static navigation level to match.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;

/**
 * 打开文件确定按键监听器
 * 
 */
final class OpenFileConfirmListener implements View.OnClickListener {
    private LocalFileLoader loader;

    OpenFileConfirmListener(LocalFileLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onClick(View v) {
        loader.activity.progressDialog.dismiss();
        // With the label 确定, the result depends on whether any files were found. With any other
        // label, scanning is set to false and the items gathered so far are shown.
        if (loader.activity.cancelButton.getText().equals("确定")) {
            if (loader.activity.fileItems.size() == 0) {
                // With no files found, the level is set to 0 and the folder view of currentPath is
                // shown. buildFileAdapter may return null, in which case the grid keeps its old
                // adapter.
                OpenLocalFileActivity.navigationLevel = 0;
                loader.activity.titleBar.setRightText("扫描");
                loader.activity.gridAdapter = loader.activity.buildFileAdapter(loader.activity.currentPath);
                if (loader.activity.gridAdapter != null) {
                    loader.activity.fileGrid.setAdapter(loader.activity.gridAdapter);
                    loader.activity.fileGrid.setOnItemClickListener(new FileItemClickListener(loader.activity));
                }
            } else {
                OpenLocalFileActivity.navigationLevel = 1;
                loader.activity.gridAdapter = loader.activity.buildItemAdapter(loader.activity.fileItems);
                loader.activity.fileGrid.setAdapter(loader.activity.gridAdapter);
                loader.activity.fileGrid.setOnItemClickListener(new FilePathItemClickListener(loader.activity,
                        loader.activity.fileItems));
                loader.activity.gridAdapter.notifyDataSetChanged();
            }
        } else {

            loader.activity.scanning = false;
            OpenLocalFileActivity.navigationLevel = 1;
            loader.activity.gridAdapter = loader.activity.buildItemAdapter(loader.activity.fileItems);
            loader.activity.fileGrid.setAdapter(loader.activity.gridAdapter);
            loader.activity.fileGrid.setOnItemClickListener(new FilePathItemClickListener(loader.activity, loader.activity.fileItems));
            loader.activity.gridAdapter.notifyDataSetChanged();

        }
    }
}
