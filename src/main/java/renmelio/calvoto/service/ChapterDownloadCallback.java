/*
 * Starts the download of one chapter of a book once its content request replies. onResult reads
 * the URL under the "dlurl" key of the reply's map and targets a .ks file inside the book's own
 * folder in the content folder. It runs a DownloadTask watched by a ChapterDownloadObserver and
 * records it in the service's downloadingSerials. With showDialog set, onError and onStart close
 * the static progress dialogs, onError shows a retry toast, and both send the service's download
 * broadcast for the first chapter.
 */
package renmelio.calvoto.service;

import android.widget.Toast;

import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import renmelio.calvoto.ui.activity.BookCatalogDialogActivity;
import renmelio.calvoto.ui.activity.ReadingActivity;

final class ChapterDownloadCallback implements RequestCallback
{

  private DownloadServiceBinder binder;
  private final String bookId;
  private final int index;
  /**
   * When false, onError and onStart do nothing and onResult shows no dialog or toast on failure,
   * though it still starts the download.
   */
  private final boolean showDialog;

  ChapterDownloadCallback(DownloadServiceBinder binder, String bookId, int index, boolean showDialog)
  {
    this.binder = binder;
    this.bookId = bookId;
    this.index = index;
    this.showDialog = showDialog;
  }

  public void onError()
  {
    if (showDialog)
    {
      if (ReadingActivity.progressDialog != null)
      {
        ReadingActivity.progressDialog.dismiss();
      }
      if (BookCatalogDialogActivity.loadingDialog != null)
      {
        BookCatalogDialogActivity.loadingDialog.dismiss();
      }
      // Only the first chapter triggers the download broadcast, here and in onStart.
      if (index == 1)
      {
        binder.service.sendDownloadBroadcast(bookId);
      }
      AppUtils.showToastWithDuration(binder.service.getApplicationContext(), "下载失败，请重试！", Toast.LENGTH_SHORT);
    }
  }

  public void onResult(TaskResult result)
  {
    AppUtils.logObject("DOWNLOAD FINISHED33322:::::::::::::::::::::::::");
    // Chapter 1 maps to <bookId>/<bookId>.ks in the content folder. Any other index gets a "00"
    // prefix and a "00"+index suffix, so index 3 gives <bookId>/00<bookId>003.ks and index 12
    // gives <bookId>/00<bookId>0012.ks.
    String filePath = AppUtils.resolveFile(new StringBuilder(".renmelio").append(File.separator).append(BookResources.bookContentDir).append(File.separator).append(bookId).append(File.separator).append(index == 1 ? "" : "00").append(bookId).append(index == 1 ? "" : "00" + index).append(".ks").toString())
        .getAbsolutePath();
    File file = new File(filePath);
    if (!isInBookContentDir(file))
    {
      // A path outside the content folder is reported like a failed request.
      onError();
      return;
    }
    if (file.exists())
    {
      file.delete();
    }
    //下载电子书内容
    try
    {
      // The reply data must be a map whose "dlurl" entry holds the URL string.
      DownloadTask task = new DownloadTask(filePath, new URL(((HashMap<String, String>) result.data).get("dlurl")), 0);
      task.addObserver(new ChapterDownloadObserver(binder.service, bookId, index, showDialog));
      task.start();
      // The map key is the file stem, "00<book>003" for chapter 3, as ChapterDownloadObserver
      // removes it.
      binder.service.downloadingSerials.put(new StringBuilder(index == 1 ? "" : "00").append(bookId).append(index == 1 ? "" : "00" + index).toString(), task);
      AppUtils.logObject("DOWNLOAD FINISHED33344:::::::::::" + task.getUrl());
    }
    catch (MalformedURLException e)
    {
      // Same cleanup as onError, but without the first-chapter broadcast.
      if (showDialog)
      {
        if (ReadingActivity.progressDialog != null)
        {
          ReadingActivity.progressDialog.dismiss();
        }
        if (BookCatalogDialogActivity.loadingDialog != null)
        {
          BookCatalogDialogActivity.loadingDialog.dismiss();
        }
        AppUtils.showToastWithDuration(binder.service.getApplicationContext(), "下载失败，请重试！", Toast.LENGTH_SHORT);
      }
    }
  }

  public void onStart()
  {
    // At start only the reading progress dialog is dismissed; the catalog loading dialog is left
    // open.
    if (showDialog)
    {
      if (ReadingActivity.progressDialog != null)
      {
        ReadingActivity.progressDialog.dismiss();
      }
      if (index == 1)
      {
        binder.service.sendDownloadBroadcast(bookId);
      }
    }
  }

  private static boolean isInBookContentDir(File file)
  {
    try
    {
      String base = AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir).getCanonicalPath();
      return file.getCanonicalPath().startsWith(base + File.separator);
    }
    catch (IOException e)
    {
      return false;
    }
  }

}
