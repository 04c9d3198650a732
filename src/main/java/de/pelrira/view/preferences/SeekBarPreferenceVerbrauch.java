/*
 * Seek-bar preference for consumption whose summary shows the chosen number between the
 * consumption texts.
 */
package de.pelrira.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class SeekBarPreferenceVerbrauch extends SeekBarPreferenceShowSummary {

	public SeekBarPreferenceVerbrauch(Context context, AttributeSet attrs) {
		super(context, attrs, context.getString(R.string.PREF_VERBRAUCH_SUMMARY), context
				.getString(R.string.PREF_VERBRAUCH_CHOSEN), context
				.getString(R.string.PREF_VERBRAUCH_CHOSEN_SUFFIX));
	}
}
