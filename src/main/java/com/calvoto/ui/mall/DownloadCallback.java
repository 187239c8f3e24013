/*
 * Handles the reply to a download request started from the detail page's download button. On
 * success it saves the returned URL, registers the book in BookStore as a downloading online book,
 * queues it in the application's download list and disables the button. On error it closes dialogs
 * and returns to the previous mall page through the button listener's page.
 */
package com.calvoto.ui.mall;

import android.widget.ImageButton;

import com.calvoto.model.Book;
import com.calvoto.model.BookRepository;
import com.calvoto.model.BookStore;
import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;
import renmelio.calvoto.ui.activity.BookMallActivity;
import renmelio.calvoto.ui.activity.RenmelioApplication;

final class DownloadCallback
  implements RequestCallback
{
  private final BookMallActivity activity;
  private final ImageButton downloadButton;
  /**
   * The listener that started the request; its page field is the BookMallPage used for goBack.
   */
  private DownloadButtonListener page;
  private final Book book;

  DownloadCallback(DownloadButtonListener paramDownloadButtonListener, Book paramBook, BookMallActivity paramActivity, ImageButton paramImageButton)
  {
	  this.page = paramDownloadButtonListener;
	  this.book = paramBook;
	  this.activity = paramActivity;
	  this.downloadButton = paramImageButton;
  }

  public final void onStart()
  {
	  BookMallActivity.dismissDialogs();
	  this.page.page.goBack(this.activity);
	  AppUtils.showToastWithDuration(this.activity, "下载失败，请重试！", 0);
  }

  public final void onResult(TaskResult paramTaskResult)
  {
    // The result data is the download URL string, saved with the book before the store entry is
    // created.
    this.book.setDownloadUrl((String)paramTaskResult.data);
    BookRepository.instance.saveBook(this.book);
    Book localBook = BookStore.createOnlineBook(this.activity.getContentResolver(), this.book.getBookId(), 1);
    // A book downloaded whole is one file read like a local book, not a serial read chapter by chapter;
    // until its file is in, 在线阅读 says it is downloading.
    BookStore.updateSourceType(this.activity.getContentResolver(), this.book.getBookId(), Book.SOURCE_TYPE_DOWNLOADING);
    BookStore.setStatusIndicatorTwo(this.activity.getContentResolver(), this.book.getBookId());
    // Without a book from createOnlineBook nothing is queued, and the button is re-enabled for
    // another try.
    if (localBook != null)
    {
      AppUtils.showToastWithDuration(this.activity, this.activity.getString(R.string.book_download_result), 0);
      this.downloadButton.setImageResource(R.drawable.bt_download);
      this.downloadButton.setEnabled(false);
      ((RenmelioApplication)this.activity.getApplication()).addDownload(localBook);
      AppUtils.logObject("book has been added to the download list:" + this.book.getBookId());
      BookMallActivity.dismissDialogs();
      // The reload redraws the detail page, so the buttons match the new store state.
      this.activity.loadCurrentPage();
    }
    else
    {
      this.downloadButton.setImageResource(R.drawable.bt_download_f);
      this.downloadButton.setEnabled(true);
    }
  }

  public final void onError()
  {
    BookMallActivity.dismissDialogs();
    // goBack pops history, so this relies on the page having at least one earlier entry.
    this.page.page.goBack(this.activity);
  }
}
