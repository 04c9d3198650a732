/*
 * Holds the stations found around one or more query points, together with a shared price range and
 * those query points. Stations enter through setTankstelle; new ones are appended after
 * validateBereich has checked them against the current range. A price outside the range resets it
 * and clears every station's price labels. Minimum and maximum are computed lazily from active
 * stations when read while unset. PositionBox uses the query points to tell whether a new position
 * lies close enough to an earlier query.
 */
package de.pelrira.model.tankstelle;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TankstelleListe {

	private static final String TAG = TankstelleListe.class.getSimpleName();

	private Context context;
	private Preisbereich bereich;
	private PositionBox box;
	private List<Tankstelle> liste;
	/**
	 * Positions already queried. setAbfragePunkt skips a point that is already in the list, as
	 * judged by LatLng.equals.
	 */
	private ArrayList<LatLng> abfragepunkte;

	/**
	 * Inner, non-static class, so it reads the outer list and query points directly.
	 */
	public class PositionBox {

		private long radius;
		/**
		 * A position counts as covered within half the radius. Example: 10 km gives 10000 m and a
		 * limit of 5000 m.
		 */
		private final double tolerance = 0.5;

		public PositionBox(int umkreisRadiusInKm) {
			super();
			// Converts km to meters. The product is computed as int and then widened to long.
			this.radius = umkreisRadiusInKm * 1000;
		}

		public boolean isPositionTooFarAwayFromTankstellen(LatLng position) {
			boolean retValue = false;
			if (position == null) {
				Log.e(TAG, "postion ist null");
			}
			// With no stations or no position, the area always counts as too far, which asks for a
			// new lookup.
			if (getListe() == null || getListe().size() == 0 || position == null) {
				retValue = true;
			} else {
				// zaehlt die Abfragepunkte, die nahe genug an der Position liegen
				int counter = 0;
				// With no query points counter stays 0, so the result is true.
				for (LatLng abfrage : abfragepunkte) {
					if (abfrage == null) {
						Log.e(TAG, "abfrage ist null");
						continue;
					}
					Log.d(TAG, "abfrage : " + abfrage.toString());
					Log.i(TAG, "abfragepunkt abfrageDistanz > radius ? " + Tankstelle.getDistanceMeters(position, abfrage) +
							" > " + (radius * tolerance));
					// Example: radius 4000 m gives a limit of 2000.0. A query point 1500 m away
					// counts, one at 2500 m does not.
					if (Tankstelle.getDistanceMeters(position, abfrage) <= (radius * tolerance)) {
						counter++;
					}
				}
				if (counter == 0) {
					retValue = true;
				}
			}
			return retValue;
		}
	}

	public TankstelleListe(Context context) {
		this.context = context;
		this.liste = new ArrayList<Tankstelle>();
		// The range exists and is initialised before any station arrives, since validateBereich
		// and the price getters read it.
		this.bereich = new Preisbereich();
		bereich.init();
		this.abfragepunkte = new ArrayList<LatLng>();
	}

	/**
	 * This constructor sets no context, so getContext returns null here.
	 */
	public TankstelleListe(List<Tankstelle> liste) {
		this.liste = liste;
		this.bereich = new Preisbereich();
		bereich.init();
		this.abfragepunkte = new ArrayList<LatLng>();
	}

	/**
	 * Calls init on the range directly. Unlike validateBereich, this leaves the stations' price
	 * labels in place.
	 */
	public void reInitBereich() {
		bereich.init();
	}

	/**
	 * Drops the label list, the label marker and the icon flag on every station, so none keeps a
	 * label built for the old range.
	 */
	private void invalidatePreisInfos() {
		Log.w(TAG, "invalidiere Preisschilder");
		for (Tankstelle tanke : getListe()) {
			tanke.setPreisschildListe(null);
			tanke.setPreisschildMarker(null);
			tanke.setMarkerIconUsable(false);
		}
	}

	/**
	 * If an active station's price falls outside the current range, the range is reset and all
	 * price labels are cleared. getPreisBereich then rebuilds it. An active station needs a
	 * non-null price here, or unboxing fails.
	 */
	private void validateBereich(Tankstelle tanke) {
		if (tanke.isAktiv() && bereich != null) {
			// Example: with min limit 1.40 and max 1.60, a price of 1.65 or 1.35 resets the range,
			// while 1.50 keeps it.
			if (bereich.getMinPreisGrenze() > tanke.getAusgewaehlterPreis() || bereich.getMaxPreis() < tanke.getAusgewaehlterPreis()) {
				bereich.init();
				invalidatePreisInfos();
			}
		}
	}

	private void add(Tankstelle tanke) {
		validateBereich(tanke);
		liste.add(tanke);
	}

	/**
	 * Returns true only when the station was appended. A station already contained, found by
	 * contains and indexOf, returns false.
	 */
	public boolean setTankstelle(Tankstelle tanke) {
		boolean isAdded = false;
		if (getListe().contains(tanke)) {
			int index = getListe().indexOf(tanke);
			Tankstelle gemerkt = getListe().get(index);
			if (!gemerkt.equals(tanke)) {
				validateBereich(tanke);
				// The replacement takes over the stored station's Google marker and price labels,
				// so the map objects stay with the entry at this index.
				tanke.setGoogleMarker(gemerkt.getGoogleMarker());
				tanke.setPreisschildListe(gemerkt.getPreisschildListe());
				tanke.setPreisschildMarker(gemerkt.getPreisschildMarker());
				getListe().set(index, tanke);
			}
		} else {
			add(tanke);
			isAdded = true;
		}
		return isAdded;
	}

	public List<Tankstelle> getListe() {
		return liste;
	}

	public boolean isListeEmpty() {
		return liste.isEmpty();
	}

	public double getMinLatitude() {
		// 999 and -999 lie outside any latitude or longitude. An empty list therefore returns 999
		// from the min getters and -999 from the max getters.
		double value = 999;
		for (Tankstelle tanke : liste) {
			if (tanke.getPosition().latitude < value) {
				value = tanke.getPosition().latitude;
			}
		}
		return value;
	}

	public double getMaxLatitude() {
		double value = -999;
		for (Tankstelle tanke : liste) {
			if (tanke.getPosition().latitude > value) {
				value = tanke.getPosition().latitude;
			}
		}
		return value;
	}

	public double getMinLongitude() {
		double value = 999;
		for (Tankstelle tanke : liste) {
			if (tanke.getPosition().longitude < value) {
				value = tanke.getPosition().longitude;
			}
		}
		return value;
	}

	public double getMaxLongitude() {
		double value = -999;
		for (Tankstelle tanke : liste) {
			if (tanke.getPosition().longitude > value) {
				value = tanke.getPosition().longitude;
			}
		}
		return value;
	}

	/**
	 * The box is created only once. Later calls return it and ignore their radius argument.
	 */
	public PositionBox getPositionBox(int umkreisRadiusInKm) {
		if (box == null) {
			box = new PositionBox(umkreisRadiusInKm);
		}
		return box;
	}

	public Tankstelle getTankstelle(int id) {
		Tankstelle tanke = null;
		for (Tankstelle t : liste) {
			if (t.getId() == id) {
				tanke = t;
				break;
			}
		}
		return tanke;
	}

	/**
	 * Every station checked before the match needs a Google marker, because its id is read without
	 * a null check.
	 */
	public Tankstelle getTankstelle(String markerId) {
		Tankstelle tankstelle;
		for (int i = 0; i < getListe().size(); i++) {
			tankstelle = getListe().get(i);
			if (tankstelle.getGoogleMarker().getId().equals(markerId)) {
				return tankstelle;
			}
		}
		return null;
	}

	/**
	 * Returns null for an empty list. On equal distances the earlier station is kept.
	 */
	public Tankstelle getNaehesteTankstelle() {
		Tankstelle gemerkteTankstelle = null;
		for (Tankstelle tanke : liste) {
			if (gemerkteTankstelle == null || gemerkteTankstelle.getEntfernungInMeter() > tanke.getEntfernungInMeter()) {
				gemerkteTankstelle = tanke;
			}
		}
		return gemerkteTankstelle;
	}

	public Tankstelle getBilligsteTankstelle() {
		Tankstelle gemerkteTankstelle = null;
		for (Tankstelle tanke : liste) {
			// A station without a price is replaced by the next one. Example: prices null, 1.50,
			// 1.45 yield the 1.45 station. If every price is null, the last station is returned.
			// Open state is not checked.
			if (gemerkteTankstelle == null || gemerkteTankstelle.getAusgewaehlterPreis() == null
					|| (tanke.getAusgewaehlterPreis() != null && gemerkteTankstelle.getAusgewaehlterPreis() > tanke.getAusgewaehlterPreis())) {
				gemerkteTankstelle = tanke;
			}
		}
		return gemerkteTankstelle;
	}

	private void setMinPreis() {
		// 0 marks "nothing found yet", so the first active priced station seeds the minimum. With
		// none found, the minimum is stored as 0.
		double tempValue = 0;
		for (int i = 0; i <= liste.size() - 1; i++) {
			Tankstelle tanke = liste.get(i);
			if (tanke.isAktiv()) {
				Double preis = tanke.getAusgewaehlterPreis();
				if (preis != null) {
					// Example: active prices 1.55 and 1.49 leave 1.49.
					if (preis < tempValue || tempValue == 0) {
						tempValue = preis;
					}
				}
			}
		}
		bereich.setMinPreis(tempValue);
	}

	public double getMinPreis() {
		// NOT_INIT_VALUE means not computed, so without any priced station this is recomputed on
		// every call.
		if (bereich.getMinPreisGrenze() == Preisbereich.NOT_INIT_VALUE) {
			setMinPreis();
		}
		return bereich.getMinPreisGrenze();
	}

	private void setMaxPreis() {
		// Starts at 0, so only positive prices raise it. With no active priced station the maximum
		// is stored as 0.
		double tempValue = 0;
		for (int i = 0; i <= liste.size() - 1; i++) {
			Tankstelle tanke = liste.get(i);
			if (tanke.isAktiv()) {
				Double preis = tanke.getAusgewaehlterPreis();
				if (preis != null) {
					if (preis > tempValue) {
						tempValue = preis;
					}
				}
			}
		}
		bereich.setMaxPreis(tempValue);
	}

	public double getMaxPreis() {
		if (bereich.getMaxPreis() == Preisbereich.NOT_INIT_VALUE) {
			setMaxPreis();
		}
		return bereich.getMaxPreis();
	}

	public double getAvgPreis() {
		return bereich.getAvgPreisgrenze();
	}

	/**
	 * The cheap limit is the same value as the stored minimum, without the lazy computation that
	 * getMinPreis does.
	 */
	public double getGuenstigPreisGrenze() {
		return bereich.getMinPreisGrenze();
	}

	public double getDurchschnittPreisGrenze() {
		return bereich.getAvgPreisgrenze();
	}

	public boolean isGuenstig(double preis) {
		return preis <= getGuenstigPreisGrenze();
	}

	public boolean isDurchschnitt(double preis) {
		return preis <= getDurchschnittPreisGrenze();
	}

	/**
	 * Recomputes min and max only when the range reports itself uninitialised. Otherwise the
	 * stored values are returned as they are.
	 */
	public Preisbereich getPreisBereich() {
		if (bereich == null) {
			bereich = new Preisbereich();
		}
		if (!bereich.isInitalized()) {
			bereich.init();
			setMinPreis();
			setMaxPreis();
		}
		return bereich;
	}

	/**
	 * Collections.sort throws IllegalArgumentException when it detects an inconsistent comparator.
	 * It is caught and logged here, and the list is not guaranteed to be in sorted order.
	 */
	public void sort(String compareType) {
		try {
			Collections.sort(liste, new TankstelleComparator(compareType));
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "sort : compareType : '" + compareType + "'");
			Log.e(TAG, "Sortierung abgelehnt : ", e);
		}
	}

	/**
	 * Recomputes each station's distance from reference, so a later DISTANCE sort uses the new
	 * point.
	 */
	public void setNewReferencePosition(LatLng reference) {
		for (Tankstelle tanke : getListe()) {
			tanke.setEntfernung(reference);
		}
	}

	public Context getContext() {
		return this.context;
	}

	private void addAbfragePunkt(LatLng abfragePunkt) {
		this.abfragepunkte.add(abfragePunkt);
	}

	public void setAbfragePunkt(LatLng abfragePunkt) {
		if (!abfragepunkte.contains(abfragePunkt)) {
			addAbfragePunkt(abfragePunkt);
		}
	}

	/**
	 * ids needs room for offset plus the list size, or the assignment fails with
	 * ArrayIndexOutOfBoundsException.
	 */
	private void fillIds(CharSequence[] ids, int offset) {
		List<Tankstelle> gemerkte = getListe();
		if (gemerkte.size() > 0) {
			for (int i = 0; i < gemerkte.size(); i++) {
				ids[i + offset] = String.valueOf(gemerkte.get(i).getId());
			}
		}
	}

	public CharSequence[] getIdList() {
		CharSequence[] ids = new CharSequence[getListe().size()];
		fillIds(ids, 0);
		return ids;
	}

	/**
	 * Example: ids 12 and 7 give "[12, 7]", which becomes "12,7". An empty list returns "".
	 */
	public String getIdsAsString() {
		String ids = "";
		if (getIdList().length == 0) {
			ids = "";
		} else {
			ids = Arrays.toString(getIdList()).replace(" ", "").replace("[", "").replace("]", "");
			Log.i(TAG, "ids : " + ids);
		}
		return ids;
	}

	public void logPreisbereiche() {
		Log.i(TAG, "guenstig         bis " + getGuenstigPreisGrenze());
		Log.i(TAG, "durchschnittlich bis " + getDurchschnittPreisGrenze());
		Log.i(TAG, "teuer \t\t     bis " + getMaxPreis());
	}

}
