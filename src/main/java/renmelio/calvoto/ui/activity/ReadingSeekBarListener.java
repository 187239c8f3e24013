package renmelio.calvoto.ui.activity;

import android.widget.SeekBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class ReadingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private ReadingActivity activity;

    ReadingSeekBarListener(ReadingActivity context) {
        activity = context;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
                                  final boolean fromUser) {
        DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Progress is scaled by 0.01 and rounded to two decimals, so 1234 gives 12.34.
        String rounded = df.format(progress * 0.01);
        double rate = new Double(rounded);
        activity.progressValue = rate;
        activity.positionText.setText(String.valueOf(rate) + "% ");
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // The percent is read from the slider itself, so a touch without a move does not reuse an
        // old value. Percent times 100 over 10000 gives a fraction of the file length; with 12.34
        // and 1000 bytes this lands on offset 123.
        activity.progressValue = seekBar.getProgress() * 0.01 * 100 / 10000
                * activity.bookReader.fileLength;
        int seekOffset = (int) activity.progressValue;
        // A seek within 20 bytes of the end is moved to 50 before the end, or to the start of a
        // book shorter than that.
        if (seekOffset >= activity.bookReader.fileLength - 20) {
            seekOffset = (int) Math.max(0, activity.bookReader.fileLength - 50);
        }
        activity.menuVisible = true;
        activity.bookReader.pageLimit = seekOffset;
        activity.refreshPage();
    }
}
