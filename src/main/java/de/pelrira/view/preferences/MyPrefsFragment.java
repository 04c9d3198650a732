/*
 * Shows the preference screen from XML and links the comparison mode to the comparison-favourite
 * choice. When attached, it resets the action bar to plain navigation. During onCreate it fills
 * the favourite list from the stored favourites. Each time it resumes, it pushes its content down
 * by a fixed top padding.
 */
package de.pelrira.view.preferences;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.View;

import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.model.tankstelle.Favoriten;

public class MyPrefsFragment extends PreferenceFragment {
    private static final String TAG = MyPrefsFragment.class.getSimpleName();

    private ListPreferenceVergleich vergleich;
    private ListPreferenceVergleichFavorit vergleichFavorit;
    private Favoriten favoriten;

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	// Resets the list navigation that the list and favourites screens put into the shared
	// action bar.
	activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	activity.getActionBar().setListNavigationCallbacks(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	addPreferencesFromResource(R.xml.preferences);

	// The casts need these keys to be declared in the XML with these classes; otherwise a
	// ClassCastException is thrown.
	vergleich = (ListPreferenceVergleich) getPreferenceScreen().findPreference("vergleich");
	vergleichFavorit = (ListPreferenceVergleichFavorit) getPreferenceScreen()
		.findPreference("vergleichFavorit");

	// The comparison favourite offers the saved favourites plus "keiner" and is only enabled
	// while the comparison mode is EXPLICIT.
	favoriten = new Favoriten(getActivity());
	favoriten.load();
	// Entries and entry values must have the same length and order, so that each label maps to its
	// id.
	vergleichFavorit.setEntries(favoriten.getBezeichnungListInclusiveNone());
	vergleichFavorit.setEntryValues(favoriten.getIdListInlcusiveNone());
	vergleich.setVisibilityTogglePref(vergleichFavorit, PelriraPreference.VALUE_VERGLEICH_EXPLICIT);
	// The listener only reacts to later changes, so the initial enabled state is set here from the
	// stored value.
	vergleichFavorit.setEnabled(PelriraPreference.VALUE_VERGLEICH_EXPLICIT.equals(vergleich.getValue()));
    }

    @Override
    public void onStart() {
	super.onStart();

	Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
	super.onResume();
	Log.i(TAG, "onResume");

	View v = getView();
	float scale;
	int padding;

	// 60dp Abstand oben in Pixel umrechnen
	scale = getResources().getDisplayMetrics().density;
	// Adding 0.5 before the cast rounds to the nearest pixel, e.g. density 1.5 gives 90.5, which
	// becomes 90.
	padding = (int) (60 * scale + 0.5f);
	// Only the top padding changes; the other three sides keep their current values.
	v.setPadding(v.getPaddingLeft(), padding, v.getPaddingRight(), v.getPaddingBottom());
    }
}
