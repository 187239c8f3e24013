/*
 * Runnable that, when run, makes the given activity's book reader load its chapters.
 */
package renmelio.calvoto.ui.activity;

/**
 * 章节刷新任务
 * 
 */
final class ChapterRefreshTask implements Runnable {
    private ReadingActivity activity;

    ChapterRefreshTask(ReadingActivity readingActivity) {
        this.activity = readingActivity;
    }

    @Override
    public final void run() {
        activity.bookReader.loadChapters();
    }
}
