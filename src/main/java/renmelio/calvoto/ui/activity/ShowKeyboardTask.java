/*
 * Timer task that opens the soft keyboard for BlogShareActivity and stores the InputMethodManager
 * on the activity. toggleSoftInput shows the keyboard when it is hidden and hides it when it is
 * shown.
 */
package renmelio.calvoto.ui.activity;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask{
	private BlogShareActivity activity;


	ShowKeyboardTask(BlogShareActivity activity) {
		this.activity = activity;
	}

    @Override
    public final void run() {
        this.activity.inputManager = (InputMethodManager) this.activity.getSystemService("input_method");
        // HIDE_NOT_ALWAYS lets a later hide without flags close the keyboard.
        this.activity.inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
