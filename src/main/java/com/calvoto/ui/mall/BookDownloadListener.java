/*
 * Handles a download request's reply for a book. On a result it stores the returned download URL
 * first and then replaces any type-1 record with a fresh online record marked with indicator 6. It
 * starts the download through the application, registers a result receiver, and saves the chapter
 * count to a file in the book's content directory. Errors close dialogs and step the owning panel
 * back.
 */
package com.calvoto.ui.mall;

import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookRepository;
import com.calvoto.model.BookStore;
import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.RenmelioApplication;

final class BookDownloadListener implements RequestCallback {

    private final Book book;
    private final BookMallActivity activity;
    private BookOpenListener owner;

    BookDownloadListener(BookOpenListener owner, Book book, BookMallActivity activity) {
        this.owner = owner;
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // Same cleanup as onError, plus a short toast with the same text as the write-failure
        // branch.
        BookMallActivity.dismissDialogs();
        owner.panel.goBack(activity);
        AppUtils.showToastWithDuration(activity, "下载失败，请重试！", Toast.LENGTH_SHORT);
    }

    @Override
    public void onResult(TaskResult result) {
        @SuppressWarnings("unchecked")
        HashMap<String, String> data = (HashMap<String, String>) result.data;
        book.setDownloadUrl(data.get("dlurl"));
        BookRepository.instance.saveBook(book);
        // Deleting any type-1 record for this id keeps createOnlineBook from meeting an existing
        // one.
        if (BookStore.hasBookOfType(activity.getContentResolver(), book.getBookId(), 1)) {
            BookStore.deleteByInternalId(activity.getContentResolver(), book.getBookId());
        }
        Book object = BookStore.createOnlineBook(activity.getContentResolver(),
                book.getBookId(), 1);
        // Status 6 is stored, then marked on the book object too.
        BookStore.updateStatusIndicator(activity.getContentResolver(), book.getBookId(), 6);
        book.markIndicatorSix();
        ((RenmelioApplication) activity.getApplication()).startDownload(book.getBookId(),
                1, true);
        DownloadResultReceiver.register(activity, book.getBookId(), activity);
        // The count file is only written when a record was created; otherwise only the dialogs are
        // closed.
        if (object != null) {
            AppUtils.logObject("book has been added to the download list:" + book.getBookId());
            String dirName = ".renmelio" + File.separator + BookResources.bookContentDir
                    + File.separator + book.getBookId();
            File contentDir = AppUtils.getOrCreateDir(dirName);
            // Chapter count is stored next to the book's downloaded content
            File countFile = new File(contentDir, "kscount_" + book.getBookId());
            try {
                // FileOutputStream truncates an existing count file, so an earlier count is
                // replaced rather than appended to.
                FileOutputStream fos = new FileOutputStream(countFile);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // The count is stored as a serialized String, possibly null, and must be read back
                // with ObjectInputStream.
                oos.writeObject(data.get("chaptercount"));
                oos.flush();
                oos.close();
            } catch (Exception e) {
                BookMallActivity.dismissDialogs();
                owner.panel.goBack(activity);
                AppUtils.showToastWithDuration(activity, "下载失败，请重试！",
                        Toast.LENGTH_SHORT);
            }
        } else {
            BookMallActivity.dismissDialogs();
        }
    }

    @Override
    public void onError() {
        BookMallActivity.dismissDialogs();
        owner.panel.goBack(activity);
    }
}
