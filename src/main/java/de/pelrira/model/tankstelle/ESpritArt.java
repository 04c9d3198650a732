/*
 * Enumerates the fuel kinds, each holding a string resource id that getLabel turns into text
 * through the given Context.
 */
package de.pelrira.model.tankstelle;

import android.content.Context;

import de.pelrira.R;

public enum ESpritArt {

	E5(R.string.SUPER_E5), //
	E10(R.string.SUPER_E10), //
	DIESEL(R.string.DIESEL);

	//
	private int label;

	//
	private ESpritArt(final int label) {
		this.label = label;
	}

	//
	public String getLabel(final Context context) {
		return context.getString(this.label);
	}

}
