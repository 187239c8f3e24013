/*
 * Reacts to the reply of a book download request. On a result it replaces any stored type-1 record
 * for the book, saves the returned download URL, creates a new online record with status indicator
 * 6, starts the download and registers for its outcome. It then writes the returned chapter count
 * to a file in the book's content directory. Failure paths close the dialogs and step the owning
 * panel back.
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

final class BookAddDownloadListener implements RequestCallback {

    private final BookMallActivity activity;
    private final Book book;
    private BookOpenListener owner;

    BookAddDownloadListener(BookOpenListener owner, BookMallActivity activity, Book book) {
        this.owner = owner;
        this.activity = activity;
        this.book = book;
    }

    @Override
    public void onStart() {
        // Shows the same toast as the write-failure branch in onResult, after closing dialogs and
        // stepping the panel back.
        BookMallActivity.dismissDialogs();
        owner.panel.goBack(activity);
        AppUtils.showToastWithDuration(activity, "下载失败，请重试！", Toast.LENGTH_SHORT);
    }

    @Override
    public void onResult(TaskResult result) {
        // Any existing type-1 record for this id is removed before the map is read, so
        // createOnlineBook below starts from no record of that type.
        if (BookStore.hasBookOfType(activity.getContentResolver(), book.getBookId(), 1)) {
            BookStore.deleteByInternalId(activity.getContentResolver(), book.getBookId());
        }
        @SuppressWarnings("unchecked")
        HashMap<String, String> data = (HashMap<String, String>) result.data;
        book.setDownloadUrl(data.get("dlurl"));
        BookRepository.instance.saveBook(book);
        // A null return skips the chapter-count file and only closes the dialogs in the else
        // branch.
        Book object = BookStore.createOnlineBook(activity.getContentResolver(),
                book.getBookId(), 1);
        BookStore.updateStatusIndicator(activity.getContentResolver(), book.getBookId(), 6);
        book.markIndicatorSix();
        ((RenmelioApplication) activity.getApplication()).startDownload(book.getBookId(),
                1, true);
        DownloadResultReceiver.register(activity, book.getBookId(), activity);
        if (object != null) {
            AppUtils.logObject("book has been added to the download list:" + book.getBookId());
            String dirName = ".renmelio" + File.separator + BookResources.bookContentDir
                    + File.separator + book.getBookId();
            File contentDir = AppUtils.getOrCreateDir(dirName);
            // Chapter count is stored next to the book's downloaded content
            File countFile = new File(contentDir, "kscount_" + book.getBookId());
            // An older count file is removed first so the new stream starts from an empty file.
            if (countFile.exists()) {
                countFile.delete();
            }
            try {
                FileOutputStream fos = new FileOutputStream(countFile);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // The count is written as a serialized String object, so readers must use
                // ObjectInputStream rather than reading plain text.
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
