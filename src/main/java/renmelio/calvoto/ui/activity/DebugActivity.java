/*
 * Screen that sets no layout and only runs AbsActivity's creation.
 */
package renmelio.calvoto.ui.activity;

import android.os.Bundle;

public class DebugActivity extends AbsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
