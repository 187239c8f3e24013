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
        // Run from a Timer, so the keyboard appears after the layout has a chance to settle.
        this.activity.inputManager = (InputMethodManager) this.activity.getSystemService("input_method");
        // Flag 2 hides the keyboard implicitly, so a later hide without flags can close it.
        this.activity.inputManager.toggleSoftInput(0, 2);
    }
}
