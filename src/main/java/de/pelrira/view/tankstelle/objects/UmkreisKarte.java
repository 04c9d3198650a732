/*
 * Shows the fuel stations around a location on a Google map and, when a ListView is given, in a
 * list. The setters for fuel type, radius and favourites clear initDone when a value changes.
 * loadTankstellenImUmkreis draws the radius circles and starts a TankstelleLoader for a server
 * URL. The loader hands the result to onCallBackTankstellenLoaded, which replaces the markers,
 * fits the camera to the radius and fills the list. Two flags guard the flow: loadingTankstellen
 * refuses overlapping loads, and sortDone keeps handleListe from rebuilding a list that is already
 * shown.
 */
package de.pelrira.view.tankstelle.objects;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.waehrung.Euro;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.model.tankstelle.graphics.TankpreisMerger;
import de.pelrira.model.tankstelle.serverConnection.TankstelleLoader;
import de.pelrira.view.tankstelle.R;
import de.pelrira.view.tankstelle.adapter.ListeTankstelleAdapter;
import de.pelrira.view.tankstelle.helper.TankstelleDetailsIntentHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class UmkreisKarte implements TankstelleLoader.CallBackExecutableTankstellen, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private static final String TAG = UmkreisKarte.class.getSimpleName();

	/**
	 * These four values are passed unchanged to TankpreisMerger, which uses them to place the
	 * price on the tag image.
	 */
	private static final int SCHILD_BASE_OFFSET_X = 9; // Distanz X-Achse von
														// unten//links
	private static final int SCHILD_BASE_OFFSET_Y = 14; // Distanz Y-Achse zur
														// Spitze des Markers
	private static final int SCHILD_BORDER_RIGHT = 4; // Distanz zum rechten
														// Rand
	private static final int SCHILD_BORDER_TOP = 1; // Distanz zum oberen Rand

	private Resources resources;

	/**
	 * Default position; it is also the fallback when the stored location is null.
	 */
	public static final LatLng BERLIN = new LatLng(52.512, 13.417);
	private Activity mainView;

	private GoogleMap map;
	private int umkreisRadius;
	private String kraftstoffArt;
	/**
	 * Starts empty, not null, so that the equals check in setFavoritenIds works on the first call.
	 */
	private String favoritenIds = "";
	private String sortCompareTypePref;

	private Circle circleBase;
	private Circle circleExtended;
	private ListeTankstelleAdapter adapter;

	private boolean loadingTankstellen = false;
	private TankstelleListe tankstellenImUmkreis;
	private int suchergebnisLimit;
	private LatLng myLocation = BERLIN;
	/**
	 * True once a load has finished and none of fuel type, radius or favourites has changed since
	 * then.
	 */
	private boolean initDone = false;
	/**
	 * Cleared when a load starts or the sort type changes, and set when handleListe has filled the
	 * list.
	 */
	private boolean sortDone = false;
	private ListView liste;
	private TextView noEntries;

	/**
	 * Builds the list adapter before taking the map from the fragment; the camera is centred only
	 * when the fragment yields a map.
	 */
	public UmkreisKarte(SupportMapFragment mapFragment, ListView liste, TextView noEntries, Activity mainActiviy) {
		mainView = mainActiviy;
		resources = mainView.getResources();
		
		// Hole Limit
		suchergebnisLimit = PelriraPreference.getSuchergebnisLimit(mainActiviy);

		setListe(liste, noEntries);

		setMap(mapFragment);
		// Test, ob map die MapView ist
		if (map != null) {
			startMap();
		} else {
			Log.e(TAG, "map konnte nicht aus dem Fragment extrahiert werden!");
		}
	}

	public void setMap(SupportMapFragment mapFragment) {
		this.map = mapFragment.getMap();
	}

	private void setListe(ListView liste, TextView noEntries) {
		this.liste = liste;
		this.noEntries = noEntries;
		// The adapter exists only when there is a list, and every later use of the adapter sits
		// behind a list check or a list listener.
		if (liste != null) {
			adapter = new ListeTankstelleAdapter(mainView);
		}
	}

	public boolean isMapInitialized() {
		return map != null;
	}

	public boolean isTankstellenListeGeladen() {
		return initDone;
	}

	public void setKraftstoffArt(String art) {
		if (kraftstoffArt == null || !kraftstoffArt.equals(art)) { // Wenn noch
																	// keine
																	// Art
																	// gesetzt,
																	// oder neue
																	// Art !=
																	// alte Art
			initDone = false;
			kraftstoffArt = art;
		}
	}

	public void setUmkreisRadius(int umkreisRadius) {
		// umkreisRadius starts at 0, so a first call with 0 leaves initDone unchanged.
		if (this.umkreisRadius != umkreisRadius) { // Wenn noch kein Radius
													// gesetzt, oder neuer
													// Radius != alter Radius
			initDone = false;
			this.umkreisRadius = umkreisRadius;
		}
	}

	public void setFavoritenIds(String favoritenIds) {
		if (!this.favoritenIds.equals(favoritenIds)) {
			initDone = false;
			this.favoritenIds = favoritenIds;
		}
	}

	/**
	 * Must only run with a non-null map; the constructor checks this before calling it.
	 */
	public void startMap() {
		map.setMyLocationEnabled(true);
		moveKarte();
	}

	public void moveKarte(LatLng newLocation) {
		// Merkt sich nur die Position, die Karte wird nicht bewegt
		Log.i(TAG, "moveKarte mit newLocation");
		myLocation = newLocation;
	}

	/**
	 * At a known location the camera is animated to zoom 14 with a 45-degree tilt; at a null
	 * location it falls back to BERLIN and jumps to zoom 5 without animation.
	 */
	private void moveKarte() {
		// Setze Kartenposition auf myLocation, sonst BERLIN

		if (myLocation != null) {
			Log.i(TAG, "moveKarte private mit myLocation" + myLocation.toString());
			CameraPosition cameraPosition = new CameraPosition.Builder().target(myLocation).zoom(14f).bearing(0).tilt(45).build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} else {
			myLocation = BERLIN;
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 5f));
			Log.w(TAG, "moveKarte hat NULL-Position, daher BERLIN auf zoom 5");
		}

	}

	/**
	 * Draws two concentric circles around myLocation, the radius in km and one km beyond it. For
	 * example, radius 5 gives 5000 m and 6000 m. Existing circles are moved and resized instead of
	 * being added again. A radius below 1 draws nothing and leaves any earlier circles as they
	 * were.
	 */
	private void setCircleMarker() {
		int strokeColor;
		int shadeColor;
		int strokeColorExtended;
		int fadeColorExtended;
		Log.i(TAG, "setCircleMarker : Zeichne Umkreis : radius = " + umkreisRadius);

		strokeColor = 0x99819E49;
		shadeColor = 0x1532FA28;
		strokeColorExtended = strokeColor;
		fadeColorExtended = shadeColor;

		if (umkreisRadius >= 1) {

			Log.d(TAG, "setCircleMarker : myloc = " + myLocation.toString());
			if (circleBase != null) {
				Log.d(TAG, "verwende bestehenden Circle");
				circleBase.setCenter(myLocation);
				circleBase.setRadius(umkreisRadius * 1000);
				circleBase.setVisible(true);
			} else {
				CircleOptions circleOptions = new CircleOptions().center(myLocation).strokeColor(strokeColor).strokeWidth(0f).fillColor(shadeColor)
						.radius(umkreisRadius * 1000).visible(true);
				circleBase = map.addCircle(circleOptions);
			}

			if (circleExtended != null) {
				Log.d(TAG, "verwende bestehenden Circle");
				circleExtended.setCenter(myLocation);
				circleExtended.setRadius((umkreisRadius + 1) * 1000);
				circleExtended.setVisible(true);
			} else {
				CircleOptions circleOptions = new CircleOptions().center(myLocation).strokeColor(strokeColorExtended).strokeWidth(0f)
						.fillColor(fadeColorExtended).radius((umkreisRadius + 1) * 1000).visible(true);
				circleExtended = map.addCircle(circleOptions);
			}

			Log.d(TAG, "setCircleMarker : circleBase = " + circleBase.toString());
		}

	}

	/**
	 * Refused while a load is running or when there is no map; loadingTankstellen is set here and
	 * cleared only at the end of the loader callback.
	 */
	public void loadTankstellenImUmkreis(String sessionID) {
		if (!loadingTankstellen && isMapInitialized()) {
			loadingTankstellen = true;
			// Reset so that the list is sorted and rebuilt again when the new results arrive.
			sortDone = false;
			// PHASE 1 Daten laden Lade Tankstellenliste vom Server
			setCircleMarker();

			try {
				String command = "umkreis";
				URL url1 = new URL(Server.getUrlUmkreisListe(myLocation, kraftstoffArt, String.valueOf(umkreisRadius), sessionID, favoritenIds,
						String.valueOf(suchergebnisLimit), command));
				Log.d(TAG, url1.toString());
				TankstelleLoader tankstellenLoader = new TankstelleLoader(this);

				tankstellenLoader.setLocation(myLocation);
				tankstellenLoader.execute(url1);

			} catch (MalformedURLException e) {
				Log.e(TAG, "Fehler aufgetreten:" + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "loadTankstellenImUmkreis abgebrochen.");
		}

	}

	/**
	 * Called with the loader's result. It removes the markers of the previous result first,
	 * because once the field is overwritten those markers can no longer be reached.
	 */
	public void onCallBackTankstellenLoaded(TankstelleListe umkreisErgebnis) {
		// PHASE1.5 Vorherige Marker aufräumen
		if (tankstellenImUmkreis != null && tankstellenImUmkreis.getListe() != null) {
			for (Tankstelle tankstelle : tankstellenImUmkreis.getListe()) {
				Marker marker = tankstelle.getGoogleMarker();
				if (marker != null) {
					marker.remove();
				}
			}
		}

		// PHASE 2 Gespeicherte Tankstellenliste abspeichern
		this.tankstellenImUmkreis = umkreisErgebnis;
		//PHASE 3 Setze die Marker
		long start = System.nanoTime();

		for (Tankstelle tankstelle : tankstellenImUmkreis.getListe()) {
			HashMap<String, BitmapDescriptor> iconCache = new HashMap<>();
			// The tag background depends on where this station's price falls within the price
			// range of the whole result.
			int resIdSchild = tankstelle.getResIdSchildFuerKarte(umkreisErgebnis.getPreisBereich());
			TankpreisMerger preisSchildMerger = new TankpreisMerger(resources, resIdSchild, SCHILD_BASE_OFFSET_X, SCHILD_BASE_OFFSET_Y, SCHILD_BORDER_RIGHT,
					SCHILD_BORDER_TOP);
			// The key joins the selected price with the special-offer, active and open flags, for
			// example "1.459_true_true_false".
			String key = String.valueOf(tankstelle.getAusgewaehlterPreis()).concat("_").concat(String.valueOf(tankstelle.isSonderangebot()))
					.concat("_").concat(String.valueOf(tankstelle.isAktiv()).concat("_").concat(String.valueOf(tankstelle.isOffen())));
			BitmapDescriptor icon;
			if (iconCache.containsKey(key)) {
				icon = iconCache.get(key);
			} else {
				// The special-offer look is used only when the station is both on offer and
				// active; the closed look is used when it is not open.
				Bitmap preisschild = preisSchildMerger.getPreisSchild(new Euro(tankstelle.getAusgewaehlterPreis()), tankstelle.isSonderangebot()
						&& tankstelle.isAktiv(), !tankstelle.isOffen());
				icon = BitmapDescriptorFactory.fromBitmap(preisschild);
				iconCache.put(key, icon);
			}

			if (icon == null) {
				Log.e(TAG, "Icon f\u00fcr Preisschild ist NULL");
			}

			// The icon is stored on the station first, because the cluster renderer reads it back
			// when it draws the single marker.
			tankstelle.setPreisschildMarker(icon);
			UmkreisKarteMarker tankstelleMarker = new UmkreisKarteMarker(mainView, this, map);

			tankstelle.setGoogleMarker(tankstelleMarker.getGoogleMarker(tankstelle));
		}
		long stop = System.nanoTime();
		// The nanosecond difference is divided by one million to log the loop time in
		// milliseconds.
		Log.i(TAG, "TimeLog : Tankstelle Marker Loop Time : " + String.valueOf(Math.round((stop - start) / 1000000)) + " ms");
		//PHASE 4 Zoom-in
		zoomToBestViewed();
		initDone = true;
		//PHASE 5 Setze die Liste neu
		handleListe();
		// Cleared last, so a new load is accepted only after the markers, camera and list have
		// been updated.
		loadingTankstellen = false;
	}

	public void setListSortType(String sortCompareType) {

		Log.i(TAG, "setListSortType old = " + sortCompareTypePref + " / new = " + sortCompareType);
		// A change of sort type only clears sortDone; the list is sorted again on the next
		// handleListe call.
		if (sortCompareTypePref == null || !sortCompareTypePref.equals(sortCompareType)) {
			sortDone = false;
			sortCompareTypePref = sortCompareType;

			Log.i(TAG, "sortCompareType changed to " + sortCompareTypePref);
		}

	}

	/**
	 * Sorts and shows the list only when a list view and results exist and the list has not yet
	 * been filled since the last load or sort change. In every other case it logs the state, and
	 * when the list view or the results are missing it updates the empty-state text.
	 */
	public void handleListe() {

		if (liste != null && tankstellenImUmkreis != null && !isListeSortiert()) {
			// PHASE 1 Sortiere Liste
			if (sortCompareTypePref != null && !sortCompareTypePref.equals("") && !sortDone) {
				Log.i(TAG, "Sortiere nach " + sortCompareTypePref);
				tankstellenImUmkreis.sort(sortCompareTypePref);

			} else {
				Log.w(TAG, "keine Sortierung gesetzt");
			}

			//PHASE 2 Setze den Adapter neu
			adapter.onCallBackTankstellenLoaded(tankstellenImUmkreis);

			Log.d(TAG, "1");
			liste.setAdapter(adapter);
			Log.d(TAG, "2");

			// The listeners are set on each rebuild, so clicks always map positions through the
			// current adapter.
			liste.setOnItemClickListener(this);
			liste.setOnItemLongClickListener(this);

			Log.i(TAG, "notify Adapter");
			adapter.notifyDataSetChanged();
			
			//PHASE 5 Sorge dafür, dass der passende Inhalt angezeigt wird
			handleListVisibility();
			
			sortDone = true;

		} else {
			if (liste == null || tankstellenImUmkreis == null) {
				handleListVisibility();
			}
			Log.w(TAG, "liste == null ? " + String.valueOf(liste == null));
			Log.w(TAG, "tankstellenImUmkreis == null ? " + String.valueOf(tankstellenImUmkreis == null));

			Log.w(TAG, "isListeSortiert() ? " + String.valueOf(isListeSortiert()));
		}

	}

	private void handleListVisibility() {
		boolean showListEntry = false;
		boolean listHasError = false;
		int listStringId = 0;
		
		// The empty-state text is shown when there are no results or the result is empty. With
		// favourites set it shows the load-error text, otherwise the plain "no entries" text.
		if (tankstellenImUmkreis == null || tankstellenImUmkreis.getListe().size() == 0) {
			showListEntry = true;
			if (favoritenIds != null && !favoritenIds.equals("")) {
				listHasError = true;
				listStringId = R.string.liste_no_entries_load_error;
			} else {
				listStringId = R.string.liste_no_entries;
			}
		}
		handleListVisibility(showListEntry, listHasError, listStringId);

	}
	
	
	/**
	 * Does nothing when there is no noEntries view; otherwise exactly one of noEntries and liste
	 * (when there is one) is visible.
	 */
	public void handleListVisibility(boolean showListEntry, boolean listHasError, int listStringId) {
		if (noEntries != null) {
			if (showListEntry) {
				if (listHasError) {
					noEntries.setTextColor(0xFFCC3333);
				} else {
					noEntries.setTextColor(Color.WHITE);
				}
				noEntries.setText(listStringId);
				noEntries.setVisibility(View.VISIBLE);
				if (liste != null) {
					liste.setVisibility(View.GONE);
				}
			} else {
				noEntries.setVisibility(View.GONE);
				if (liste != null) {
					liste.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	public TankstelleListe getTankstellenListe() {
		return tankstellenImUmkreis;
	}

	public List<Tankstelle> getTankstellenImUmkreis() {
		return tankstellenImUmkreis.getListe();
	}

	/**
	 * Linear search by Google marker id; returns null when no station's marker matches. Needs a
	 * loaded result whose stations all have markers.
	 */
	public Tankstelle getTankstelle(String markerID) {

		for (int i = 0; i < tankstellenImUmkreis.getListe().size(); i++) {

			Tankstelle temp = tankstellenImUmkreis.getListe().get(i);

			if ((temp.getGoogleMarker().getId()).equals(markerID)) {
				return temp;
			}
		}

		return null;
	}

	/**
	 * Builds a square around myLocation that is one km wider than the radius, to match the
	 * extended circle. Metres are turned into degrees with a flat-earth approximation, and
	 * longitude is widened by 1/cos(latitude). For radius 5 at latitude 52.512: 6000/6378137 rad
	 * is about 0.054 degrees of latitude and about 0.089 degrees of longitude.
	 */
	private void zoomToBestViewed() {
		double lat = myLocation.latitude;
		double lon = myLocation.longitude;
		double CEarth = 6378137;
		double kRadDeg = Math.PI / 180;
		// radius incremented by 1 km, matching the extended circle
		double dn = (umkreisRadius + 1) * 1000;
		double de = (umkreisRadius + 1) * 1000;

		double dLat = dn / CEarth;
		double dLon = de / (CEarth * Math.cos(kRadDeg * lat / 1.0));

		double latO = lat + dLat / kRadDeg;
		double lonO = lon + dLon / kRadDeg;

		LatLng nordost = new LatLng(latO, lonO);
		Log.i(TAG, "nordost : " + nordost.toString());

		latO = lat - dLat / kRadDeg;
		lonO = lon - dLon / kRadDeg;

		LatLng suedwest = new LatLng(latO, lonO);
		Log.i(TAG, "suedwest : " + suedwest.toString());

		// This creates a LatLngBounds based on the values of the Northeast and
		// Southwest bounds
		LatLngBounds llbounds = new LatLngBounds(suedwest, nordost);
		// Fits the bounds with 50 px padding first, so that the zoom this produces can be read
		// back and reused in the tilted animation below.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(llbounds, 50));

		CameraPosition cameraPosition = new CameraPosition.Builder().target(myLocation).zoom(map.getCameraPosition().zoom).bearing(0).tilt(45)
				.build();

		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Maps the list position to its station through the adapter, opens that station's marker info
	 * window and centres the map on it.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Log.i(TAG, "onItemClick");
		Tankstelle tanke = (Tankstelle) adapter.getItem(position);

		tanke.getGoogleMarker().showInfoWindow();

		map.moveCamera(CameraUpdateFactory.newLatLng(tanke.getPosition()));
	}

	/**
	 * Does the same as a click and also opens the detail screen with the whole result. Returning
	 * true consumes the long press.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG, "onItemClick");
		Tankstelle tanke = (Tankstelle) adapter.getItem(position);

		tanke.getGoogleMarker().showInfoWindow();

		map.moveCamera(CameraUpdateFactory.newLatLng(tanke.getPosition()));

		new TankstelleDetailsIntentHelper(mainView).startIntent(tanke, tankstellenImUmkreis);

		return true;
	}

	/**
	 * Changes the reference point for the distances in the current result and redraws the list;
	 * the camera, the circles and the loaded stations stay as they are.
	 */
	public void setMyPosition(LatLng position) {
		// Da sich auch zwischenzeitlich die Position Aendern kann muss da neu berechnet werden

		myLocation = position;
		if (tankstellenImUmkreis != null) {
			tankstellenImUmkreis.setNewReferencePosition(position);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	public boolean isListeSortiert() {
		return sortDone;
	}
}
