/*
 * Turns a tapped catalog row into a chapter choice returned to the reader, and ignores taps while
 * the activity is still parsing. For online books it either returns at once, when the chapter is
 * already stored or is the first one, or starts a download behind a shared loading dialog. For
 * other books it maps the flat row index to a volume and a chapter and returns those.
 */
package renmelio.calvoto.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import renmelio.book.Volume;

final class CatalogItemClickListener implements AdapterView.OnItemClickListener {
	private BookCatalogDialogActivity activity;


	CatalogItemClickListener(BookCatalogDialogActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // 设置目录数据,并传递所选或点击的章回数
        if (!this.activity.isParsing) {
            int sourceType = this.activity.book.getSourceType();
            // Flag 6 marks books whose chapters are stored as separate files; KsImportTask also
            // sets this flag for its imports.
            if (sourceType == Book.SOURCE_TYPE_ONLINE) {
                // 在线阅读
                File file = AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir
                                + File.separator + this.activity.bookId + File.separator + "00" + this.activity.bookId + "00"
                                + (position + 1));
                // The store key matches the file name; bookId "123" at position 4 gives
                // "00123005".
                String key = "00" + this.activity.bookId + "00" + (position + 1);
                // Position 0 always opens, even when the first chapter has no stored entry or
                // file.
                if ((BookStore.queryOnlineBook(this.activity.getContentResolver(), key) != null && file.exists()) || position == 0) {
                    // The 1-based chapter number goes to the store and to downloadChapter before
                    // it is returned in the result, together with volume 0.
                    BookStore.updateChapterCountViaChapters(this.activity.getContentResolver(), this.activity.bookId, position + 1);
                    this.activity.downloadChapter(position + 1);
                    Intent data = new Intent();
                    data.putExtra("current_select_vol", 0);
                    data.putExtra("current_onlineread", true);
                    data.putExtra("current_select_chapter", position + 1);
                    this.activity.setResult(Activity.RESULT_OK, data);
                    this.activity.finish();
                } else {
                    // loadingDialog is static and created once, so repeated taps reuse it. The
                    // activity stays open and no result is set on this path.
                    if (BookCatalogDialogActivity.loadingDialog == null) {
                        BookCatalogDialogActivity.loadingDialog = new TaskProgressDialog(this.activity);
                    }
                    BookCatalogDialogActivity.loadingDialog.setMessage("正在下载,请稍后");
                    BookCatalogDialogActivity.loadingDialog.show();
                    ((RenmelioApplication) this.activity.getApplication()).startDownload(this.activity.bookId, position + 1, true);
                }
            } else {
                // Here the chapter index stays 0-based, while the branch above passes position +
                // 1. The list shows the chapters of all volumes in a row, so the row is turned
                // into a volume and the index inside it.
                int vol = 0;
                int chapter = position;
                if (ReadingActivity.chapterIndex != null && ReadingActivity.chapterIndex.volumes != null) {
                    // Example with volumes of 10, 5 and 8 chapters and position 12. Since 12 is
                    // not below 10, chapter becomes 2 and vol becomes 1; 2 is below 5, so the
                    // result is volume 1, chapter 2. The loop never moves past the last volume, so
                    // rows beyond the total stay in it with a larger index. With no index loaded,
                    // volume 0 and the raw position are used.
                    while (vol < ReadingActivity.chapterIndex.volumes.size() - 1
                            && chapter >= ((Volume) ReadingActivity.chapterIndex.volumes.get(vol)).chapters.size()) {
                        chapter -= ((Volume) ReadingActivity.chapterIndex.volumes.get(vol)).chapters.size();
                        vol++;
                    }
                }
                Intent data = new Intent();
                data.putExtra("current_select_vol", vol);
                data.putExtra("current_select_chapter", chapter);
                this.activity.setResult(Activity.RESULT_OK, data);
                this.activity.finish();
            }
        }

    }
}
