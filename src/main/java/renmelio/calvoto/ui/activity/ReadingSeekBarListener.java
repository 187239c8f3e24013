package renmelio.calvoto.ui.activity;

import android.widget.SeekBar;

import java.text.DecimalFormat;

final class ReadingSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    private ReadingActivity activity;

    ReadingSeekBarListener(ReadingActivity context) {
        activity = context;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
                                  final boolean fromUser) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Progress is scaled by 0.01 and rounded to two decimals, so 1234 gives 12.34.
        String trans = df.format(progress * 0.01);
        double rate = new Double(trans);
        activity.progressRate = rate;
        activity.positionText.setText(String.valueOf(rate) + "% ");
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // progressRate times 100 over 10000 gives a fraction; with 12.34 and 1000 pages this lands
        // on page 123.
        activity.progressRate = activity.progressRate * 100 / 10000
                * activity.bookReader.totalPages;
        int seekPage = (int) activity.progressRate;
        // A seek within 20 pages of the end is moved to 50 before the end; with fewer than 50
        // pages the result is negative.
        if (seekPage >= activity.bookReader.totalPages - 20) {
            seekPage = (int) (activity.bookReader.totalPages - 50);
        }
        activity.menuVisible = true;
        activity.bookReader.pageView = seekPage;
        activity.refreshPage();
    }
}
