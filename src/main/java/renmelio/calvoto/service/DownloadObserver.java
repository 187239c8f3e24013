/*
 * Mirrors a whole-book DownloadTask's state into the BookStore content provider as a progress
 * value and a status indicator per book id. On completion it exports the downloaded .ks file into
 * chapter content. The indicator becomes 1 while downloading, 2 on error, 4 when finished, and 3
 * when paused, cancelled, waiting or when finishing fails. After completion, a failed finish or
 * the waiting state, it asks the service binder for the next queued download.
 */
package renmelio.calvoto.service;

import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.calvoto.model.Book;
import com.calvoto.model.BookStore;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import renmelio.book.KsBook;

final class DownloadObserver implements Observer
{
  private DownloadService service;
  /**
   * Progress last pushed to the store, starting at 0 for each observer; used to throttle updates.
   */
  private float lastProgress;

  DownloadObserver(DownloadService service)
  {
    this.service = service;
    lastProgress = 0;
  }

  // Update is called when a Download Task's state changes.
  public final void update(Observable o, Object arg)
  {
    DownloadTask task = (DownloadTask) o;
    switch (task.getState())
    {
      case 0: // downloading
        // Example: after showing 0.10, a reading of 0.13 is skipped and 0.15 is stored and shown,
        // since 0.05 exceeds 0.04.
        if (task.getProgress() - lastProgress > 0.04)//每上升至少0.04才显示一次进度
        {
          lastProgress = task.getProgress();
          AppUtils.logObject("DOWNLOAD ::::" + task.bookId + ":::" + task.getProgress());
          BookStore.updateBookStatus(service.getContentResolver(), task.bookId, task.getProgress());
          // Indicator 1 marks the book as downloading each time progress is stored.
          BookStore.updateStatusIndicator(service.getContentResolver(), task.bookId, 1);
        }
        break;
      case 1: // paused
        BookStore.updateStatusIndicator(service.getContentResolver(), task.bookId, 3);
        break;
      case 2: // complete
        Log.i("DownObserver", "COMPLETE------>" + task.getProgress());

        try
        {
          // Drops the book from the service's queuedBooks before exporting, whether the export
          // then succeeds or fails.
          service.queuedBooks.remove(task.bookId);

          AppUtils.logObject("DOWNLOAD FINISHED1:::::::::::::::::::::::::");
          String serialDir = "";
          // Online books export into a folder named after the book id inside the content folder;
          // others export straight to <content folder>/<bookId>.
          if (BookStore.getBookSourceType(service.getContentResolver(), task.bookId) == Book.SOURCE_TYPE_ONLINE)
          {
            serialDir = File.separator + task.bookId;
          }
          File contentFile = AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + task.bookId + serialDir);
          if (contentFile.exists())
          {
            contentFile.delete();
          }
          // Parses the finished .ks file at the task's path and writes its chapters to
          // contentFile; any exception here or later lands in the catch below.
          KsBook ksBook = new KsBook(task.filePath);
          Log.i("JX", "start -->" + ksBook.getName());
          ksBook.exportChapters(contentFile, false);
          int chapterCount = ksBook.getChapterCount();
          Log.i("JX", "end -->" + ksBook.getName());
          BookStore.updateChapterCount(service.getContentResolver(), task.bookId, chapterCount);
          Log.i("JX", "更新章节 -->" + chapterCount);
          BookStore.updateBookStatus(service.getContentResolver(), task.bookId, Book.COMPLETE_PROGRESS);
          Log.i("JX", "更新进度 -->" + Book.COMPLETE_PROGRESS);
          // Indicator 4 together with complete progress marks a finished book.
          BookStore.updateStatusIndicator(service.getContentResolver(), task.bookId, 4);
          Log.i("JX", "更新状态 -->BOOK_STATUS_NEW4");
          // A book downloaded into its own file (not a serial's folder) now opens from 在线阅读 too.
          if (serialDir.length() == 0)
          {
            BookStore.updateSourceType(service.getContentResolver(), task.bookId, Book.SOURCE_TYPE_DOWNLOADED);
          }

          service.showToast(ksBook.getName() + "已经下载完成！", Toast.LENGTH_LONG);
          AppUtils.logObject("DOWNLOAD FINISHED2:::::::::::::::::::::::::");
          // startNext runs only when the service holds a binder; otherwise no further download is
          // started here.
          if (service.binder != null)
          {
            service.binder.startNext();
          }
        }
        catch (Exception e)
        {
          // On failure the book gets indicator 3, as a stopped download, and the queue still moves
          // on, so one broken book does not stall the rest.
          if (BookStore.getBookSourceType(service.getContentResolver(), task.bookId) == Book.SOURCE_TYPE_ONLINE)
          {
            service.showToast("下载失败，请重试！", Toast.LENGTH_SHORT);
          }
          BookStore.updateStatusIndicator(service.getContentResolver(), task.bookId, 3);
          if (service.binder != null)
          {
            try
            {
              service.binder.startNext();
            }
            catch (RemoteException e1)
            {
              Log.i("ERROR", "faild to start download next book after an error");
            }
          }
          e.printStackTrace();
        }

        break;
      case 3: // cancelled
        // Cancelling raises a toast only for online books, but every cancel sets indicator 3.
        if (BookStore.getBookSourceType(service.getContentResolver(), task.bookId) == Book.SOURCE_TYPE_ONLINE)
        {
          service.showToast("下载失败，请重试！", Toast.LENGTH_SHORT);
        }
        BookStore.updateStatusIndicator(service.getContentResolver(), task.bookId, 3);
        break;
      case 4: // error
        // On error the reached progress is kept and the indicator set to 2.
        BookStore.updateBookStatus(service.getContentResolver(), task.bookId, task.getProgress());
        BookStore.updateStatusIndicator(service.getContentResolver(), task.bookId, 2);
        break;
      // DownloadTask enters state 5 when run throws or the server sends no content length, so this
      // branch treats it as a failure and moves the queue on.
      case 5: // waiting
        if (BookStore.getBookSourceType(service.getContentResolver(), task.bookId) == Book.SOURCE_TYPE_ONLINE)
        {
          service.showToast("下载失败，请重试！", Toast.LENGTH_SHORT);
          service.sendDownloadBroadcast(task.bookId);
        }
        BookStore.updateStatusIndicator(service.getContentResolver(), task.bookId, 3);
        if (service.binder != null)
        {
          try
          {
            service.binder.startNext();
          }
          catch (RemoteException e)
          {
            e.printStackTrace();
          }
        }
        break;
      default:
    }
  }
}
