/*
 * Base class for seek-bar dialog preferences whose summary shows a fixed text and, on a new line,
 * the chosen number between a leading and a trailing text. Subclasses supply the three texts from
 * string resources.
 */
package de.pelrira.view.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;

import com.lukehorvat.SeekBarDialogPreference;

public abstract class SeekBarPreferenceShowSummary extends
	SeekBarDialogPreference {
    private static final String TAG = SeekBarPreferenceShowSummary.class
	    .getSimpleName();
    private String baseSummary, chosenText, chosenTextSuffix;

    public SeekBarPreferenceShowSummary(Context context, AttributeSet attrs,
	    String summary, String suffixStart, String suffixEnd) {
	super(context, attrs);
	this.baseSummary = summary;
	this.chosenText = suffixStart;
	this.chosenTextSuffix = suffixEnd;
	init();
    }

    public SeekBarPreferenceShowSummary(Context context) {
	super(context);
	init();
    }

    /**
     * With base "B", start "S", progress 5 and end "E", this gives "B\nS 5 E"; a negative progress
     * leaves only "B" and logs a warning.
     */
    public void setSummary() {
	int chosenItem = getProgress();
	String summary = "";
	if (chosenItem > -1) {
	    summary = "\n" + chosenText + " " + chosenItem + " "
		    + chosenTextSuffix;
	} else {
	    Log.w(TAG, " gew\u00e4hlter Wert= " + chosenItem);
	}
	setSummary(baseSummary + summary);
    }

    private void init() {
	setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	    @Override
	    public boolean onPreferenceChange(Preference preference,
		    Object newValue) {
		// Returning true lets the new value be stored; the text actually displayed still comes
		// from getSummary.
		setSummary(newValue.toString());
		return true;
	    }
	});
    }

    /**
     * Progress 0 still counts as chosen; only values below 0 leave out the second line.
     */
    @Override
    public CharSequence getSummary() {
	int chosenItem = getProgress();
	String summary = baseSummary;
	if (chosenItem > -1) {
	    summary += "\n" + chosenText + " " + chosenItem + " "
		    + chosenTextSuffix;
	}
	return summary;
    }
}
