package de.pelrira.model.tankstelle;

import android.content.Context;

/**
 * Diese Liste speichert die Ids und Bezeichnungen der Tankstellen die zu den Favoriten gehoeren. <br>
 * Eine Id wird nur einmal aufgenommen.
 */
public class Favoriten extends GemerkteTankstellen {

	//
	private final static String DATEI_NAME = "favoriten";

	//
	public Favoriten(final Context context) {
		super(context, DATEI_NAME);
	}

	//
	@Override
	public void add(final int id, final String bezeichnung) {
		// An id that is already present is not added again, so each station appears only once in
		// the favourites file.
		if (!contains(id)) {
			super.add(id, bezeichnung);
		}
	}
}
