package de.pelrira.view.tankstelle.adapter;

import android.content.Context;

import de.pelrira.model.tankstelle.serverConnection.TankstelleLoader;

/**
 * Tankstellenliste für das "große" Ganze
 *
 */
public class ListeTankstelleAdapter extends BasicListTankstelleAdapter
implements TankstelleLoader.CallBackExecutableTankstellen {
	
	/* Alles Funktionen von BasicListTankstelleAdapter */
	public ListeTankstelleAdapter(Context context) {
		// Adds no behaviour of its own. The loader callback comes from BasicListTankstelleAdapter.
		super(context);
	}
}
