/*
 * Reacts to the new-chapters broadcast for the book open in ReadingActivity. For books of type
 * SOURCE_TYPE_ONLINE it stores the downloaded chapter count, reloads the book and dismisses the
 * shared progress dialog. For other books with a matching id it reloads the reader and toasts how
 * many chapters were fetched.
 */
package renmelio.calvoto.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;

/**
 * 书籍章节下载完成广播接收
 * 
 */
final class DownloadChaptersReceiver extends BroadcastReceiver {
    private ReadingActivity activity;

    DownloadChaptersReceiver(ReadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("ACTION_DOWNLOAD_BOOK_NEW_CHAPTERS")) {
            int result = 0;
            // Type 6 is the same type that UmdImportTask gives to imported books.
            if (this.activity.bookReader.book.getSourceType() == Book.SOURCE_TYPE_ONLINE) {
                // Only this book's chapters count: the chapter download names the book by its id.
                if (!activity.bookInternalId.equals(intent.getStringExtra("bookid"))) {
                    return;
                }
                // A stored flag equal to the broadcast chapter count plus one selects
                // loadBook(false); otherwise loadBook(true) runs. Example: chapters 5 with flag 6
                // gives result 2. A missing extra counts as chapter 1.
                if (BookStore.getBookFlag(activity.getContentResolver(), activity.bookInternalId) == intent
                        .getIntExtra("chapters", 1) + 1) {
                    result = 2;
                }
                BookStore.updateChapterCountViaChapters(activity.getContentResolver(),
                        activity.bookInternalId, intent.getIntExtra("chapters", 1));
                if (result == 0) {
                    activity.loadBook(true);
                } else {
                    activity.loadBook(false);
                }
                // ProgressSeekListener shows this static dialog before starting a download, so it
                // is closed here once chapters arrive.
                if (ReadingActivity.progressDialog != null) {
                    ReadingActivity.progressDialog.dismiss();
                }
            } else {
                AppUtils.logInfo("XUDU", "XUDU xiazai wanchen, now i am ready to refresh the data in memory!");
                try {
                    // String.equals matches only when the extra holds a String with the same text.
                    // Any exception while reloading is caught and printed, so the receiver does
                    // not fail.
                    if (activity.bookInternalId.equals(intent.getCharSequenceExtra("bookid"))) {
                        activity.bookReader.reload();
                        Toast toast = Toast.makeText(activity.getApplicationContext(), "追读：最新下载了"
                                + Math.abs(activity.bookReader.book.getFollowStatus()) + "章", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 80, 210);
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
