/*
 * Applies reading settings on the UI thread when messages arrive. Message 0 saves the system
 * brightness mode, switches automatic mode to manual, then loads the stored brightness and page
 * background and applies them to the window and the book. Message 100 redraws the book pages from
 * PageRenderer's bitmaps.
 */
package renmelio.calvoto.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.calvoto.model.PageRenderer;
import com.calvoto.util.AppPreferences;

final class ReadingSettingsHandler extends Handler {
    private ReadingActivity activity;

    ReadingSettingsHandler(ReadingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                try {
                    // If the setting is missing, the exception is printed and the mode saved
                    // earlier stays in the field.
                    this.activity.savedScreenBrightnessMode = Settings.System.getInt(this.activity
                            .getContentResolver(), "screen_brightness_mode");
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                // Automatic mode is switched to manual so that the window brightness set below takes
                // effect.
                if (this.activity.savedScreenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(activity.getContentResolver(),
                            "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }

                ReadingActivity.screenBrightness = AppPreferences.getInstance()
                        .getReadingScreenBrightness(this.activity.getApplicationContext());
                // Stored values above 1 are capped at 1, the top of the window brightness range;
                // no lower bound is applied here.
                if (ReadingActivity.screenBrightness > 1) {
                    ReadingActivity.screenBrightness = 1;
                }
                ReadingActivity.brightnessChangeCount = AppPreferences.getInstance()
                        .getUseSettingMenuTimes(activity.getApplicationContext());
                // A stored count of -1 leaves the window brightness as it is. Any other value
                // resets the static counter to 0 and applies the stored brightness.
                if (ReadingActivity.brightnessChangeCount != -1) {
                    ReadingActivity.brightnessChangeCount = 0;
                    ReadingActivity.windowParams.screenBrightness = ReadingActivity.screenBrightness;
                    this.activity.getWindow().setAttributes(ReadingActivity.windowParams);
                }
                int pageBackground = AppPreferences.getInstance().getPageBackground(
                        activity.getApplicationContext());

                // A value of -1 skips applying a theme.
                if (pageBackground != -1) {
                    activity.pageView.book.applyTheme(pageBackground, activity
                            .getApplicationContext());
                }
                break;
            case 100:
                activity.pageView.book.refreshPages();
                activity.pageView.setBitmaps(PageRenderer.getBitmaps());
                activity.pageView.invalidate();
            // Case 100 falls through to here, which only breaks.
            default:
                break;
        }
    }
}
