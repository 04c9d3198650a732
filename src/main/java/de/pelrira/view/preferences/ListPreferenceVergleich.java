/*
 * List preference for the comparison mode whose summary is the comparison summary text plus the
 * chosen entry.
 */
package de.pelrira.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreferenceVergleich extends ListPreferenceShowSummary {

	public ListPreferenceVergleich(Context context, AttributeSet attrs) {
		super(context, attrs, context.getString(R.string.PREF_VERGLEICH_SUMMARY), context
				.getString(R.string.PREF_VERGLEICH_CHOSEN));
	}
}
