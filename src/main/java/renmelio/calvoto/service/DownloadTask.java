/*
 * Downloads one URL into a local file on a thread of its own, resuming from the file's current
 * length with an HTTP Range header, and reports changes through java.util.Observable. start
 * launches run, which copies the response in chunks while state stays 0 and notifies observers
 * after every chunk. pause, cancel and markError only change the state, so the loop stops at its
 * next check. Observers read progress, size and state through the getters.
 */
package renmelio.calvoto.service;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Observable;
import java.util.TimeZone;

final class DownloadTask extends Observable implements Runnable
{

  // These are the status names.
  private static String STATUSES[] = { "Downloading", "Paused", "Complete", "Cancelled", "Error", "Wait" };

  private URL url; // download URL
  private int totalBytes = -1; // size of file, or -1 if not known
  private int downloadedBytes; // number of bytes downloaded
  /**
   * -1 until start; then 0 downloading, 1 paused, 2 complete, 3 cancelled, 4 error, 5 waiting,
   * matching the STATUSES order.
   */
  private int state; // current status of download

  private int index;
  String filePath;
  String bookId;
  private long startTime = 0;
  private long timerBase = 0;

  public DownloadTask(String filePath, URL url, int index)
  {
    this.filePath = filePath;
    // The path must contain ".ks" after its last separator, or substring throws; "/a/b.ks" gives
    // bookId "b".
    bookId = filePath.substring(filePath.lastIndexOf(File.separator) + 1, filePath.lastIndexOf(".ks"));
    this.url = url;
    this.index = index;
    totalBytes = -1;
    File file = new File(this.filePath);
    // An existing file's length becomes the resume offset, so a 3000-byte partial file makes run
    // request bytes=3000-.
    if (file.exists())
    {
      downloadedBytes = (int) file.length();
    }
    else
    {
      downloadedBytes = 0;
    }

    state = -1;
  }

  private void setWaiting()
  {
    state = 5;
    notifyStateChanged();
  }

  /**
   * setChanged must come first, or Observable skips notifyObservers; observers run on the calling
   * thread, which for run's updates is the download thread.
   */
  private void notifyStateChanged()
  {
    setChanged();
    notifyObservers();
  }

  public final String getUrl()
  {
    return url.toString();
  }

  public final float getProgress()
  {
    // Scaled by 0.99999, so a full download reports 0.99999 rather than 1, e.g. 5000 of 5000
    // bytes.
    return (downloadedBytes * 0.99999f / totalBytes);
  }

  public final int getState()
  {
    return state;
  }

  public final long getTotalSize()
  {
    return totalBytes;
  }

  public final long getStartTime()
  {
    return startTime;
  }

  public final String getElapsedTime()
  {
    // Formats the milliseconds since timerBase in GMT as HH:mm:ss, e.g. 3,725,000 ms gives
    // 01:02:05.
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(calendar.getTimeInMillis() - timerBase);
    String elapsed = format.format(calendar.getTime());
    return elapsed;
  }

  public final float getSpeed()
  {
    // Whole kilobytes over whole seconds since timerBase: 512,000 bytes after 10.4 s gives 500 /
    // 10 = 50.0 KB/s.
    return ((float) (downloadedBytes / 1024) / ((Calendar.getInstance().getTimeInMillis() - timerBase) / 1000));
  }

  public final String getRemainingTime()
  {
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    Calendar calendar = Calendar.getInstance();
    // Remaining kilobytes divided by getSpeed, converted to milliseconds: 1000 KB left at 50 KB/s
    // gives 20,000 ms, shown as 00:00:20.
    calendar.setTimeInMillis((long) (((float) ((totalBytes - downloadedBytes) / 1024)) / getSpeed() * 1000));
    String remaining = format.format(calendar.getTime());
    return remaining;
  }

  /*
   * Pause this download.
   */
  public final void pause()
  {
    state = 1;//PAUSED
    notifyStateChanged();
  }

  /*
   * Start this download.
   */
  public final void start()
  {
    // Observers see state 0 before the thread starts, and each call spawns a new thread running
    // run.
    state = 0;
    notifyStateChanged();
    Thread downThread = new Thread(this);
    downThread.start();
  }

  /*
   * Cancel this download.
   */
  public final void cancel()
  {
    state = 3;
    notifyStateChanged();
  }

  /*
   * Mark this download as having an error.
   */
  public final void markError()
  {
    state = 4;
    notifyStateChanged();
  }

  public final String getFilePath()
  {
    return filePath;
  }

  public final String getBookId()
  {
    return bookId;
  }

  /*
   * Download file.
   */

  public final void run()
  {
    RandomAccessFile file = null;
    InputStream stream = null;

    try
    {
      if (startTime == 0)
      {
        startTime = Calendar.getInstance().getTimeInMillis();
      }
      // 打开连接
      HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
      urlCon.setInstanceFollowRedirects(true);
      if (state >= 5)
      {
        return;
      }
      // 指定连接位置，获取下载字节数
      String sProperty = "bytes=" + downloadedBytes + "-";
      urlCon.setRequestProperty("Range", sProperty);
      urlCon.connect();
      // A server that ignores the range sends the whole file again, which is then written from the
      // start.
      if (urlCon.getResponseCode() == HttpURLConnection.HTTP_OK)
      {
        downloadedBytes = 0;
      }
      // 响应位置
      int totalBytes = urlCon.getContentLength();
      if (totalBytes > 0)
      {
        totalBytes = downloadedBytes + totalBytes;
      }
      else
      {
        // An unknown length (0 or -1) puts the task in state 5, so the copy loop below never runs.
        setWaiting();
      }
      // The total is recorded only once per task, so a later run keeps the first total.
      if (this.totalBytes == -1)
      {
        this.totalBytes = totalBytes;

        notifyStateChanged();
      }
      if (timerBase == 0)
      {
        timerBase = Calendar.getInstance().getTimeInMillis();
      }

      // Open file and seek to the end of it.
      // 以随机读取访问，接着用字节数组读入数据，并将数据写入本地并记录下载数量
      file = new RandomAccessFile(filePath, "rw");
      file.seek(downloadedBytes);
      stream = urlCon.getInputStream();
      while (state == 0)
      {
        /* Size buffer according to how much of the file is left to download. */
        byte buffer[];
        // Reads at most 1024 bytes and never past the recorded total, so 300 bytes left gives a
        // 300-byte buffer.
        if (this.totalBytes - downloadedBytes > 1024)
        {
          buffer = new byte[1024];
        }
        else
        {
          buffer = new byte[this.totalBytes - downloadedBytes];
        }

        /*
         * Read from server into buffer. (读网络)
         */
        int read = stream.read(buffer);
        if (read == -1)
        {
          break;
        }

        /*
         * Write buffer to file. （写文件）
         */
        file.write(buffer, 0, read);
        downloadedBytes += read;
        if (downloadedBytes == this.totalBytes)
        {
          state = 2;//COMPLETE
        }

        notifyStateChanged();
        Thread.sleep(10);

      }
      // The stream ended while still downloading, so the task is marked complete at whatever byte
      // count it reached.
      if (state == 0)
      {
        Log.i("download", "downLoad---->COMPLETE2");
        state = 2;//COMPLETE
        notifyStateChanged();
      }
    }
    catch (Exception e)
    {
      // Any failure, including a broken connection or an interrupted sleep, moves the task to
      // state 5 rather than 4.
      state = 5;
      notifyStateChanged();
    }
    finally
    {
      if (file != null)
      {
        try
        {
          file.close();
        }
        catch (Exception e)
        {
        }
      }
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (Exception e)
        {
        }
      }

    }

  }
}
