/*
 * Seek-bar preference for the search radius whose summary starts with the radius dialog message,
 * followed by the chosen number.
 */
package de.pelrira.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBarPreferenceUmkreisRadius extends
	SeekBarPreferenceShowSummary {

    public SeekBarPreferenceUmkreisRadius(Context context, AttributeSet attrs) {
	super(context, attrs, context.getString(R.string.PREF_UMKREIS_RADIUS_DIALOG_MSG),
		context.getString(R.string.PREF_UMKREIS_RADIUS_CHOSEN),
		context.getString(R.string.PREF_UMKREIS_RADIUS_CHOSEN_SUFFIX));
    }
}
