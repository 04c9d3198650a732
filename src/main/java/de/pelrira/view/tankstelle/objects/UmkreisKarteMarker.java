/*
 * Places price-tag markers for fuel stations on a Google map and routes taps on them. Each
 * getGoogleMarker call adds one marker, then installs map-wide marker and info-window click
 * listeners. A GoogleMap holds one listener of each kind, so the latest call decides what a tap on
 * any marker does. The one-argument form finds the station in the UmkreisKarte by marker id and
 * opens its detail screen along with the surrounding station list. The two-argument form hands
 * taps to the given OnClickListener.
 */
package de.pelrira.view.tankstelle.objects;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.view.tankstelle.helper.TankstelleDetailsIntentHelper;

public class UmkreisKarteMarker {

	private static final String TAG = UmkreisKarteMarker.class.getSimpleName();
	
	/**
	 * Lets a caller take over tap handling. The value returned from onMarkerClick goes back to the
	 * map as whether the tap was consumed.
	 */
	public interface OnClickListener {
		public boolean onMarkerClick(Marker marker);
		public void onInfoWindowClick(Marker marker);
	}

	private GoogleMap map;
	private UmkreisKarte karte;
	
	private OnClickListener clickListener;
	private Activity mainView;

	public UmkreisKarteMarker(Activity mainView, UmkreisKarte karte, GoogleMap map) {
		this.karte = karte;
		this.map = map;
		this.mainView = mainView;
	}
	
	public Marker getGoogleMarker(Tankstelle tankstelle) {
		// The anchor places the map position one eighth of the icon's width from its left edge, at
		// its bottom.
		MarkerOptions markerOpts = new MarkerOptions()
			.icon(tankstelle.getPreisschildMarker())
			.position(tankstelle.getPosition())
			.anchor(0.125f, 1.0f)
			.title(tankstelle.getNameUndAdresseEinzeilig()+" >>");
		
		Marker googleMarker = map.addMarker(markerOpts);
						
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				launchTankstelleDetailActivity(marker.getId());
				// Returning true consumes the tap, so the map neither centres on the marker nor
				// opens its info window.
				return true;
			}
		});
		
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				Log.i(TAG, "OnInfoWindowClickListener called");
				launchTankstelleDetailActivity(marker.getId());
			}
		});
		
		return googleMarker;
	}
	
	private void launchTankstelleDetailActivity(String markerId) {
		TankstelleListe tankstellenImUmkreis = karte.getTankstellenListe();
		
		// The station is looked up in karte by the map-assigned marker id.
		Tankstelle selected = karte.getTankstelle(markerId);
		
		new TankstelleDetailsIntentHelper(mainView).startIntent(selected, tankstellenImUmkreis);
	}

	public Marker getGoogleMarker(Tankstelle tankstelle, OnClickListener clickListener) {
		// The listeners read this field at tap time, so a later call with another listener also
		// redirects taps on markers added earlier.
		this.clickListener = clickListener;

		MarkerOptions markerOpts = new MarkerOptions()
			.icon(tankstelle.getPreisschildMarker())
			.position(tankstelle.getPosition())
			.anchor(0.125f, 1.0f)
			.title(tankstelle.getNameUndAdresseEinzeilig()+" >>");
		
		Marker googleMarker = map.addMarker(markerOpts);
						
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return UmkreisKarteMarker.this.clickListener.onMarkerClick(marker);
			}
		});
		
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				Log.i(TAG, "OnInfoWindowClickListener called");
				UmkreisKarteMarker.this.clickListener.onInfoWindowClick(marker);
			}
		});
		
		return googleMarker;
	}

}
