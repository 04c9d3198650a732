/*
 * Keeps up to ten recently viewed stations in the store named zuletztAngeschaut. A known id is
 * ignored. When the store is full, the first entry is removed before the new one is added.
 */
package de.pelrira.model.tankstelle;

import android.content.Context;

public class ZuletztAngeschaut extends GemerkteTankstellen {

	private static final String DATEI_NAME = "zuletztAngeschaut";
	private static final int MAX_ANZAHL = 10;

	public ZuletztAngeschaut(Context context) {
		super(context, DATEI_NAME);
	}

	@Override
	public void add(int id, String bezeichnung) {
		if (!contains(id)) {
			if (sizeOfGemerkte() == MAX_ANZAHL) {
				removeFirst();
			}
			super.add(id, bezeichnung);
		}
	}
}
