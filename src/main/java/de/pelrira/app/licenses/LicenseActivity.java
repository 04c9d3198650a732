/*
 * Builds its whole screen in code: a vertical LinearLayout inside a ScrollView, filled from the
 * licence list of OpenSourceLicense. Each licence adds two TextViews, its title and then its
 * content.
 */
package de.pelrira.app.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Zeigt Titel und Text jeder {@link OpenSourceLicense}.
 */
public class LicenseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Adding title and then content keeps the pairs in order, so the children alternate: even
		// indices hold titles and odd indices hold texts.
		for (License license : new OpenSourceLicense(this).getLicences()) {
			TextView title = new TextView(this);
			title.setTextAppearance(android.R.style.TextAppearance_Large);
			title.setText(license.title);
			TextView content = new TextView(this);
			content.setText(license.content);
			layout.addView(title);
			layout.addView(content);
		}
		// The ScrollView wraps the layout so that long licence texts can be scrolled.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		setContentView(scrollView);
	}
}
