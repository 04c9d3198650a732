/*
 * Opens the station detail screen for a chosen station and, when the stored comparison setting
 * picks one, adds a second station from the loaded list to compare it against. startIntent builds
 * the intent, and findTankstelleByPreferences reads the preferences to choose the comparison
 * station.
 */
package de.pelrira.view.tankstelle.helper;

import android.app.Activity;
import android.content.Intent;

import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;

public class TankstelleDetailsIntentHelper {

	private Activity activity;

	public TankstelleDetailsIntentHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns null when no comparison mode is stored, the mode is unknown, or an explicit
	 * favourite is unset ("NONE"); the lookup and cheapest/nearest results may also be null.
	 */
	private Tankstelle findTankstelleByPreferences(TankstelleListe tankstellen) {
		Tankstelle compaired = null;

		String vergleich = PelriraPreference.getVergleich(activity);

		if (vergleich != null) {

			if (vergleich.equals("EXPLICIT")) {
				String vergleichFavorit = PelriraPreference.getVergleichFavorit(activity);
				if (vergleichFavorit != null && !vergleichFavorit.equals("NONE")) {
					// A stored favourite that is not an integer makes Integer.valueOf throw
					// NumberFormatException.
					int vergleichTankstelleId = Integer.valueOf(vergleichFavorit);

					compaired = tankstellen.getTankstelle(vergleichTankstelleId);
				}
			} else if (vergleich.equals("CHEAPEST")) {
				compaired = tankstellen.getBilligsteTankstelle();
			} else if (vergleich.equals("NEAREST")) {
				compaired = tankstellen.getNaehesteTankstelle();
			}

		}

		return compaired;
	}

	public void startIntent(Tankstelle selected, TankstelleListe tankstellen) {

		Intent intent = new Intent(activity, TankstelleDetailActionBarActivity.class);

		// The selected station is always sent; "COMPAIRED_T" is added only when a comparison
		// station was found, so the detail screen must accept its absence.
		intent.putExtra("SELECTED_T", selected);

		Tankstelle tankstelle = null;
		if (tankstellen != null) {
			tankstelle = findTankstelleByPreferences(tankstellen);
		}

		if (tankstelle != null) {
			intent.putExtra("COMPAIRED_T", tankstelle);
		}

		// With CLEAR_TOP, an existing detail activity in the task is reused and the activities
		// above it are closed instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

}
