/*
 * Opens the licence screen through StartScreen's info menu item and checks what it shows. There
 * are exactly three Jackson licences, each a title view followed by a text view that holds Apache
 * License 2.0.
 */
package de.pelrira.app.licenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import de.pelrira.TestSupport;
import de.pelrira.app.R;
import de.pelrira.app.actionBar.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

	@Test
	public void startPageInfoMenuShowsTheThreeJacksonLicences() throws Exception {
		// StartScreen asks the server for a session on launch, so the app must point at the test
		// server first.
		TestSupport.server();
		StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
		shadowOf(start).clickMenuItem(R.id.menu_start_screen_info);
		// The menu click only records the intent, and that intent is then used to build
		// LicenseActivity.
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());

		LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
		ScrollView scroll = (ScrollView) shadowOf(activity).getContentView();
		ViewGroup layout = (ViewGroup) scroll.getChildAt(0);
		String[] titles = { "Jackson Core", "Jackson Annotation", "Jackson Databind" };
		// Two views per licence: three licences give six children.
		assertEquals(2 * titles.length, layout.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			// Titles sit at even indices and texts right after them. For i = 1 the title is child
			// 2 and its text is child 3.
			assertEquals(titles[i], ((TextView) layout.getChildAt(2 * i)).getText().toString());
			String text = ((TextView) layout.getChildAt(2 * i + 1)).getText().toString();
			// trim drops leading whitespace before the licence text begins.
			assertTrue(text.trim().startsWith("Apache License"));
			assertTrue(text.contains("Version 2.0, January 2004"));
		}
	}
}
