/*
 * Handles the reply to a chapter-catalog request for BookCatalogDialogActivity. Each reply's
 * "chapterslist" is merged into the activity's chapterList. When the list reaches the book's
 * lastChapter minus one, it is shown in a ChapterAdapter and serialized to disk. Otherwise the
 * activity is asked for more entries, starting from the current list size. Every exit path
 * dismisses the static parseDialog when it is set.
 */
package renmelio.calvoto.ui.activity;

import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import com.calvoto.model.BookStore;
import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.ui.adapter.ChapterAdapter;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import renmelio.calvoto.R;

final class CatalogCallback implements RequestCallback {
	/**
	 * Used for the cache file path and for the follow-up fetch; the store queries use the
	 * activity's own bookId instead.
	 */
	private final String bookId;
	/**
	 * Passed on unchanged to each follow-up fetchChapters call.
	 */
	private final int chapterIndex;
	private BookCatalogDialogActivity activity;

	CatalogCallback(BookCatalogDialogActivity activity, String bookId,
			int chapterIndex) {
		this.activity = activity;
		this.bookId = bookId;
		this.chapterIndex = chapterIndex;
	}

	@Override
	public final void onStart() {
		// parseDialog is static on the activity, so it is null-checked before every dismiss.
		if(BookCatalogDialogActivity.parseDialog != null){
			BookCatalogDialogActivity.parseDialog.dismiss();
		}

		AppUtils.showToastWithDuration(this.activity, "获取目录失败，请检查网络后请重试！", Toast.LENGTH_SHORT);
		boolean nightTheme = this.activity.themeRes == R.drawable.reading_night_mode;
		// Builds the list from whatever chapterList already holds, so chapters that are already
		// loaded stay visible. The fourth argument is the stored book flag minus one.
		this.activity.adapter = new ChapterAdapter(this.activity.getApplicationContext(),
				this.activity.chapters, this.activity.chapterList,
				BookStore.getBookFlag(this.activity.getContentResolver(), this.activity.bookId) - 1,
				nightTheme, true, this.activity.bookId, this.activity.chapterId);
		this.activity.listView.setAdapter(this.activity.adapter);
	}

    @Override
    public final void onResult(TaskResult taskResult) {

        HashMap result = (HashMap) taskResult.data;
        // The first page replaces a null or empty list; later pages are appended in order.
        if (this.activity.chapterList == null || this.activity.chapterList.size() == 0) {
            this.activity.chapterList = (ArrayList) result.get("chapterslist");
        } else {
            this.activity.chapterList.addAll((ArrayList) result.get("chapterslist"));
        }
        // A book found in neither the shelf nor the online store gets no adapter and no cache
        // file; only the dialog is closed.
        if (BookStore.queryShelfBook(this.activity.getContentResolver(), this.activity.bookId) == null
                && BookStore.queryOnlineBook(this.activity.getContentResolver(), this.activity.bookId) == null) {
            if(BookCatalogDialogActivity.parseDialog != null){
                BookCatalogDialogActivity.parseDialog.dismiss();
            }
        } else {
            boolean nightTheme = this.activity.themeRes == R.drawable.reading_night_mode;
            //判断目录完整性
            if (this.activity.chapterList.size() >= this.activity.lastChapter - 1) {
                this.activity.adapter = new ChapterAdapter(
                        this.activity.getApplicationContext(), this.activity.chapters,
                        this.activity.chapterList,
                        BookStore.getBookFlag(this.activity.getContentResolver(), this.activity.bookId) - 1,
                        nightTheme, true, this.activity.bookId, this.activity.chapterId);
                this.activity.listView.setAdapter(this.activity.adapter);
                // The cache path is .renmelio/<bookContentDir>/<bookId>/kscn_<bookId>. Any old
                // file is deleted first so the write starts fresh.
                File path = AppUtils.getOrCreateDir(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + bookId);
                File chapterCatalogObject = new File(path, "kscn_" + bookId);
                if(chapterCatalogObject.exists()){
                    chapterCatalogObject.delete();
                }
                try {
                    FileOutputStream fout = new FileOutputStream(chapterCatalogObject);
                    ObjectOutputStream oout = new ObjectOutputStream(fout);
                    oout.writeObject(activity.chapterList);
                    oout.flush();
                    oout.close();
                    if(BookCatalogDialogActivity.parseDialog != null){
                        BookCatalogDialogActivity.parseDialog.dismiss();
                    }
                    AppUtils.showToastWithDuration(this.activity, "获取目录成功！", Toast.LENGTH_SHORT);
                }catch (Exception e){
                    if(BookCatalogDialogActivity.parseDialog != null){
                        BookCatalogDialogActivity.parseDialog.dismiss();
                    }
                    AppUtils.showToastWithDuration(this.activity, "目录存储失败！", Toast.LENGTH_SHORT);
                }


            } else {
                // The offset is the list size, so with 200 entries loaded it asks for entries from
                // 200 onward.
                this.activity.fetchChapters(this.bookId, this.activity.chapterList.size(), this.chapterIndex);
            }
        }

    }

	@Override
	public final void onError() {
        // A request error only closes the dialog; chapterList and the adapter stay as they were.
        if(BookCatalogDialogActivity.parseDialog != null){
            BookCatalogDialogActivity.parseDialog.dismiss();
        }
	}
}
