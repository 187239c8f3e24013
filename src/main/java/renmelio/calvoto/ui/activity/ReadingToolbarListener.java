/*
 * Handles the reading toolbar buttons for font size, screen brightness, paper theme and page-turn
 * mode. Each change is stored through AppPreferences. Whatever button was pressed, the book pages
 * are rebuilt and redrawn afterwards.
 */
package renmelio.calvoto.ui.activity;

import android.view.View;

import renmelio.calvoto.R;

import com.calvoto.model.PageRenderer;
import com.calvoto.util.AppPreferences;

final class ReadingToolbarListener implements View.OnClickListener {
    private ReadingActivity activity;

    ReadingToolbarListener(ReadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_small_button:

                int size = AppPreferences.getInstance().getReadingFontSize(
                        this.activity.getApplicationContext());
                // Font size goes down in steps of 2 to a floor of 14: 16 becomes 14, and at 14
                // only the toast appears. An odd size such as 15 would step to 13.
                if (size > 14) {
                    AppPreferences.getInstance().setReadingFontSize(
                            this.activity.getApplicationContext(), size - 2);
                    this.activity.pageView.book.updateTextSize(this.activity.getApplicationContext());
                } else {
                    this.activity.showToast(this.activity, "已是最小字体");
                }
                break;
            case R.id.txt_bigger_button:

                size = AppPreferences.getInstance().getReadingFontSize(
                        this.activity.getApplicationContext());
                // Font size goes up in steps of 2 to 24: 22 becomes 24, and at 24 only the toast
                // appears.
                if (size < 24) {
                    AppPreferences.getInstance().setReadingFontSize(
                            this.activity.getApplicationContext(), size + 2);
                    this.activity.pageView.book.updateTextSize(this.activity.getApplicationContext());
                } else {
                    this.activity.showToast(this.activity, "已是最大字体");
                }
                break;
            case R.id.light_dark_button:
                // The change counter goes up even when the value is then clamped.
                ReadingActivity.brightnessChangeCount++;
                ReadingActivity.screenBrightness -= ReadingActivity.brightnessStep;
                // Brightness never drops below one step, so it stays above 0. For example, with a
                // step of 0.1, 0.15 minus 0.1 gives 0.05, which is raised to 0.1.
                if (ReadingActivity.screenBrightness < ReadingActivity.brightnessStep) {
                    this.activity.showToast(this.activity, "已是最暗");
                    ReadingActivity.screenBrightness = ReadingActivity.brightnessStep;
                }
                ReadingActivity.windowParams.screenBrightness = ReadingActivity.screenBrightness;
                this.activity.getWindow().setAttributes(ReadingActivity.windowParams);
                AppPreferences.getInstance().setReadingScreenBrightness(
                        this.activity.getApplicationContext(), ReadingActivity.screenBrightness);
                break;
            case R.id.light_lighter_button:
                ReadingActivity.screenBrightness += ReadingActivity.brightnessStep;
                ReadingActivity.brightnessChangeCount++;
                // Values past 1 are clamped to 1, the brightest window setting, and the clamped
                // value is still applied and stored.
                if (ReadingActivity.screenBrightness > 1) {
                    this.activity.showToast(this.activity, "已是最亮");
                    ReadingActivity.screenBrightness = 1;
                }
                ReadingActivity.windowParams.screenBrightness = ReadingActivity.screenBrightness;
                this.activity.getWindow().setAttributes(ReadingActivity.windowParams);
                AppPreferences.getInstance().setReadingScreenBrightness(
                        this.activity.getApplicationContext(), ReadingActivity.screenBrightness);
                break;
            case R.id.paper_settting_yellow:
                // Each paper button passes a drawable resource to applyTheme; the blue one uses
                // the default book cover image.
                this.activity.pageView.book.applyTheme(R.drawable.book_paper_parchment, this.activity
                        .getApplicationContext());
                break;

            case R.id.paper_settting_blue:
                this.activity.pageView.book.applyTheme(R.drawable.default_book_cover,
                        this.activity.getApplicationContext());
                break;

            case R.id.paper_settting_white:
                this.activity.pageView.book.applyTheme(R.drawable.book_paper_bg, this.activity
                        .getApplicationContext());
                break;
            case R.id.turn_left_right_click:

                // The flag is saved through setPageTurnMode and the menus are hidden; the slip
                // button below does the same with false.
                this.activity.pageView.clickToTurn = true;
                AppPreferences.getInstance().setPageTurnMode(this.activity.getApplicationContext(),
                        this.activity.pageView.clickToTurn);
                this.activity.hideMenus();
                break;
            case R.id.turn_left_right_slip:
                this.activity.hideMenus();
                this.activity.pageView.clickToTurn = false;
                AppPreferences.getInstance().setPageTurnMode(this.activity.getApplicationContext(),
                        this.activity.pageView.clickToTurn);
                break;
            default:
        }
        // Runs for every id, including unknown ones, so font and theme changes show at once: the
        // pages are rebuilt, the view takes the fresh bitmaps, and it is invalidated.
        this.activity.pageView.book.refreshPages();
        this.activity.pageView.setBitmaps(PageRenderer.getBitmaps());
        this.activity.pageView.invalidate();
    }
}
