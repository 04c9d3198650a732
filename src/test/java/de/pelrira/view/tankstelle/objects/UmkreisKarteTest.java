/*
 * Robolectric tests for UmkreisKarte used directly, without StartScreen. A plain Activity hosts a
 * SupportMapFragment, and a ListView and a TextView are passed in for the list and the message.
 * Each test sets fuel type, radius and position, calls loadTankstellenImUmkreis with a stored
 * session and waits for isTankstellenListeGeladen or the message view. The first test checks
 * camera, radius circles, markers, price order, list taps and details intents that carry a
 * comparison station, then the empty and error results. The second passes no list and expects the
 * message alone.
 */
package de.pelrira.view.tankstelle.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import de.pelrira.TestSupport;
import de.pelrira.model.tankstelle.Tankstelle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmkreisKarteTest {

	private static final LatLng KOELN = new LatLng(50.94, 6.96);

	@Test
	public void loadsStationsAroundItsPositionAsMarkersCirclesAndSortedList() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String session = TestSupport.storeSession(activity);
		// With vergleich set to CHEAPEST, the details intents checked later carry station 109 as
		// COMPAIRED_T.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("vergleich", "CHEAPEST").commit();
		SupportMapFragment mapFragment = mapFragment(activity);
		ListView list = new ListView(activity);
		TextView empty = new TextView(activity);
		UmkreisKarte karte = new UmkreisKarte(mapFragment, list, empty, activity);
		karte.setKraftstoffArt("E10");
		karte.setUmkreisRadius(5);
		karte.setListSortType("PRICE");
		// The camera is placed before loading, because the stations are loaded around the map's
		// position.
		karte.moveKarte(KOELN);
		karte.loadTankstellenImUmkreis(session);
		TestSupport.waitFor(karte::isTankstellenListeGeladen);

		// a price sign per station, the radius circles of 5 and 6 km, the list sorted by price
		GoogleMap map = mapFragment.getMap();
		assertEquals(KOELN, map.getCameraPosition().target);
		// Radius 5 gives circles of 5000 m and 6000 m, the second one centred on Köln.
		assertEquals(5000, map.getCircles().get(0).getRadius(), 0);
		assertEquals(6000, map.getCircles().get(1).getRadius(), 0);
		assertEquals(KOELN, map.getCircles().get(1).getCenter());
		// Eight stations come back, each shown both as a list row and as a marker.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(8, map.getMarkers().size());
		// Starts at 0 so the first open, priced station passes; each later one must cost at least
		// as much, and closed or priceless stations are skipped.
		double lastOpenPrice = 0;
		for (int i = 0; i < 8; i++) {
			Tankstelle tankstelle = (Tankstelle) list.getAdapter().getItem(i);
			assertNotNull(tankstelle.getGoogleMarker().getIcon());
			assertTrue(map.getMarkers().contains(tankstelle.getGoogleMarker()));
			if (tankstelle.isOffen() && tankstelle.getAusgewaehlterPreis() != null) {
				assertTrue(tankstelle.getAusgewaehlterPreis() >= lastOpenPrice);
				lastOpenPrice = tankstelle.getAusgewaehlterPreis();
			}
		}
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());

		// a list tap shows the info window; a long tap and a marker tap open details with the cheapest as comparison
		Tankstelle second = (Tankstelle) list.getAdapter().getItem(1);
		// A short tap centres the camera on that station and opens its marker's info window.
		list.performItemClick(null, 1, 1);
		assertTrue(second.getGoogleMarker().isInfoWindowShown());
		assertEquals(second.getPosition(), map.getCameraPosition().target);
		// Null row views are enough here, because the station is chosen by position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertDetails(activity, second.getId());
		// Marker index 1 is expected to be station 102, whatever the list's price order.
		map.userClicksMarker(map.getMarkers().get(1));
		assertDetails(activity, 102);

		// nothing around: markers go, the "no entries" text shows; with favourites asked for it is the red error text
		karte.moveKarte(new LatLng(52.37, 9.73));
		karte.loadTankstellenImUmkreis(session);
		TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertTrue(map.getMarkers().isEmpty());
		assertEquals("Keine Tankstellen im Umkreis gefunden.", empty.getText().toString());
		assertEquals(0xFFFFFFFF, empty.getCurrentTextColor());
		// Waiting on the colour catches the switch from the white empty text to the red error once
		// a favourite id is set.
		karte.setFavoritenIds("101");
		karte.loadTankstellenImUmkreis(session);
		TestSupport.waitFor(() -> empty.getCurrentTextColor() == 0xFFCC3333);
		assertEquals("Die Tankstellen konnten nicht geladen werden.", empty.getText().toString());
	}

	@Test
	public void messageViewWithoutListShowsTheNoEntriesText() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView empty = new TextView(activity);
		// The list argument is null; the message view must still be filled.
		UmkreisKarte karte = new UmkreisKarte(mapFragment(activity), null, empty, activity);
		karte.setKraftstoffArt("E10");
		karte.setUmkreisRadius(5);
		karte.moveKarte(new LatLng(52.37, 9.73));
		karte.loadTankstellenImUmkreis(TestSupport.storeSession(activity));
		TestSupport.waitFor(karte::isTankstellenListeGeladen);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals("Keine Tankstellen im Umkreis gefunden.", empty.getText().toString());
	}

	private static SupportMapFragment mapFragment(Activity activity) {
		SupportMapFragment mapFragment = new SupportMapFragment();
		// commitNow attaches the fragment at once, and idle runs anything the attach posted,
		// before the map is used.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return mapFragment;
	}

	private static void assertDetails(Activity activity, int selectedId) {
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(selectedId, ((Tankstelle) details.getParcelableExtra("SELECTED_T")).getId());
		// The comparison station is 109 for each details intent, whichever station was opened.
		assertEquals(109, ((Tankstelle) details.getParcelableExtra("COMPAIRED_T")).getId());
	}
}
