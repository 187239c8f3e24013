/*
 * Starts the download of a whole book once its content request replies. onResult takes the reply
 * data as a URL string and targets <bookId>.ks in the book content folder under .renmelio. It then
 * runs a DownloadTask whose completion observer belongs to the binder's service. onError and
 * onStart do nothing.
 */
package renmelio.calvoto.service;

import com.calvoto.net.RequestCallback;
import com.calvoto.net.TaskResult;
import com.calvoto.util.AppUtils;
import com.calvoto.util.BookResources;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

final class BookFileCallback implements RequestCallback
{

  private DownloadServiceBinder binder;
  private final String bookId;

  BookFileCallback(DownloadServiceBinder binder, String bookId)
  {
    this.binder = binder;
    this.bookId = bookId;
  }

  public void onError()
  {
  }

  public void onResult(TaskResult result)
  {
    //下载电子书内容
    String filePath = AppUtils.resolveFile(".renmelio" + File.separator + BookResources.bookContentDir + File.separator + bookId + ".ks").getAbsolutePath();
    File file = new File(filePath);
    // Skips the download without notice when the resolved path leaves the content folder, e.g. a
    // bookId holding ".." segments.
    if (!isInBookContentDir(file))
    {
      return;
    }
    // Removing the old file makes DownloadTask measure zero bytes on disk, so its Range request
    // starts at byte 0 instead of appending to stale data.
    if (file.exists())
    {
      file.delete();
    }
    try
    {
      // A reply whose data is not a String throws ClassCastException out of this method; a
      // malformed URL is only printed and no task is started or recorded.
      DownloadTask task = new DownloadTask(filePath, new URL((String) result.data), 0);
      task.addObserver(new DownloadCompleteObserver(binder.service));
      task.start();
      binder.service.downloadingBooks.put(bookId, task);
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
    }
  }

  public void onStart()
  {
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
