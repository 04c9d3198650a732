package de.pelrira.libs;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

/**
 * Wraps LocationManager with three listeners: major (time based), minor (distance based) and
 * single. Their last results are kept in UpdateInfo objects and reported through one shared
 * callback.
 */
public class MyLocation {

	/**
	 * Radius around BERLIN that counts as in range. isOutOfRange compares against 950 * 1000 =
	 * 950000 m.
	 */
	private static final int MAX_DISTANCE_IN_GERMANY_IN_KM = 950;
	private static final String TAG = MyLocation.class.getSimpleName();
	public static final LatLng BERLIN = new LatLng(52.512, 13.417);

	private Location location;
	private LocationUpdateCallBack callback;
	private LocationManager locMan;
	private LocationListener locationListenerMajor;
	private LocationListener locationListenerMinor;
	private LocationListener locationListenerSingle;
	private UpdateInfo updateMajor;
	private UpdateInfo updateMinor;

	/**
	 * Achtung: Kann null liefern. Vorher getLocationOrNull() aufrufen.
	 * @return
	 */
	public Location getLocation() {
		return location;
	}

	/**
	 * Great-circle distance by the spherical law of cosines with an earth radius of 6378100 m. For
	 * example, one degree of latitude gives 0.01745 rad * 6378100 ≈ 111319 m.
	 */
	public static long getDistanceMeters(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double radLon1 = Math.toRadians(lng1);
		double radLon2 = Math.toRadians(lng2);
		double longDiff = radLon1 - radLon2;
		// For identical points, rounding can push the argument slightly above 1. acos then yields
		// NaN, and Math.round turns that into 0.
		double distance = Math.acos( (Math.sin(radLat1) * Math.sin(radLat2)) + (Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(longDiff)));

		if (distance < 0) {
			distance += Math.PI;
		}

		return Math.round(distance * 6378100);
	}

	/**
	 * A point exactly 950000 m from BERLIN still counts as in range.
	 */
	public static boolean isOutOfRange(LatLng position) {
		final long distanceToBerlin = MyLocation.getDistanceMeters(BERLIN.latitude, BERLIN.longitude, position.latitude, position.longitude);
		return distanceToBerlin > MAX_DISTANCE_IN_GERMANY_IN_KM*1000;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public interface LocationUpdateCallBack {
		void onMajorLocationOrTimeUpdate();

		void onMinorLocationUpdate();
	}

	/**
	 * Konstruktor der Klasse MyLocation. Erzeugt alles, was für die reinen Providerabfragen an Listenern benötigt wird.
	 * @param context Context für den Zugriff auf den LocationManager
	 */
	public MyLocation(Context context) {
		locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		initMajorUpdateListener();
		initMinorDistanceUpdateListener();
		initSingleListenerUpdate();
	}

	/**
	 * Liefert die aktuelle Geoposition. Wenn noch keine vorhanden ist, wird null zurückgegeben.
	 * @return Aktuelle oder letzte bekannte Location. Wenn noch keine Location empfangen wurde, wird null zurückgegeben.
	 */
	public Location getLocationOrNull() {
		// Sources are tried in order: the minor listener's last location, then the major one's,
		// then the provider's last known location. The constructor always creates updateMinor, so
		// this overwrites any value given to setLocation. A null here falls through to the next
		// source.
		if (updateMinor != null) {
			location = updateMinor.getLocation();
		}
		if (location == null && updateMajor != null) {
			location = updateMajor.getLocation();
		}
		if (location == null) {
			final Criteria criteria = new Criteria();
			criteria.setAccuracy(android.location.Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(android.location.Criteria.POWER_LOW);

			// Den besten verfügbaren Geodatenanbieter (GPS, Network, etc.) abfragen.
			final String bestProvider = locMan.getBestProvider(criteria, true);
			if (bestProvider != null) {
				Log.d(TAG, "chosen Provider = " + bestProvider);
				// Zuletzt ermittelte Geodaten abfragen:
				location = locMan.getLastKnownLocation(bestProvider);
			}
		}
		if (location == null) {
			Log.w(TAG, "location = NULL");
		} else {
			Log.d(TAG, "location = " + location.toString());
		}
		return location;
	}

	public LatLng getLatLngOrNull() {
		final Location location = getLocationOrNull();
		LatLng latLngLoc = null;
		if (location != null) {
			latLngLoc = new LatLng(location.getLatitude(), location.getLongitude());
		}
		return latLngLoc;
	}

	/**
	 * Diese Methode dient als Höhren auf Standort-Updates. Im Falle einer Meldung wird das Objekt <b>callback</b> informiert.
	 */
	private void initSingleListenerUpdate() {
		locationListenerSingle = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
				locMan.removeUpdates(this);
			}

			@Override
			public void onLocationChanged(Location location) {
				Log.d(TAG, "Listener : onLocationChanged");
				// The result passes through the major time gate, so it is dropped if it arrives
				// within the major interval after the last stored major location.
				if (updateMajor.isEnoughTimePassed()) {
					updateMajor.setLocation(location);
					if (callback != null) {
						callback.onMajorLocationOrTimeUpdate();
					}
				}

			}
		};
	}

	/**
	 * Diese Methode dient als Höhren auf Standort-Updates. Im Falle einer Meldung wird das Objekt <b>callback</b> informiert.
	 */
	private void initMajorUpdateListener() {
		updateMajor = new UpdateInfo();
		locationListenerMajor = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.d(TAG, "Listener : onProviderEnabled");
				requestUpdatesMajor();
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.d(TAG, "Listener : onProviderDisabled");
				removeUpdatesMajor();
			}

			@Override
			public void onLocationChanged(Location location) {
				Log.d(TAG, "Listener : onLocationChanged");
				// Locations arriving before minTimeInterval has passed since the last stored one
				// are ignored, unless none is stored yet.
				if (updateMajor.isEnoughTimePassed()) {
					updateMajor.setLocation(location);
					if (callback != null) {
						callback.onMajorLocationOrTimeUpdate();
					}
				}
			}
		};
	}

	/**
	 * Diese Methode dient als Höhren auf Standort-Updates. Im Falle einer Meldung wird das Objekt <b>callback</b> informiert.
	 */
	private void initMinorDistanceUpdateListener() {
		updateMinor = new UpdateInfo();
		locationListenerMinor = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.d(TAG, "Listener : onProviderEnabled");
				requestUpdatesMinor();
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.d(TAG, "Listener : onProviderDisabled");
				removeUpdatesMinor();
			}

			@Override
			public void onLocationChanged(Location location) {
				Log.d(TAG, "Listener : onLocationChanged");
				// The same gate applies, using the minor interval.
				if (updateMinor.isEnoughTimePassed()) {
					updateMinor.setLocation(location);
					if (callback != null) {
						callback.onMinorLocationUpdate();
					}
				}
			}
		};
	}

	/**
	 * Entfernt minoren Standort-Listener bzw. Geodaten-Update Listener. Nicht mehr benötigte Listener sollen entfernt werden, damit Akku gespart wird.
	 * Sollte in diesem Activity nochmal Daten ermittelt werden müssen, kann die Methode requestUpdates() oder requestUpdatesMinor() wieder aufgerufen werden.
	 */
	public void removeUpdatesMinor() {
		locMan.removeUpdates(locationListenerMinor);
	}

	/**
	 * Entfernt majoren Standort-Listener bzw. Geodaten-Update Listener. Nicht mehr benötigte Listener sollen entfernt werden, damit Akku gespart wird.
	 * Sollte in diesem Activity nochmal Daten ermittelt werden müssen, kann die Methode requestUpdates() oder requestUpdatesMajor() wieder aufgerufen werden.
	 */
	public void removeUpdatesMajor() {
		locMan.removeUpdates(locationListenerMajor);
	}

	/**
	 * Diese Methode entfernt majoren und minoren Standort-Listener bzw. Geodaten-Upadte Listener. Ist sinvoll wenn das Activity für längere Zeit nicht mehr sichtbar ist, um Akku zu sparen.
	 */
	public void removeUpdates() {
		removeUpdatesMinor();
		removeUpdatesMajor();
	}

	/**
	 * Asks for coarse accuracy, low power and enabled providers only. It may return null.
	 */
	private String getBestProvider() {
		final Criteria criteria = new Criteria();
		criteria.setAccuracy(android.location.Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(android.location.Criteria.POWER_LOW);

		return locMan.getBestProvider(criteria, true);
	}

	/**
	 * Markiert, dass bei grossen oder kleinen Standortenänderungen ein Update gesendet werden soll.
	 */
	private void requestUpdates(LocationListener locListener, int intervallInMiliSekunden, int intervallInMetern) {
		// With no enabled provider, nothing is registered and no error is raised.
		final String selectedProvider = getBestProvider();
		if (selectedProvider != null) {
			Log.d(TAG, "requestUpdates() : Registriere Intervall f\u00fcr " + selectedProvider + " Zeit : " + intervallInMiliSekunden + " ms und Entfernung : " + intervallInMetern + " m");
			locMan.requestLocationUpdates(selectedProvider, intervallInMiliSekunden, intervallInMetern, locListener);
		}
	}

	private void requestUpdatesMajor() {
		// 1000 * 60 * 5 = 300000 ms with a 0 m distance, so major updates are driven by time
		// alone. The UpdateInfo gate uses the same 5 minutes.
		final int majorUpdateMiliSekunden = 1000 * 60 * 5;
		updateMajor.setMinTimeInterval(majorUpdateMiliSekunden);
		final int majorUpdateIntervallMeter = 0;
		requestUpdates(locationListenerMajor, majorUpdateMiliSekunden, majorUpdateIntervallMeter);
	}

	/**
	 * Markiert, dass bei grossen Standortenänderungen ein Update gesendet werden soll. Intervall ist 5 Minuten.
	 */
	public void requestUpdatesMajor(LocationUpdateCallBack callback) {
		this.callback = callback;
		requestUpdatesMajor();
	}

	private void requestUpdatesMinor() {
		// 5 * 1000 = 5000 ms and 5 m. The UpdateInfo gate drops any location arriving less than 5
		// s after the last stored one.
		final int minorUpdateMiliSekunden = 5 * 1000;
		updateMinor.setMinTimeInterval(minorUpdateMiliSekunden);
		final int minorUpdateIntervallMeter = 5;
		requestUpdates(locationListenerMinor, minorUpdateMiliSekunden, minorUpdateIntervallMeter);
	}

	/**
	 * Markiert, dass bei grossen und kleinen Standortenänderungen ein Update gesendet werden soll. Sowohl minor als auch major.
	 */
	public void requestUpdates(LocationUpdateCallBack callback) {
		// The callback is a single shared field, so each request method replaces it for all three
		// listeners.
		this.callback = callback;
		requestUpdatesMajor();
		requestUpdatesMinor();
	}

	/**
	 * Markiert, dass bei minoren Standortenänderungen ein Update gesendet werden soll.
	 */
	public void requestUpdatesMinor(LocationUpdateCallBack callback, int intervallInMilliSekunden) {
		this.callback = callback;
		// This interval also sets the minor gate. The minor listener's onProviderEnabled calls
		// requestUpdatesMinor(), which resets it to 5000 ms.
		updateMinor.setMinTimeInterval(intervallInMilliSekunden);
		final int minorUpdateIntervallMeter = 5;
		requestUpdates(locationListenerMinor, intervallInMilliSekunden, minorUpdateIntervallMeter);
	}

	/**
	 * Fordert ein einmaliges Update an. Standort ist damit verfügbar über getLocationOrNull() zu bekommen.
	 */
	public void requestSingleUpdate(LocationUpdateCallBack callback) {
		this.callback = callback;
		// A null Looper delivers the result on the calling thread's looper. With no enabled
		// provider, nothing is registered, as in requestUpdates.
		final String selectedProvider = getBestProvider();
		if (selectedProvider != null) {
			locMan.requestSingleUpdate(selectedProvider, locationListenerSingle, null);
		}
	}

	/**
	 * Holds the last location and the time it was stored. The timestamp starts at construction
	 * time.
	 */
	private class UpdateInfo {
		private long timestampInMillis = 0;
		private long minTimeInterval = 0;
		private Location location = null;

		protected UpdateInfo() {
			setActualTimestamp();
		}

		protected void setMinTimeInterval(long minIntervalInMillis) {
			minTimeInterval = minIntervalInMillis;
		}

		private void setActualTimestamp() {
			timestampInMillis = System.currentTimeMillis();
		}

		protected void setLocation(Location location) {
			this.location = location;
			setActualTimestamp();
		}

		private long getUpdatedAt() {
			return timestampInMillis;
		}

		protected boolean isEnoughTimePassed() {
			// For example, with minTimeInterval 300000 and a location stored at 1000000 ms, this
			// is true only once now > 1300000. A null location always passes, and before
			// setMinTimeInterval the interval is 0.
			return location == null || System.currentTimeMillis() - minTimeInterval > getUpdatedAt();
		}

		protected Location getLocation() {
			return location;
		}

	}

	public interface LocationUpdateControl {
		/**
		 * Wird aufgerufen, wenn die Updates gestoppt werden sollen. ( i.d.R. um Akku zu sparen )
		 */
		void onPauseRemoveUpdates();

		/**
		 * Wird aufgerufen, wenn die Updates wieder gestartet werden sollen.
		 */
		void onResumeRequestUpdates();
	}

}
