/*
 * List preference for the comparison favourite whose summary is the favourite summary text plus
 * the chosen entry.
 */
package de.pelrira.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreferenceVergleichFavorit extends ListPreferenceShowSummary {

	public ListPreferenceVergleichFavorit(Context context, AttributeSet attrs) {
		super(context, attrs, context.getString(R.string.PREF_VERGLEICH_FAVORIT_SUMMARY),
				context.getString(R.string.PREF_VERGLEICH_FAVORIT_CHOSEN));
	}
}
