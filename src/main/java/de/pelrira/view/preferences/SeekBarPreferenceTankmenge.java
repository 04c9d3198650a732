/*
 * Seek-bar preference for the fill quantity whose summary shows the chosen number between the
 * quantity texts.
 */
package de.pelrira.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBarPreferenceTankmenge extends SeekBarPreferenceShowSummary {

    public SeekBarPreferenceTankmenge(Context context, AttributeSet attrs) {
	super(context, attrs, context.getString(R.string.PREF_TANKMENGE_SUMMARY),
		context.getString(R.string.PREF_TANKMENGE_CHOSEN),
		context.getString(R.string.PREF_TANKMENGE_CHOSEN_SUFFIX));
    }
}
