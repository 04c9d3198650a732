/*
 * Seek-bar preference for the search-result limit whose summary shows the chosen number between
 * the limit texts.
 */
package de.pelrira.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBarPreferenceSuchergebnisLimit extends
	SeekBarPreferenceShowSummary {

    public SeekBarPreferenceSuchergebnisLimit(Context context,
	    AttributeSet attrs) {
	super(context, attrs, context.getString(R.string.PREF_SUCHERGEBNIS_LIMIT_SUMMARY),
		context.getString(R.string.PREF_SUCHERGEBNIS_LIMIT_CHOSEN),
		context.getString(R.string.PREF_SUCHERGEBNIS_LIMIT_CHOSEN_SUFFIX));
    }
}
