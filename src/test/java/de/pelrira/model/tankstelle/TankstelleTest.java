/*
 * Checks that Tankstelle reads the same from both parsers the app uses (org.json through the
 * JSONObject constructor, Jackson through ObjectMapper) and survives a Parcel round trip. describe
 * flattens the fields the screens use into one string, so two stations compare equal exactly when
 * those fields agree. Opening hours are tested against the current clock time, with extended hours
 * overriding the regular ones. The sign drawable is chosen from a Preisbereich's price bands.
 */
package de.pelrira.model.tankstelle;

import static de.pelrira.TestSupport.station;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import de.pelrira.TestSupport;
import de.pelrira.libs.serverConnection.Server;

import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TankstelleTest {

	/**
	 * The position is appended as latitude,longitude, so coordinate differences show up in the
	 * compared text.
	 */
	private static String describe(Tankstelle t) {
		return t.getId() + "|" + t.getNameMitMarke() + "|" + t.getAdresseEinzeilig() + "|" + t.getMarke() + "|"
				+ t.getMarkeIconUrlPfad() + "|" + t.getAusgewaehlterPreis() + "|" + t.isSonderangebot() + "|"
				+ t.isSortiment() + "|" + t.getPosition().latitude + "," + t.getPosition().longitude;
	}

	private static Tankstelle fromJson(String json) throws Exception {
		return new Tankstelle(new JSONObject(json));
	}

	private static Tankstelle fromJackson(String json) throws Exception {
		return new ObjectMapper().readValue(json, Tankstelle.class);
	}

	/** Köln, E10, all 11 stations as the server sends them, read by both parsers of the app. */
	@Test
	public void bothParsersReadTheServerAnswerAlike() throws Exception {
		// Builds the radius-list URL for Köln and E10, using a session created by the TestSupport
		// server; the remaining arguments are passed as given.
		String url = Server.getUrlUmkreisListe(new LatLng(50.94, 6.96), "E10", "50",
				TestSupport.server().createSession(), "", "20", "liste");
		// The \A delimiter makes the Scanner return the whole response body as one token.
		String text = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		JSONArray array = new JSONArray(text);
		Tankstelle[] jackson = new ObjectMapper().readValue(text, Tankstelle[].class);
		assertEquals(11, jackson.length);
		for (int i = 0; i < jackson.length; i++) {
			Tankstelle json = new Tankstelle(array.getJSONObject(i));
			assertEquals(describe(json), describe(jackson[i]));
			assertEquals(json.isOffen(), jackson[i].isOffen());
			// The JSON gives entfernung in kilometres and Jackson stores rounded metres; for
			// example, 1.234 becomes 1234.
			assertEquals(Math.round(array.getJSONObject(i).getDouble("entfernung") * 1000), jackson[i].getEntfernungInMeter());
		}
		TankstelleListe liste = new TankstelleListe(java.util.Arrays.asList(jackson));
		assertEquals("101|Tankstelle am Ring (Aral)|Ringallee 12, 50672 Köln|ARAL|ARAL|1.729|false|true|50.9405,6.944",
				describe(liste.getTankstelle(101)));
		// A station without a brand reads DEFAULT as its brand and has an empty icon path.
		assertEquals("105|Freie Tankstelle Sülz|Lindenweg 5, 50939 Köln|DEFAULT||1.699|false|false|50.92,6.93",
				describe(liste.getTankstelle(105)));
		assertTrue(liste.getTankstelle(101).isAktiv() && liste.getTankstelle(102).isSonderangebot());
		assertFalse(liste.getTankstelle(103).isAktiv() || liste.getTankstelle(108).isOffen());
	}

	@Test
	public void openFromInclusiveToExclusiveAndExtendedHoursOverride() throws Exception {
		Calendar now = Calendar.getInstance();
		// Formats the current hour and minute with zero seconds, so the same instant can serve as
		// an opening time and as a closing time.
		String jetzt = String.format("%02d:%02d:00", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		String regular = "{\"id\":1,\"lat\":50.94,\"lng\":6.96,\"offen_von\":\"%s\",\"offen_bis\":\"%s\"";
		// Opening exactly at the current minute counts as open; closing at it counts as closed.
		assertTrue(fromJson(String.format(regular, jetzt, "23:59:59") + "}").isOffen());
		assertFalse(fromJson(String.format(regular, "00:00:00", jetzt) + "}").isOffen());
		assertFalse(station(1, 1.5, false).isOffen());

		// extended hours decide alone; each parser reads its own keys
		assertFalse(fromJson(String.format(regular, "00:00:00", "23:59:59") + ",\"erweitert_von\":\"2020-01-01 00:00:00\","
				+ "\"erweitert_bis\":\"2030-01-01 00:00:00\",\"erweitert_offen_status\":\"0\"}").isOffen());
		// Jackson reads extended hours from the oeffnung_erw_* keys, while the JSON constructor
		// reads erweitert_*; status "1" opens a station that has no regular hours.
		assertTrue(fromJackson("{\"id\":1,\"lat\":50.94,\"lng\":6.96,\"oeffnung_erw_von\":\"2020-01-01 00:00:00\","
				+ "\"oeffnung_erw_bis\":\"2030-01-01 00:00:00\",\"oeffnung_erw_offen\":\"1\"}").isOffen());
	}

	@Test
	public void parcelRoundTripKeepsDataOpeningHoursAndAMissingPrice() throws Exception {
		Tankstelle mitPreis = fromJackson("{\"id\":102,\"tankstelle\":\"Shell Deutz\",\"kennung\":\"SHELL\",\"markeLabel\":\"Shell\","
				+ "\"strasse\":\"Rheinuferweg 3\",\"plz\":\"50679\",\"ort\":\"Köln\",\"lat\":50.9365,\"lng\":6.977,\"image\":\"SHELL\","
				+ "\"spritpreis\":1.749,\"entfernung\":1.234,\"sonderangebot\":\"1\",\"sortiment\":\"1\","
				+ "\"offen_von\":\"00:00:00\",\"offen_bis\":\"23:59:59\"}");
		Tankstelle ohnePreis = station(103, null, true);
		// open all day, but closed by its extended hours
		Tankstelle erweitertZu = fromJson("{\"id\":104,\"lat\":50.94,\"lng\":6.96,\"spritpreis\":1.6,\"offen_von\":\"00:00:00\","
				+ "\"offen_bis\":\"23:59:59\",\"erweitert_von\":\"2020-01-01 00:00:00\",\"erweitert_offen_status\":\"0\"}");
		for (Tankstelle t : new Tankstelle[] { mitPreis, ohnePreis, erweitertZu }) {
			Parcel parcel = Parcel.obtain();
			t.writeToParcel(parcel, 0);
			// Writing leaves the position at the end; rewinding to 0 lets createFromParcel read
			// from the start.
			parcel.setDataPosition(0);
			Tankstelle copy = Tankstelle.CREATOR.createFromParcel(parcel);
			assertEquals(describe(t), describe(copy));
			assertEquals(t.getEntfernungInMeter(), copy.getEntfernungInMeter());
			// Open and active states are compared too, so opening hours and a missing price have
			// to survive the parcel.
			assertEquals(t.isOffen() + "|" + t.isAktiv(), copy.isOffen() + "|" + copy.isAktiv());
			parcel.recycle();
		}
		assertEquals(1234, mitPreis.getEntfernungInMeter());
		// erweitertZu has no erweitert_bis, yet its status "0" keeps it closed.
		assertTrue(mitPreis.isAktiv() && ohnePreis.isOffen() && !erweitertZu.isOffen());
	}

	@Test
	public void signColourFollowsThePriceBandsAndIsGreyWhenNotActive() throws Exception {
		// With a range from 1.40 to 1.80, a price of 1.50 gets the _g sign, 1.70 the _y sign and
		// 1.71 the _r sign, so each bound belongs to the lower band. The closed station and the
		// one without a price get _grau.
		Preisbereich bereich = new Preisbereich();
		bereich.setMinPreis(1.40);
		bereich.setMaxPreis(1.80);
		Tankstelle[] stations = { station(1, 1.50, true), station(2, 1.70, true), station(3, 1.71, true),
				station(4, 1.50, false), station(5, null, true) };
		int[] karte = new int[stations.length];
		int[] liste = new int[stations.length];
		for (int i = 0; i < stations.length; i++) {
			karte[i] = stations[i].getResIdSchildFuerKarte(bereich);
			liste[i] = stations[i].getResIdSchildFuerListe(bereich);
		}
		assertArrayEquals(new int[] { R.drawable.schild_karte_g, R.drawable.schild_karte_y, R.drawable.schild_karte_r,
				R.drawable.schild_karte_grau, R.drawable.schild_karte_grau }, karte);
		assertArrayEquals(new int[] { R.drawable.schild_liste_g, R.drawable.schild_liste_y, R.drawable.schild_liste_r,
				R.drawable.schild_liste_grau, R.drawable.schild_liste_grau }, liste);
	}
}
