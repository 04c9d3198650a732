package de.pelrira.model.tankstelle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

import de.pelrira.libs.MyLocation;
import de.pelrira.libs.waehrung.Euro;
import de.pelrira.model.tankstelle.graphics.TankpreisMerger;
import de.pelrira.model.tankstelle.serverConnection.MyJSONObjectWrapper;

import java.sql.Time;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class Tankstelle implements Parcelable, ClusterItem {

	private static String TAG = Tankstelle.class.getSimpleName();

	/** Format eines Datums, das vom Tankstellen-Server zurückgegeben wird */
	private static final String SERVER_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	public static final int SCHILD_BASE_OFFSET_X = 4;
	public static final int SCHILD_BASE_OFFSET_Y = 14;
	public static final int SCHILD_BORDER_RIGHT = 1;
	public static final int SCHILD_BORDER_TOP = 1;

	private static final int RES_ID_SCHILD_KARTE_GRAU = R.drawable.schild_karte_grau;
	private static final int RES_ID_SCHILD_KARTE_GRUEN = R.drawable.schild_karte_g;
	private static final int RES_ID_SCHILD_KARTE_ROT = R.drawable.schild_karte_r;
	private static final int RES_ID_SCHILD_KARTE_GELB = R.drawable.schild_karte_y;

	private static final int RES_ID_SCHILD_LISTE_GRAU = R.drawable.schild_liste_grau;
	private static final int RES_ID_SCHILD_LISTE_GRUEN = R.drawable.schild_liste_g;
	private static final int RES_ID_SCHILD_LISTE_ROT = R.drawable.schild_liste_r;
	private static final int RES_ID_SCHILD_LISTE_GELB = R.drawable.schild_liste_y;


	private int id;
	private LatLng position;
	@JsonProperty("tankstelle")
	private String name;
	private String strasse;
	@JsonProperty("plz")
	private String postleitzahl;
	private String ort;
	private int entfernungInMeter;

	private Marker googleMarker;
	private boolean markerIconUsable;
	private boolean sortiment;
	private boolean sonderangebot;
	@JsonIgnore
	private Marke marke;
	private String markeLabel;
	private String markeIconUrlPfad;
	@JsonIgnore
	private BitmapDescriptor preisschildListe;
	@JsonIgnore
	private BitmapDescriptor preisschildMarker;

	private Oeffnungzeit oeffnungszeit;
	@JsonProperty("spritpreis")
	private Double ausgewaehlterPreis;
	/** Platzhalter im Parcel für einen fehlenden Preis; beim Einlesen wird der Wert auf null gesetzt */
	private static final double NO_SELECTED_PRICE = -1;
	/** Obergrenze, bis zu der ein Spritpreis als "vorhanden" angenommen wird */
	private static final double MAX_VALID_PRICE = 5.999;

	/**
	 * Initialisiert alle Eigenschaften. Wird von den Konstruktoren gerufen, um das Objekt zu
	 * initialisieren.
	 *
	 * @param id Datenbank-ID
	 * @param name Name der Tankstelle
	 * @param kennung Marken-Kennung (rohDaten)
	 * @param markeLabel Vom Server gelieferter Markenname
	 * @param strasse
	 * @param plz Postleitzahl
	 * @param ort Gemeinde-Name
	 * @param markeIconUrl Relative Icon-URL
	 * @param ausgewaehlterPreis Preis des gewünschten Sprittyps (NULL für kein Preis definiert,
	 *        sonst Tankpreis in Euro)
	 * @param oeffnungszeit
	 * @param hatSonderangebot Sonderangebot vorhanden
	 * @param hatSortiment Sortiment vorhanden
	 */
	private void initData(int id, String name, String kennung,
			String markeLabel, LatLng position, String strasse, String plz, String ort,
			String markeIconUrl, Double ausgewaehlterPreis, Oeffnungzeit oeffnungszeit,
			boolean hatSonderangebot, boolean hatSortiment) {

		this.position = position;
		this.name = name;
		this.strasse = strasse;
		this.postleitzahl = plz;
		this.ort = ort;
		this.id = id;
		try {
			// Any exception from Marke.valueOf, for example on an unknown kennung, falls back to
			// Marke.DEFAULT.
			this.marke = Marke.valueOf(kennung);
		} catch (Exception e) {
			this.marke = Marke.DEFAULT;
		}
		this.setMarkeLabel(markeLabel);
		this.markeIconUrlPfad = markeIconUrl;
		this.ausgewaehlterPreis = ausgewaehlterPreis;
		this.oeffnungszeit = oeffnungszeit;
		this.sortiment = hatSortiment;
		this.sonderangebot = hatSonderangebot;
	}

	/** Simples Objekt ohne Daten (wird zB zum Unmarshaling von JSON benötigt) */
	public Tankstelle() {

	}

	/**
	 * This is the Jackson entry point. Only position and opening hours come from these keys, and
	 * the other fields are filled through the annotated fields and setters. The keys for extended
	 * hours differ from those read in Tankstelle(JSONObject).
	 */
	@JsonCreator
	public static Tankstelle create(@JsonProperty("lat") double latitude,
			@JsonProperty("lng") double longitude, @JsonProperty("offen_von") String offen_von,
			@JsonProperty("offen_bis") String offen_bis,
			@JsonProperty("oeffnung_erw_von") String oeffnung_erw_von,
			@JsonProperty("oeffnung_erw_bis") String oeffnung_erw_bis,
			@JsonProperty("oeffnung_erw_offen") String oeffnung_erw_offen) {
		Tankstelle tankstelle = new Tankstelle();

		LatLng position = new LatLng(latitude, longitude);
		tankstelle.setPosition(position);

		tankstelle.setOeffnungszeit(tankstelle.transformOeffnungszeit(offen_von, offen_bis,
				oeffnung_erw_von, oeffnung_erw_bis, oeffnung_erw_offen));
		return tankstelle;
	}

	/**
	 * Übersetzt die Rohdaten in das Öffnungszeit-Objekt und gibt es zurück.
	 *
	 * @param offenVon
	 * @param offenBis
	 * @param erweitertVon
	 * @param erweitertBis
	 * @param erweitertOffenStatus
	 * @return Ausgewertete Öffnungszeit der Tankstelle
	 */
	@SuppressLint("SimpleDateFormat")
	private Oeffnungzeit transformOeffnungszeit(String offenVon, String offenBis,
			String erweitertVon, String erweitertBis, String erweitertOffenStatus) {
		Oeffnungzeit oeffnung = new Oeffnungzeit();

		// jeweils "Oeffnungszeit"
		if (offenVon != null && !offenVon.equals("") && !offenVon.equals("null")) {
			// Empty text and the literal string null both mean no regular hours. Time.valueOf
			// needs hh:mm:ss and throws IllegalArgumentException otherwise, which is not caught
			// here. offenBis is not checked separately.
			oeffnung.hatOeffnungszeit = true;
			oeffnung.offenVon = Time.valueOf(offenVon);
			oeffnung.offenBis = Time.valueOf(offenBis);
		}

		// jeweils "Erweiterte Oeffnungszeit"
		if (erweitertVon != null && !erweitertVon.equals("") && !erweitertVon.equals("null")) {
			SimpleDateFormat dateFormat = null;
			// A new formatter is made per call because SimpleDateFormat is not thread-safe. It
			// parses in the device's default time zone.
			dateFormat = new SimpleDateFormat(SERVER_DATETIME_FORMAT);
			try {
				// The flag is set before parsing. If a date fails to parse, it stays true while
				// erweitertOffenStatus keeps false, and isOffen reads that as closed.
				oeffnung.hatErweiterteOeffnungszeit = true;
				Date date = dateFormat.parse(erweitertVon);
				oeffnung.erweitertVon = new GregorianCalendar();
				oeffnung.erweitertVon.setTime(date);
				// A null end date leaves erweitertBis null.
				if (erweitertBis != null) {
					date = dateFormat.parse(erweitertBis);
					oeffnung.erweitertBis = new GregorianCalendar();
					oeffnung.erweitertBis.setTime(date);
				}
				// Only the exact string 1 means open.
				oeffnung.erweitertOffenStatus = erweitertOffenStatus.equals("1");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return oeffnung;
	}

	public Tankstelle(int id, String name, String marke, LatLng position,
			String strasse, String plz, String ort, String markeIconUrl, Double ausgewaehlterPreis) {
		initData(id, name, marke, null, position, strasse, plz, ort, markeIconUrl, ausgewaehlterPreis,
				new Oeffnungzeit(), false, false);
	}

	/**
	 * Erstellt eine Tankstelle anhand der JSON-Daten des Servers
	 *
	 * @param jsonData
	 */
	public Tankstelle(JSONObject jsonData) {
		MyJSONObjectWrapper json = new MyJSONObjectWrapper(jsonData);
		OeffnungzeitRoh oeffnungszeitRoh = new OeffnungzeitRoh();

		// id, lat and lng must be present. A missing id makes Integer.valueOf throw, and a missing
		// coordinate fails when it is unboxed for LatLng.
		Double latitude = json.getDoubleOrNull("lat");
		Double longitude = json.getDoubleOrNull("lng");
		int id = Integer.valueOf(json.getStringOrNull("id"));
		LatLng position = new LatLng(latitude, longitude);
		String name = json.getStringOrNull("tankstelle");
		String ort = json.getStringOrNull("ort");
		String marke = json.getStringOrNull("kennung");
		String markeLabel = json.getStringOrNull("marke");
		String plz = json.getStringOrNull("plz");
		String strasse = json.getStringOrNull("strasse");
		String markeIconUrl = json.getStringOrNull("image");
		Double ausgewaehlterPreis = json.getDoubleOrNull("spritpreis");
		boolean hatSonderangebot = json.getBoolean1based("sonderangebot");
		boolean hatSortiment = json.getBoolean1based("sortiment");

		oeffnungszeitRoh.offenVon = json.getStringOrNull("offen_von");
		oeffnungszeitRoh.offenBis = json.getStringOrNull("offen_bis");
		oeffnungszeitRoh.erweitertBis = json.getStringOrNull("erweitert_bis");
		oeffnungszeitRoh.erweitertVon = json.getStringOrNull("erweitert_von");
		oeffnungszeitRoh.erweitertOffenStatus = json.getBoolean1based("erweitert_offen_status");

		initData(id, name, marke, markeLabel, position, strasse, plz, ort, markeIconUrl, ausgewaehlterPreis,
				transformOeffnungszeit(oeffnungszeitRoh), hatSonderangebot, hatSortiment);
	}

	/**
	 * Übersetzt die Rohdaten in das Öffnungszeit-Objekt und gibt es zurück.
	 *
	 * @param roh
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private Oeffnungzeit transformOeffnungszeit(OeffnungzeitRoh roh) {
		Oeffnungzeit oeffnung = new Oeffnungzeit();

		// jeweils "Oeffnungszeit"
		if (roh.offenVon != null && !roh.offenVon.equals("") && !roh.offenVon.equals("null")) {
			oeffnung.hatOeffnungszeit = true;
			oeffnung.offenVon = Time.valueOf(roh.offenVon);
			oeffnung.offenBis = Time.valueOf(roh.offenBis);
		}

		// jeweils "Erweiterte Oeffnungszeit"
		if (roh.erweitertVon != null && !roh.erweitertVon.equals("") && !roh.erweitertVon.equals("null")) {
			SimpleDateFormat dateFormat = null;
			dateFormat = new SimpleDateFormat(SERVER_DATETIME_FORMAT);
			try {
				// As in the other variant, the flag is set before parsing, so a parse failure
				// leaves it true with erweitertOffenStatus false.
				oeffnung.hatErweiterteOeffnungszeit = true;
				Date date = dateFormat.parse(roh.erweitertVon);
				oeffnung.erweitertVon = new GregorianCalendar();
				oeffnung.erweitertVon.setTime(date);
				if (roh.erweitertBis != null) {
					date = dateFormat.parse(roh.erweitertBis);
					oeffnung.erweitertBis = new GregorianCalendar();
					oeffnung.erweitertBis.setTime(date);
				}
				oeffnung.erweitertOffenStatus = roh.erweitertOffenStatus;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return oeffnung;
	}

	public int getId() {
		return id;
	}

	public Double getAusgewaehlterPreis() {
		return ausgewaehlterPreis;
	}

	public Marke getMarke() {
		return marke;
	}

	public Marker getGoogleMarker() {
		return googleMarker;
	}

	public void setGoogleMarker(Marker googleMarker) {
		this.googleMarker = googleMarker;
	}

	public boolean isMarkerIconUsable() {
		return markerIconUsable;
	}

	public void setMarkerIconUsable(boolean isMarkerIconUsable) {
		this.markerIconUsable = isMarkerIconUsable;
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Gibt den Tankstellennamen UND den Markennamen zurück
	 * @return String in der Form "NAME (MARKE)"
	 */
	public String getNameMitMarke() {
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		String marke = getMarkeLabel();
		// A null label is left out, but an empty one still gives NAME ().
		if (marke != null) {
			sb.append(" (").append(marke).append(")");
		}
		return sb.toString();
	}

	public String getStrasse() {
		return strasse;
	}

	public String getPostleitzahl() {
		return postleitzahl;
	}

	public String getOrt() {
		return ort;
	}

	public int getEntfernungInMeter() {
		return entfernungInMeter;
	}

	public String getEntfernungMitEinheit() {
		String entfernung;
		int entfernungInMeter = getEntfernungInMeter();
		// Examples: 12345 m gives 12 km, 1549 m gives 1.5 km, and 999 m gives 999 m. The decimal
		// separator in the middle case follows the default locale.
		if (entfernungInMeter >= 10000) {
			entfernung = String.valueOf(Math.round(entfernungInMeter / 1000.0));
			entfernung += " km";
		} else if (entfernungInMeter >= 1000) {
			// entfernung auf eine Nachkommastelle runden
			NumberFormat nf = NumberFormat.getInstance();
			entfernung = nf.format((double)(Math.round(entfernungInMeter / 100.0)) / 10);
			entfernung += " km ";
		} else {
			entfernung = String.valueOf(entfernungInMeter);
			entfernung += " m";
		}
		return entfernung;
	}

	@JsonProperty("entfernung")
	public void setEntfernungInMeter(double entfernungInKm) {
		// The server sends kilometres. For example, 1.2345 km becomes 1235 m after rounding.
		entfernungInMeter = (int)Math.round(entfernungInKm * 1000);
	}

	public void setEntfernungInMeter(int entfernungInMeter) {
		this.entfernungInMeter = entfernungInMeter;
	}

	public void setEntfernung(LatLng currentLocation) {
		long entfernung = getDistanceMeters(currentLocation.latitude, currentLocation.longitude,
				position.latitude, position.longitude);
		// The long distance is narrowed to int metres.
		setEntfernungInMeter((int)entfernung);
	}

	/**
	 * Berechnet die Entfernung zwischen zwei geografischen Punkten
	 * @param lat1 Latitude Punkt 1
	 * @param lng1 Longitude Punkt 1
	 * @param lat2 Latitude Punkt 2
	 * @param lng2 Longitude Punkt 2
	 * @return Entfernung in Metern
	 */
	public static long getDistanceMeters(double lat1, double lng1, double lat2, double lng2) {
		return MyLocation.getDistanceMeters(lat1, lng1, lat2, lng2);
	}

	public static long getDistanceMeters(LatLng position1, LatLng position2) {
		return Tankstelle.getDistanceMeters(position1.latitude, position1.longitude,
				position2.latitude, position2.longitude);
	}

	/**
	 * Berechnet die Entfernung der Tankstelle zu einem Punkt
	 * @param lat Latitude des gegebenen Punktes
	 * @param lng Longitude des gegebenen Punktes
	 * @return Distanz in Metern
	 */
	public long getMyDistanceInMeters(double lat, double lng) {
		return getDistanceMeters(getPosition().latitude, getPosition().longitude, lat, lng);
	}


	public int getMarkeListeIcon() {
		return Marke.getListeIcon(getMarke());
	}

	/**
	 * Gibt das vom Server übertragene Marken-Label zurück (kann null sein)
	 * @return
	 */
	public String getMarkeLabel() {
		return markeLabel;
	}

	public String getMarkeLabelText() {
		String text = getMarkeLabel();
		// A null or empty server label falls back to the label of marke.
		if (text == null || text.equals("")) {
			Marke marke = getMarke();
			if (marke != null) {
				text = Marke.getLabel(marke);
			}
		}
		return text;
	}

	public void setMarkeLabel(String markeLabel) {
		this.markeLabel = markeLabel;
	}

	/**
	 * Erstellt aus den vorhanden Daten ein String, der die komplette Adresse darstellt
	 * @param seperator Die Trennzeichen
	 * @return StringBuilder-Objekt mit den Adressdaten
	 */
	private StringBuilder getAdresseBySeperator(String seperator) {
		// StringBuilder writes null parts as the text null. The result has the form STRASSE, then
		// the separator, then PLZ ORT.
		return new StringBuilder().append(getStrasse()).append(seperator)
				.append(getPostleitzahl()).append(" ").append(getOrt());
	}
	
	/**
	 * Generiert aus den vorhandenen Daten die komplette Adresse, sortiert in mehreren Zeilen (als Text)
	 * @return
	 */
	public String getAdresse() {
		return getAdresseBySeperator("\n").toString();
	}

	/**
	 * Generiert aus den vorhandenen Daten die komplette Adresse, sortiert in <b>einer</b> Zeilen (als Text)
	 * @return
	 */
	public String getAdresseEinzeilig() {
		return getAdresseBySeperator(", ").toString();
	}

	/**
	 * Generiert aus den vorhandenen Daten die komplette Adresse, sortiert in <b>einer</b> Zeilen (als Text)
	 * mit dem Tankstellennamen als Vorsatz
	 * @return
	 */
	public String getNameUndAdresseEinzeilig() {
		StringBuilder builder = new StringBuilder();
		builder.append(getName()).append(", ").append(getAdresseEinzeilig());
		return builder.toString();
	}

	public String getMarkeIconUrlPfad() {
		return markeIconUrlPfad;
	}

	/**
	 * Wählt abhängig vom Preisbereich das Icon aus, das für die Tankstelle im Kartenmodus
	 * gezeichnet werden soll
	 *
	 * @param preisBereich
	 * @return
	 */
	public int getResIdSchildFuerKarte(Preisbereich preisBereich) {
		int resId;
		if (!isAktiv()) { // Tankstelle ohne Preis oder geschlossen
			resId = RES_ID_SCHILD_KARTE_GRAU;
		} else {
			// isAktiv implies a non-null price, so this unboxing is only reached when a price
			// exists.
			double preis = getAusgewaehlterPreis();
			double billigsteMax = preisBereich.getMinPreisGrenze();
			double avgMax = preisBereich.getAvgPreisgrenze();
			// Both limits are inclusive. With a min limit of 1.50 and an avg limit of 1.60, 1.50
			// is green, 1.60 is yellow and 1.61 is red.
			if (preis <= billigsteMax) {
				resId = RES_ID_SCHILD_KARTE_GRUEN;
				Log.i(TAG, "zeichne grünes Schild");
			} else if (preis <= avgMax) {
				resId = RES_ID_SCHILD_KARTE_GELB;
				Log.i(TAG, "zeichne gelbes Schild");
			} else {
				resId = RES_ID_SCHILD_KARTE_ROT;
				Log.i(TAG, "zeichne rotes Schild");
			}
		}
		return resId;
	}

	/**
	 * Wählt abhängig vom Preisbereich das Icon aus, das für die Tankstelle in der Liste
	 * gezeichnet werden soll
	 *
	 * @param preisBereich
	 * @return
	 */
	public int getResIdSchildFuerListe(Preisbereich preisBereich) {
		int resId;
		if (!isAktiv()) { // Tankstelle ohne Preis oder geschlossen
			resId = RES_ID_SCHILD_LISTE_GRAU;
		} else {
			double preis = getAusgewaehlterPreis();
			double billigsteMax = preisBereich.getMinPreisGrenze();
			double avgMax = preisBereich.getAvgPreisgrenze();
			// Green is checked first, so if the cheapest and dearest prices coincide the station
			// is green. Otherwise a price equal to getMaxPreis is red even when it is within the
			// avg limit.
			if (preis == preisBereich.getMinPreisGrenze() || preis <= billigsteMax) {
				resId = RES_ID_SCHILD_LISTE_GRUEN;
			} else if (preis == preisBereich.getMaxPreis()) {
				resId = RES_ID_SCHILD_LISTE_ROT;
			} else if (preis <= avgMax) {
				resId = RES_ID_SCHILD_LISTE_GELB;
			} else {
				resId = RES_ID_SCHILD_LISTE_ROT;
			}
		}
		return resId;
	}

	/** Information über ein Sortiment abrufen */
	public boolean isSortiment() {
		return sortiment;
	}

	/** Information über ein Sonderangebot abrufen */
	public boolean isSonderangebot() {
		return sonderangebot;
	}

	/** Hat die Tankstelle einen Preis für den gewählten Sprittypen? */
	public boolean isPreisVorhanden() {
		// Prices above 5.999 are treated as no price.
		return getAusgewaehlterPreis() != null && getAusgewaehlterPreis() <= MAX_VALID_PRICE;
	}

	/**
	 * Prüft, ob die Tankstelle zur aktuellen Zeit geöffnet ist
	 *
	 * Diese Funktion wertet die vom Server gelieferten Oeffnungszeiten aus
	 * @return true -> Tankstelle geöffnet
	 */
	public boolean isOffen() {
		boolean isOffen = false;
		// Without any opening data the station counts as closed, so it is never aktiv.
		if (oeffnungszeit.hatOeffnungszeit || oeffnungszeit.hatErweiterteOeffnungszeit) {
			GregorianCalendar now = new GregorianCalendar();
			int jetztStunde = now.get(GregorianCalendar.HOUR_OF_DAY);
			int jetztMinute = now.get(GregorianCalendar.MINUTE);
			// Regular hours count from offenVon inclusive up to offenBis exclusive. With 06:00 to
			// 22:00, 21:59 is open and 22:00 is not. Only hour and minute of the current time are
			// used.
			Time jetzt = Time.valueOf(jetztStunde + ":" + jetztMinute + ":00");
			// Prüf-Reihenfolge wichtig -> erweiterte Öffnungszeiten sind wichtiger
			if (oeffnungszeit.hatOeffnungszeit &&
					oeffnungszeit.offenVon.compareTo(jetzt) <= 0 &&
					oeffnungszeit.offenBis.compareTo(jetzt) > 0) {
				isOffen = true;
			}
			if (oeffnungszeit.hatErweiterteOeffnungszeit) {
				// When extended hours exist, their status alone replaces the regular result,
				// whether it says open or closed. Their from and to dates are not consulted.
				isOffen = oeffnungszeit.erweitertOffenStatus;
			}
		}
		return isOffen;
	}

	/** Hat die Tankstelle einen Preis und ist zur aktuellen Zeit geöffnet? */
	public boolean isAktiv() {
		return isPreisVorhanden() && isOffen();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order here is the read order in Tankstelle(Parcel). position, marke and
		// oeffnungszeit must be set, because they are dereferenced.
		out.writeInt(this.id);
		Log.i(TAG, "writeToParcel name " + this.name + " : entfernung = " + this.entfernungInMeter);
		out.writeDouble(this.position.latitude);
		out.writeDouble(this.position.longitude);
		out.writeString(this.name);
		out.writeString(this.strasse);
		out.writeString(this.postleitzahl);
		out.writeString(this.ort);
		out.writeInt(this.entfernungInMeter);
		// Booleans travel as the strings true or false, and Boolean.valueOf turns any other text
		// back into false.
		out.writeString(String.valueOf(this.sortiment));
		out.writeString(String.valueOf(this.sonderangebot));
		out.writeString(this.marke.toString());
		out.writeString(this.markeLabel);
		out.writeString(this.markeIconUrlPfad);
		if (ausgewaehlterPreis != null) {
			out.writeDouble(this.ausgewaehlterPreis);
		} else {
			out.writeDouble(NO_SELECTED_PRICE);
		}
		out.writeString(String.valueOf(this.oeffnungszeit.hatOeffnungszeit));
		out.writeString(String.valueOf(this.oeffnungszeit.hatErweiterteOeffnungszeit));
		out.writeString(String.valueOf(this.oeffnungszeit.erweitertOffenStatus));
		out.writeSerializable(this.oeffnungszeit.offenVon);
		out.writeSerializable(this.oeffnungszeit.offenBis);
		out.writeSerializable(this.oeffnungszeit.erweitertVon);
		out.writeSerializable(this.oeffnungszeit.erweitertBis);
	}

	public static final Parcelable.Creator<Tankstelle> CREATOR = new Parcelable.Creator<Tankstelle>() {
		@Override
		public Tankstelle createFromParcel(Parcel in) {
			return new Tankstelle(in);
		}

		@Override
		public Tankstelle[] newArray(int size) {
			return new Tankstelle[size];
		}
	};

	@JsonIgnore
	private Tankstelle(Parcel in) {
		// Reads must follow the exact order and types of writeToParcel. The map marker, the
		// marker-usable flag and the price icons are not carried, so they stay at their field
		// defaults.
		id = in.readInt();
		double latitude = in.readDouble();
		double longitude = in.readDouble();
		position = new LatLng(latitude, longitude);
		name = in.readString();
		strasse = in.readString();
		postleitzahl = in.readString();
		ort = in.readString();
		entfernungInMeter = in.readInt();
		sortiment = Boolean.valueOf(in.readString());
		sonderangebot = Boolean.valueOf(in.readString());
		// Unlike initData, this has no fallback to Marke.DEFAULT. The text written by
		// marke.toString() must be accepted by Marke.valueOf.
		marke = Marke.valueOf(in.readString());
		markeLabel = in.readString();
		markeIconUrlPfad = in.readString();
		ausgewaehlterPreis = in.readDouble();
		// The value -1 marks a missing price in the parcel, so a stored price of exactly -1 also
		// comes back as null.
		if (ausgewaehlterPreis == NO_SELECTED_PRICE) {
			ausgewaehlterPreis = null;
		}
		oeffnungszeit = new Oeffnungzeit();
		oeffnungszeit.hatOeffnungszeit = Boolean.valueOf(in.readString());
		oeffnungszeit.hatErweiterteOeffnungszeit = Boolean.valueOf(in.readString());
		oeffnungszeit.erweitertOffenStatus = Boolean.valueOf(in.readString());
		oeffnungszeit.offenVon = (Time) in.readSerializable();
		oeffnungszeit.offenBis = (Time) in.readSerializable();
		oeffnungszeit.erweitertVon = (GregorianCalendar) in.readSerializable();
		oeffnungszeit.erweitertBis = (GregorianCalendar) in.readSerializable();
	}

	/**
	 * Aufbereitete Öffnungszeiten-Daten, wenn sie aus dem Server
	 * ausgelesen wurden
	 */
	private class Oeffnungzeit {
		protected boolean hatOeffnungszeit = false;
		protected boolean hatErweiterteOeffnungszeit = false;
		protected boolean erweitertOffenStatus = false;
		protected Time offenVon;
		protected Time offenBis;
		protected GregorianCalendar erweitertVon;
		protected GregorianCalendar erweitertBis;
	}

	/**
	 * Unaufbereitete Öffnungszeiten-Daten aus der Server-Antwort
	 */
	private class OeffnungzeitRoh {
		protected String offenVon;
		protected String offenBis;
		protected String erweitertVon;
		protected String erweitertBis;
		protected boolean erweitertOffenStatus;
	}

	public Oeffnungzeit getOeffnungszeit() {
		return this.oeffnungszeit;
	}

	public void setOeffnungszeit(Oeffnungzeit oeffnungszeit) {
		this.oeffnungszeit = oeffnungszeit;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStrasse(String strasse) {
		this.strasse = strasse;
	}

	public void setPostleitzahl(String postleitzahl) {
		this.postleitzahl = postleitzahl;
	}

	public void setOrt(String ort) {
		this.ort = ort;
	}

	public void setSortiment(boolean sortiment) {
		this.sortiment = sortiment;
	}

	@JsonProperty("sortiment")
	public void setSortiment(String sortiment) {
		// Jackson uses this overload because of the annotation. Only 1 means true, and null input
		// throws.
		this.sortiment = sortiment.equals("1");
	}

	public void setSonderangebot(boolean sonderangebot) {
		this.sonderangebot = sonderangebot;
	}

	@JsonProperty("sonderangebot")
	public void setSonderangebot(String sonderangebot) {
		// Only 1 means true, and null input throws.
		this.sonderangebot = sonderangebot.equals("1");
	}

	public void setMarke(Marke marke) {
		this.marke = marke;
	}

	@JsonProperty("image")
	public void setMarkeIconUrlPfad(String markeIconUrlPfad) {
		this.markeIconUrlPfad = markeIconUrlPfad;
	}

	public void setKennung(String kennung) {
		try {
			this.marke = Marke.valueOf(kennung);
		} catch (Exception e) {
			this.marke = Marke.DEFAULT;
		}
	}

	public BitmapDescriptor getPreisschildListe() {
		return preisschildListe;
	}

	public void setPreisschildListe(BitmapDescriptor preisschildListe) {
		this.preisschildListe = preisschildListe;
	}

	public BitmapDescriptor getPreisschildMarker() {
		return preisschildMarker;
	}

	/**
	 * Erstellt das Preisschild, das auf der Karte verwendet wird und abhängig von der Tankstelle
	 * und den anderen Tankstellen im Blickfeld, gezeichnet wird
	 *
	 * @param context
	 * @param preisbereich Preisbereich, mit denen die Tankstelle verprobt wird
	 * @param iconCache Cache mit erstellten Markern passend zu Preis und Status
	 * @return
	 */
	public BitmapDescriptor generatePreisschildMarker(Context context, Preisbereich preisbereich,
			HashMap<String, BitmapDescriptor> iconCache) {
		BitmapDescriptor result;
		// The key covers price, special offer, aktiv and open, for example 1.549_true_true_true.
		// The Preisbereich is not part of it, so a shared cache should only hold icons for one
		// Preisbereich.
		String key = String.valueOf(getAusgewaehlterPreis()).concat
				("_").concat(String.valueOf(isSonderangebot())).concat("_").concat(String.valueOf(isAktiv())
				.concat("_").concat(String.valueOf(isOffen())));
		if (iconCache != null && iconCache.containsKey(key)) {
			result = iconCache.get(key);
		} else {
			int resIdSchild = getResIdSchildFuerKarte(preisbereich);
			TankpreisMerger preisSchildMerger = new TankpreisMerger(context.getResources(), resIdSchild,
					SCHILD_BASE_OFFSET_X, SCHILD_BASE_OFFSET_Y, SCHILD_BORDER_TOP, SCHILD_BORDER_RIGHT);

			// The special-offer mark is drawn only for an active station. The closed state is
			// passed on its own.
			Bitmap preisschild = preisSchildMerger.getPreisSchild(
					new Euro(getAusgewaehlterPreis()),
					isSonderangebot() && isAktiv(), !isOffen());

			result = BitmapDescriptorFactory.fromBitmap(preisschild);
			if (iconCache != null) {
				iconCache.put(key, result);
			}
		}
		// The result is stored on this station whether it came from the cache or was newly drawn.
		setPreisschildMarker(result);
		return result;
	}

	public void setPreisschildMarker(BitmapDescriptor preisschildMarker) {
		Log.i(TAG, "setze MarkerIcon für tid = " + this.getId());
		this.preisschildMarker = preisschildMarker;
	}

	/**
	 * Prüft, ob die aktuelle Tankstelle die Gleiche wie die Vergleichstankstelle ist. Zwei
	 * Tankstellen gelten als gleich, wenn ihre id übereinstimmt.
	 *
	 * @param vergleich Zu vergleichende andere Tankstelle
	 * @return true - wenn die Tankstelle mit der gegebenen Tankstelle übereinstimmt, sonst false
	 */
	@Override
	public boolean equals(Object vergleich) {
		boolean result = false;
		// Two stations are equal when their ids match. Price and the other data are ignored.
		if (vergleich instanceof Tankstelle) {
			Tankstelle tankstelle = (Tankstelle)vergleich;
			if (this.getId() == tankstelle.getId()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Prüft, ob sich Preis, Öffnungsstatus und Sonderangebot der aktuellen Tankstelle von denen
	 * der Vergleichstankstelle unterscheiden.
	 *
	 * @param vergleich Zu vergleichende andere Tankstelle
	 * @return true - wenn Preis, Öffnungsstatus und Sonderangebot übereinstimmen, sonst false
	 */
	public boolean equals(Tankstelle vergleich) {
		// This overload is chosen at compile time whenever the argument's static type is
		// Tankstelle, so it compares price, open status and special offer instead of the id used
		// by equals(Object). A missing price (null) equals only another missing price.
		boolean result = true;

		boolean isPreisEqual = Objects.equals(vergleich.getAusgewaehlterPreis(), this.getAusgewaehlterPreis());

		boolean isOffenEqual = false;
		if (isPreisEqual) {
			isOffenEqual = vergleich.isOffen() == this.isOffen();
		} else {
			isOffenEqual = true;
		}
		boolean isSonderangebotEqual = false;
		if (isOffenEqual) {
			isSonderangebotEqual = vergleich.isSonderangebot() == this.isSonderangebot();
		} else {
			isSonderangebotEqual = true;
		}
		boolean isSorteEqual	= true;

		if (isPreisEqual == false || isOffenEqual == false || isSonderangebotEqual == false ||
				isSorteEqual == false) {
			result = false;
		}

		return result;
	}
}
