/*
 * Enforces a 144-character limit on the share text box and keeps the remaining-count label up to
 * date. beforeTextChanged saves the pre-edit text, and onTextChanged and afterTextChanged both
 * write the length into the activity's lastCount. When the limit is passed, afterTextChanged trims
 * the text and shows a toast.
 */
package renmelio.calvoto.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.calvoto.util.AppUtils;

import renmelio.calvoto.R;

final class BlogTextWatcher implements TextWatcher {
	/**
	 * Text passed to beforeTextChanged; afterTextChanged compares its length with the limit.
	 */
	private CharSequence temp;

	private int selectionStart;

	private int selectionEnd;

	private BlogShareActivity activity;

	BlogTextWatcher(BlogShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
		this.activity.lastCount = this.activity.contentEdit.getText()
				.toString().length();
		// The label shows 144 minus the length, so 100 characters gives 44.
		this.activity.countView.setText("剩余"+String.valueOf(144 - this.activity.lastCount)+"字");
        this.selectionStart = this.activity.contentEdit.getSelectionStart();
        this.selectionEnd = this.activity.contentEdit.getSelectionEnd();
        if (this.temp.length() > 144) {
            // Removes the character just before the cursor. With 145 characters and the cursor at
            // 145, the range 144 to 145 is removed, leaving 144.
            editable.delete(this.selectionStart - 1, this.selectionEnd);
            int tempSelection = this.selectionStart;
            this.activity.contentEdit.setText(editable);
            this.activity.countView.setText(String.valueOf(0));
            this.activity.contentEdit.setSelection(tempSelection);
            AppUtils.showToastWithDuration(this.activity,this.activity.getString(R.string.text_count),Toast.LENGTH_SHORT);
        }
    }

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		this.temp = s;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		this.activity.lastCount = s.length();
	}
}
