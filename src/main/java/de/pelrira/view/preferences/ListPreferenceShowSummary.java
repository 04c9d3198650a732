/*
 * Base class for list preferences whose summary shows a fixed text and, on a new line, the chosen
 * entry after a label. When a change listener fires, it can also enable or disable another
 * preference, depending on whether the new value equals a given string. Subclasses supply the two
 * texts from string resources.
 */
package de.pelrira.view.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public abstract class ListPreferenceShowSummary extends ListPreference {
    private static final String TAG = ListPreferenceShowSummary.class.getName();
    private String baseSummary;
    private String chosenText;
    private String togglePrefVisibleWhenEqual;
    private Preference prefToToggle;

    public ListPreferenceShowSummary(Context context, AttributeSet attrs, String baseSummary, String chosenText) {
	super(context, attrs);
	this.baseSummary = baseSummary;
	this.chosenText = chosenText;
	this.prefToToggle = null;
	init();
    }

    /**
     * Until this is called, value changes enable or disable no other preference.
     */
    public void setVisibilityTogglePref(Preference prefToToggle, String togglePrefVisibleWhenEqual) {
	this.prefToToggle = prefToToggle;
	this.togglePrefVisibleWhenEqual = togglePrefVisibleWhenEqual;
    }

    public ListPreferenceShowSummary(Context context) {
	super(context);
	init();
    }

    /**
     * With base "B", label "L" and entry "E", the summary is "B\nL E"; with no entry it is just
     * "B".
     */
    public void setSummary() {
	CharSequence chosenItem = getEntry();
	String summary = "";
	if (chosenItem != null) {
	    summary = "\n" + chosenText + " " + chosenItem;
	}
	setSummary(baseSummary + summary);
    }

    private void init() {
	setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    @Override
	    public boolean onPreferenceChange(Preference preference, Object newValue) {
		preference.setSummary(getEntry());
		if (prefToToggle != null) {
		    // The other preference is enabled only when the new value's text equals
		    // togglePrefVisibleWhenEqual; any other value disables it.
		    prefToToggle.setEnabled(newValue.toString().equals(togglePrefVisibleWhenEqual));
		}
		// Returning true lets the new value be stored.
		return true;
	    }
	});
    }

    /**
     * The displayed summary is built here from the current entry, so it follows the value without
     * any explicit setSummary call.
     */
    @Override
    public CharSequence getSummary() {
	CharSequence chosenItem = super.getEntry();
	String summary = baseSummary;
	if (chosenItem != null) {
	    summary += "\n" + chosenText + " " + chosenItem;
	}
	return summary;
    }
}
