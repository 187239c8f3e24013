/*
 * Drives the reading progress seek bar. While dragging, it shows the position as a percentage. On
 * release it maps that percentage to a chapter number: if the chapter is already stored and on
 * disk it jumps there, otherwise it shows the shared progress dialog and asks the application to
 * download it.
 */
package renmelio.calvoto.ui.activity;

import android.widget.SeekBar;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

/**
 * 阅读器进度监听控制类
 * 
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    private ReadingActivity activity;

    private final float scale;

    ProgressSeekListener(ReadingActivity activity, float scale) {
        this.activity = activity;
        this.scale = scale;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Scale turns bar steps into percent. The US symbols keep a dot as the decimal mark, so
        // Double.valueOf can parse the text. Example: progress 37 with scale 0.5 gives 18.50,
        // shown as "18.5% ".
        this.activity.progressValue = Double.valueOf(df.format(progress * (scale)));
        this.activity.positionText.setText(String.valueOf(this.activity.progressValue) + "% ");
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // This equals round(position * percent / 100) + 1. Example: position 200 at 18.5 percent
        // gives 37 + 1, which is chapter 38.
        int chapterIndex = (int) Math.round(activity.bookReader.chapterIndex.position
                * (activity.progressValue * 100.0) / 10000.0) + 1;
        File progressChapter = AppUtils.resolveFile(".renmelio" + File.separator
                + BookResources.bookContentDir + File.separator + activity.bookInternalId
                + File.separator + "00" + activity.bookInternalId + "00" + chapterIndex);
        String chapterId = "00" + activity.bookInternalId + "00" + chapterIndex;
        Object chapter = BookStore.queryOnlineBook(activity.getContentResolver(), chapterId);
        // Chapter 1 never triggers a download, even when it is missing.
        if ((chapter == null || !progressChapter.exists()) && chapterIndex != 1) {
            // 无此章时显示加载框并开始下载
            ReadingActivity.progressDialog.setMessage("正在加载,请稍后");
            ReadingActivity.progressDialog.show();
            ((RenmelioApplication) activity.getApplication()).startDownload(activity.bookInternalId,
                    chapterIndex, true);
        } else {
            // 有此章时则跳转到它
            BookStore.updateChapterCountViaChapters(activity.getContentResolver(),
                    activity.bookInternalId, chapterIndex);
            // 需要更新书籍位置
            activity.loadBook(true);
            if (ReadingActivity.progressDialog != null) {
                ReadingActivity.progressDialog.dismiss();
            }
        }
        this.activity.menuVisible = true;
    }
}
