/*
 * Reacts to proximity alerts for a petrol station. It reads whether the device is entering or
 * leaving, names the station from the intent extras, shows a long toast, and then starts an
 * activity with the received intent.
 */
package de.pelrira.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.Toast;

import de.pelrira.model.tankstelle.Tankstelle;

public class ProximityReceiver extends BroadcastReceiver {
	public static final String TANKSTELLE_KEY = "tankstelle_navigated";

	@Override
	public void onReceive(Context context, Intent intentToLaunch) {

		String proximityStateKey = LocationManager.KEY_PROXIMITY_ENTERING;
		// If the extra is missing, the default false makes this count as leaving.
		boolean state = intentToLaunch.getBooleanExtra(proximityStateKey, false);
		Tankstelle tanke = (Tankstelle) intentToLaunch.getExtras().get(TANKSTELLE_KEY);
		String ident;
		if (tanke != null) {
			ident = tanke.getNameUndAdresseEinzeilig();
		}
		else {
			ident = "<Tankstelle wurde nicht \u00fcbergeben>";
		}

		if (state) {
			Toast.makeText(context, "Du hast die Tankstelle erreicht : " + ident, Toast.LENGTH_LONG).show();

		}
		else {
			Toast.makeText(context, "Du verl\u00e4sst die Tankstelle : " + ident, Toast.LENGTH_LONG).show();
		}

		// The same intent that arrived, with its extras, is used to start the activity.
		context.startActivity(intentToLaunch);
	}
}
