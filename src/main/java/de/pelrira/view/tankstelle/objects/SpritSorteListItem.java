/*
 * Wraps a fuel type together with an Android context so that list widgets show its localized
 * label: toString returns getLabel rather than the enum constant name, which getName returns.
 */
package de.pelrira.view.tankstelle.objects;

import android.content.Context;

import de.pelrira.model.tankstelle.ESpritArt;

public class SpritSorteListItem {
	private ESpritArt eSpritArt;
	private Context context;

	public SpritSorteListItem(Context context, ESpritArt eSpritArt) {
		this.eSpritArt = eSpritArt;
		this.context = context;
	}

	public ESpritArt getSorte() {
		return eSpritArt;
	}

	public String getName() {
		return eSpritArt.name();
	}

	public String getLabel() {
		return eSpritArt.getLabel(context);
	}

	public String toString() {
		return getLabel();
	}

}
