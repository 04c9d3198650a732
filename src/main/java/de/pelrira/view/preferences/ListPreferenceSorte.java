/*
 * List preference for the fuel type whose summary is the fuel-type summary text plus the chosen
 * entry.
 */
package de.pelrira.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreferenceSorte extends ListPreferenceShowSummary {

	public ListPreferenceSorte(Context context, AttributeSet attrs) {
		super(context, attrs, context.getString(R.string.PREF_SPRITART_SUMMARY), context
				.getString(R.string.PREF_SPRITART_CHOSEN));
	}
}
