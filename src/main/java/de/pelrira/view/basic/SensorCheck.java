/*
 * Checks whether a data connection and a location provider are available and, if either is
 * missing, shows one long, centred toast built from a custom layout. The test methods ask the
 * system services afresh on every call. The message getters return a text only for a failed check
 * and null otherwise. toastConfigMessages combines both getters and shows a line only for each
 * failed check.
 */
package de.pelrira.view.basic;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class SensorCheck {
	private static final String TAG = SensorCheck.class.getSimpleName();
	private Context context;
	private String networkMessage, locationMessage;

	public SensorCheck(Context context) {
		super();
		this.context = context;
	}

	/**
	 * getActiveNetworkInfo returns null when there is no active network; the resulting exception
	 * is caught, so the result stays false.
	 */
	public boolean testNetwork() {
		boolean networkDataEnabled = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			networkDataEnabled = connectivityManager.getActiveNetworkInfo()
					.isConnected();
		} catch (Exception ex) {
			Log.w(TAG, "Netzwerkzugriff fehlgeschlagen");
		}

		Log.d(TAG, "netzwerk aktiv = " + networkDataEnabled);
		return networkDataEnabled;
	}

	/**
	 * Each provider is checked in its own try block, so an error from one still lets the other
	 * count; true if GPS or network positioning is on.
	 */
	public boolean testLocationServices() {
		boolean gps_enabled = false;
		boolean network_enabled = false;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			gps_enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			Log.w(TAG, "Location GPS-Zugriff fehlgeschlagen");
		}
		try {
			network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			Log.w(TAG, "Location Netzwerkzugriff fehlgeschlagen");
		}

		Log.d(TAG, "location netzwerkPos aktiv = " + network_enabled
				+ " gpsPos aktiv = " + gps_enabled);
		return gps_enabled || network_enabled;
	}

	/**
	 * Null means the network is fine; callers test for null rather than for an empty text.
	 */
	public String getNetworkMessage() {
		if (!testNetwork())
			return context.getResources().getString(
					R.string.splashNetzwerkHinweis);
		return null;
	}

	public String getLocationMessage() {
		if (!testLocationServices())
			return context.getResources().getString(
					R.string.splashLocationHinweis);
		return null;
	}

	/**
	 * Nothing is shown when both checks pass; otherwise the line for a passing check is set to
	 * GONE, so the toast holds only the failed one or two.
	 */
	public void toastConfigMessages() {
		String networkMessage = getNetworkMessage();
		String locationMessage = getLocationMessage();

		if (networkMessage != null || locationMessage != null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = layoutInflater.inflate(R.layout.toast_sensor_alarm,
					null);

			TextView tvNetworkMessage = (TextView) layout
					.findViewById(R.id.tvNetworkMessage);
			if (networkMessage != null)
				tvNetworkMessage.setText(networkMessage);
			else
				tvNetworkMessage.setVisibility(View.GONE);

			TextView tvLocationMessage = (TextView) layout
					.findViewById(R.id.tvLocationMessage);
			if (locationMessage != null)
				tvLocationMessage.setText(locationMessage);
			else
				tvLocationMessage.setVisibility(View.GONE);

			Toast toast = new Toast(context);
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
