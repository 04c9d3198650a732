/*
 * Hosts MyPrefsFragment in the window's content view.
 */
package de.pelrira.view.preferences;

import android.app.Activity;
import android.os.Bundle;

/**
 * Zeigt die Einstellungen ({@link MyPrefsFragment}) als eigene Activity.
 */
public class MyPrefsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment on its own, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPrefsFragment()).commit();
		}
	}
}
