/*
 * Declares the download service's binder contract: commands that add, start, pause, resume,
 * cancel, delete and clear downloads, plus queries of status, title, chapter count, URL, path,
 * progress, size and active count. DSInterfaceStub maps binder transactions onto these methods,
 * and each may throw RemoteException when a call crosses processes.
 */
package renmelio.calvoto.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface of the download service. Tasks are named by book id, and queries use a task
 * index.
 */
public interface DSInterface extends IInterface {
    
    public void stopAll() throws RemoteException;
    
    /**
     * Takes a target file path and URL rather than a book id.
     */
    public void addTask(String filePath, String url, int activeCount) throws RemoteException;
    
    public void cancelTask(String bookId) throws RemoteException;
    
    public void pauseTask(String bookId) throws RemoteException;
    
    public void resumeTask(String bookId) throws RemoteException;
    
    /**
     * showDialog crosses the binder as an int, and any nonzero value is read back as true.
     */
    public void startChapter(String bookId, int index, boolean showDialog) throws RemoteException;
    
    public void deleteTask(String bookId) throws RemoteException;
    
    public int getStatus(int taskIndex) throws RemoteException;
    
    public String getBookTitle(int taskIndex) throws RemoteException;
    
    public int getChapterCount(int taskIndex) throws RemoteException;
    
    public String getUrl(int taskIndex) throws RemoteException;
    
    public String getBookPath(int taskIndex) throws RemoteException;
    
    public float getProgressOf(int taskIndex) throws RemoteException;

    public void setSource(String source) throws RemoteException;
    
    public long getTotalSize(int taskIndex) throws RemoteException;
    
    public void clearTask(String bookId) throws RemoteException;
    
    public int getActiveCount() throws RemoteException;
    
    public void startNext() throws RemoteException;
}
