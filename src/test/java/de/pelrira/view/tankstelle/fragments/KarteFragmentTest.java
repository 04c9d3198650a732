/*
 * Robolectric tests for the map screen, which is drawer entry 1 of StartScreen. They drive the
 * GoogleMap test double through userMovesCamera, userClicksMarker and userClicksInfoWindow. The
 * settle helper advances the main looper clock in 100 ms steps until a condition holds, letting
 * delayed loads and clustering run. The first test covers loading around the camera, price-sign
 * markers, details from an info window, a cluster toast, refresh, an out-of-range camera target
 * and the share intent. The second checks that distances are measured from the stored location
 * rather than the camera, and that a recreated activity gets a working new map.
 */
package de.pelrira.view.tankstelle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.pelrira.TestSupport;
import de.pelrira.app.actionBar.StartScreen;
import de.pelrira.libs.MyLocation;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.view.tankstelle.R;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;
import de.pelrira.view.tankstelle.helper.karte.KarteFragmentInitializer;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class KarteFragmentTest {

	/**
	 * The same point is stored as the device location, so the map camera starts here.
	 */
	private static final LatLng KOELN = new LatLng(50.94, 6.96);

	@Test
	public void mapLoadsStationsAroundTheCameraAsPriceSignsAndClusters() throws Exception {
		TestSupport.storeSession(RuntimeEnvironment.getApplication());
		TestSupport.setLocation(RuntimeEnvironment.getApplication(), KOELN.latitude, KOELN.longitude);
		StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
		ListView drawer = (ListView) activity.findViewById(de.pelrira.app.R.id.left_drawer);
		// Entry 2, the list, is opened first and then entry 1, so the switch from list to map can
		// be checked for its action-bar mode.
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		// idle() runs the fragment transaction and any posted UI work before the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// the list's fuel-type list does not stay in the action bar
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getActionBar().getNavigationMode());
		KarteFragment fragment = (KarteFragment) activity.getFragmentManager().findFragmentById(de.pelrira.app.R.id.content_frame);
		GoogleMap map = ((MapView) fragment.getView().findViewById(R.id.mapView)).getMap();
		// The 1e-6 tolerance absorbs floating-point conversion of the camera target.
		assertEquals(KOELN.latitude, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(KOELN.longitude, map.getCameraPosition().target.longitude, 1e-6);

		// a camera move loads the eleven Köln stations after the delay: one price sign each
		map.userMovesCamera(KOELN, 13);
		// Markers appear only after the load delay and the server response; settle keeps advancing
		// the clock until exactly 11 exist.
		settle(() -> map.getMarkers().size() == 11);
		assertEquals("11 Tankstellen geladen", ShadowToast.getTextOfLatestToast());
		Marker ring = null;
		for (Marker marker : map.getMarkers()) {
			assertNotNull(marker.getIcon());
			// The marker titled Tankstelle am Ring is kept for the info-window tap; its station
			// has id 101.
			if ("Tankstelle am Ring".equals(marker.getTitle())) {
				ring = marker;
			}
		}
		map.userClicksInfoWindow(ring);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(TankstelleDetailActionBarActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(101, ((Tankstelle) details.getParcelableExtra("SELECTED_T")).getId());

		// zoomed out, the stations form one cluster whose tap toasts the counts
		map.userMovesCamera(KOELN, 8);
		settle(() -> map.getMarkers().size() == 1);
		Marker cluster = map.getMarkers().get(0);
		// A cluster marker has no title, unlike the station markers, but still carries an icon.
		assertNull(cluster.getTitle());
		assertNotNull(cluster.getIcon());
		map.userClicksMarker(cluster);
		// The groups hold the open total, then the cheap, average and expensive counts;
		// "Tankstellen?" also accepts the singular.
		Matcher counts = Pattern.compile("(\\d+) Tankstellen? geöffnet: (\\d+) günstig, (\\d+) durchschnittlich, (\\d+) teuer")
				.matcher(ShadowToast.getTextOfLatestToast());
		assertTrue(counts.matches());
		int open = Integer.parseInt(counts.group(1));
		// Not all 11 stations count as open; the test only requires 4 to 10 open, with the three
		// price groups adding up to that total, e.g. 7 = 3 + 2 + 2.
		assertTrue(open >= 4 && open <= 10);
		assertEquals(open, Integer.parseInt(counts.group(2)) + Integer.parseInt(counts.group(3)) + Integer.parseInt(counts.group(4)));

		// refresh loads again
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		settle(() -> "11 Tankstellen geladen".equals(ShadowToast.getTextOfLatestToast()));

		// a target out of range starts no load
		KarteFragmentInitializer initializer = ReflectionHelpers.getField(fragment, "mKarteFragmentInitializer");
		// The loader held before the move is kept so an identity check can show that no new loader
		// was made.
		Object loader = initializer.getUmkreisLoader();
		map.userMovesCamera(new LatLng(0, 0), 8);
		// Three seconds of looper time give any delayed load the chance to start; the loader
		// reference must still be the same object.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertSame(loader, initializer.getUmkreisLoader());

		// the share item shares the app
		Object model = ReflectionHelpers.callStaticMethod(Class.forName("android.widget.ActivityChooserModel"), "get",
				ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "share_history.xml"));
		Intent share = ReflectionHelpers.callInstanceMethod(model, "getIntent");
		// The shared text must contain a details link with the app's package id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=de.pelrira.app"));
	}

	@Test
	public void distancesCountFromMyLocationAndARotationGivesAWorkingNewMap() throws Exception {
		TestSupport.storeSession(RuntimeEnvironment.getApplication());
		TestSupport.setLocation(RuntimeEnvironment.getApplication(), KOELN.latitude, KOELN.longitude);
		ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup();
		ListView drawer = (ListView) controller.get().findViewById(de.pelrira.app.R.id.left_drawer);
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		KarteFragment fragment = (KarteFragment) controller.get().getFragmentManager().findFragmentById(de.pelrira.app.R.id.content_frame);
		GoogleMap map = ((MapView) fragment.getView().findViewById(R.id.mapView)).getMap();

		// stations loaded around a point some 15 km off show their distance from my location
		map.userMovesCamera(new LatLng(50.85, 7.10), 13);
		settle(() -> map.getMarkers().size() == 11);
		for (Marker marker : map.getMarkers()) {
			map.userClicksInfoWindow(marker);
			// Each info-window tap starts a details activity, and getNextStartedActivity consumes
			// it, so each marker's own intent is read in turn.
			Tankstelle shown = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra("SELECTED_T");
			// The distance must equal MyLocation's value from the stored location at 50.94, 6.96,
			// not from the camera target at 50.85, 7.10.
			assertEquals(MyLocation.getDistanceMeters(KOELN.latitude, KOELN.longitude, shown.getPosition().latitude,
					shown.getPosition().longitude), shown.getEntfernungInMeter());
		}

		// rotated during a refresh, the retained fragment gets a new view: the old MapView is destroyed and stops
		// following my location; the new map is centred on it, shows the stations, and refresh loads again
		assertTrue(map.isMyLocationEnabled());
		// Refresh is clicked right before recreate, so the rotation happens while that load is
		// running.
		shadowOf(controller.get()).clickMenuItem(R.id.menu_refresh);
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(map.isMyLocationEnabled());
		// fragment.getView() now returns the view built for the recreated activity, so this map is
		// a different object from map.
		GoogleMap rotated = ((MapView) fragment.getView().findViewById(R.id.mapView)).getMap();
		assertEquals(KOELN.latitude, rotated.getCameraPosition().target.latitude, 1e-6);
		settle(() -> rotated.getMarkers().size() == 11);
		ShadowToast.reset();
		shadowOf(controller.get()).clickMenuItem(R.id.menu_refresh);
		settle(() -> "11 Tankstellen geladen".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Idles the main looper, its clock running on, until the condition holds (loads, clustering, animations). */
	private static void settle(BooleanSupplier condition) throws InterruptedException {
		// Each poll advances the looper by 100 ms of fake time and runs whatever falls due;
		// TestSupport.waitFor repeats it until the condition is true.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}
}
