/*
 * Walks the settings screen as a user would. StartScreen is started, a saved favourite feeds the
 * comparison-favourite list, and the drawer opens the list and then the settings. Each preference
 * is changed through its dialog, and every change is read back through PelriraPreference and the
 * preference summaries. MyPrefsActivity is checked to host the same fragment. The helpers open a
 * preference by clicking its row, move a dialog's SeekBar and drain the main looper between steps.
 */
package de.pelrira.view.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import de.pelrira.TestSupport;
import de.pelrira.app.R;
import de.pelrira.app.actionBar.StartScreen;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.model.tankstelle.Favoriten;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyPrefsFragmentTest {

	@Test
	public void drawerSettingsStoreWhatPelriraPreferenceReads() throws Exception {
		TestSupport.server();
		StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
		// The favourite is saved before the settings open, so the fragment can offer it as an
		// entry.
		Favoriten favoriten = new Favoriten(activity);
		favoriten.add(101, "Aral Köln");
		favoriten.save();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Position 2 shows the list first; position 4 then shows the settings.
		drawer.performItemClick(null, 2, 2);
		idle();
		drawer.performItemClick(null, 4, 4);
		idle();
		// the list's fuel-type list does not stay in the action bar
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getActionBar().getNavigationMode());
		MyPrefsFragment fragment = (MyPrefsFragment) activity.getFragmentManager().findFragmentByTag("prefs");

		ListPreferenceShowSummary favorit = (ListPreferenceShowSummary) fragment.findPreference("vergleichFavorit");
		assertArrayEquals(new CharSequence[] { "keiner", "Aral Köln" }, favorit.getEntries());
		assertArrayEquals(new CharSequence[] { "NONE", "101" }, favorit.getEntryValues());
		// The favourite choice stays disabled until the comparison mode is set to an explicit
		// favourite.
		assertFalse(favorit.isEnabled());
		assertEquals(40, PelriraPreference.getTankmenge(activity, 0));
		assertEquals(7, PelriraPreference.getVerbrauch(activity));
		assertEquals("DISTANCE", PelriraPreference.getSortierung(activity));

		shadowOf(open(fragment, PelriraPreference.KEY_SORTE)).clickOnItem(1);
		shadowOf(open(fragment, PelriraPreference.KEY_VERGLEICH)).clickOnItem(2);
		// Idling before the check lets the comparison choice enable the favourite list.
		idle();
		assertTrue(favorit.isEnabled());
		shadowOf(open(fragment, PelriraPreference.KEY_VERGLEICH_FAVORIT)).clickOnItem(1);
		slide(fragment, PelriraPreference.KEY_UMKREIS_RADIUS, 7);
		slide(fragment, PelriraPreference.KEY_SUCHERGEBNIS_LIMIT, 3);

		// Item 1 of the fuel types stores E10, item 2 of the comparison modes stores EXPLICIT, and
		// item 1 of the favourites stores the saved id 101 rather than its label.
		assertEquals("E10", PelriraPreference.getSpritart(activity));
		assertEquals("EXPLICIT", PelriraPreference.getVergleich(activity));
		assertEquals("101", PelriraPreference.getVergleichFavorit(activity));
		assertEquals(7, PelriraPreference.getUmkreisRadius(activity));
		assertEquals(3, PelriraPreference.getSuchergebnisLimit(activity));
		assertTrue(summary(fragment, PelriraPreference.KEY_SORTE).endsWith(activity.getString(R.string.SUPER_E10)));
		assertTrue(summary(fragment, PelriraPreference.KEY_VERGLEICH_FAVORIT).endsWith("Aral Köln"));
		// The summaries show the stored values with their units: km for the radius and Tankstellen
		// for the limit.
		assertTrue(summary(fragment, PelriraPreference.KEY_UMKREIS_RADIUS).endsWith(" 7 km"));
		assertTrue(summary(fragment, PelriraPreference.KEY_SUCHERGEBNIS_LIMIT).endsWith(" 3 Tankstellen"));

		assertTrue(Robolectric.buildActivity(MyPrefsActivity.class).setup().get().getFragmentManager()
				.findFragmentById(android.R.id.content) instanceof MyPrefsFragment);
	}

	/** Taps the preference's row in the fragment's list, as a user does, and returns its dialog. */
	private static AlertDialog open(MyPrefsFragment fragment, String key) {
		PreferenceScreen screen = fragment.getPreferenceScreen();
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		// Row i of the fragment's list is assumed to show the screen's i-th preference. If no key
		// matches, nothing is clicked and the previous latest dialog is returned.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (key.equals(screen.getPreference(i).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void slide(MyPrefsFragment fragment, String key, int value) {
		AlertDialog dialog = open(fragment, key);
		// The SeekBar is found inside the dialog's view tree, and the positive button then stores
		// its value.
		seekBar(dialog.getWindow().getDecorView()).setProgress(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static SeekBar seekBar(View view) {
		// Depth-first search that returns the first SeekBar found, or null when the tree has none.
		if (view instanceof SeekBar) {
			return (SeekBar) view;
		}
		// The loop condition doubles as the type check, so a leaf view that is not a SeekBar runs
		// no iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String summary(MyPrefsFragment fragment, String key) {
		Preference preference = fragment.findPreference(key);
		return preference.getSummary().toString();
	}

	private static void idle() {
		// Runs everything queued on the main looper, so clicks, dialogs and stored values settle
		// before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
