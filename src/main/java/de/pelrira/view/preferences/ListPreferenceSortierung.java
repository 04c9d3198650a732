/*
 * List preference for the sort order whose summary is the sort-order summary text plus the chosen
 * entry.
 */
package de.pelrira.view.preferences;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreferenceSortierung extends ListPreferenceShowSummary {

	public ListPreferenceSortierung(Context context, AttributeSet attrs) {
		super(context, attrs, context.getString(R.string.PREF_SORTIERUNG_SUMMARY), context
				.getString(R.string.PREF_SORTIERUNG_CHOSEN));
	}
}
