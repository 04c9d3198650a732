/*
 * Robolectric tests for the nearby-stations list, drawer entry 2 of StartScreen, plus two static
 * helpers that the favourites tests share. openDrawerEntry stores a session and a location, builds
 * StartScreen, waits until it has replaced the stored session, optionally overrides it and taps a
 * drawer entry. The controller it used is kept in a static field for later lifecycle calls.
 * tapDrawerEntriesAtOnce catches exceptions from any thread while screens are switched quickly.
 * The tests check sort order, row contents, the sort and fuel-type menus, the empty and error
 * texts, the adapter on its own, rotation during a slow load and leaving the screen early.
 */
package de.pelrira.view.tankstelle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.pelrira.TestSupport;
import de.pelrira.app.actionBar.StartScreen;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.view.tankstelle.R;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;
import de.pelrira.view.tankstelle.adapter.ListeTankstelleAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UmkreisListeFragmentTest {

	/** The controller of the activity that openDrawerEntry started last. */
	static ActivityController<StartScreen> controller;

	/**
	 * Starts the app at lat/lng and opens a drawer entry, as a user does; with sessionId the
	 * session StartScreen fetched is replaced by that one first.
	 */
	static StartScreen openDrawerEntry(int entry, double lat, double lng, String sessionId) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The returned id is the one just stored; StartScreen is expected to fetch and save a
		// different one.
		String stored = TestSupport.storeSession(app);
		TestSupport.setLocation(app, lat, lng);
		controller = Robolectric.buildActivity(StartScreen.class).setup();
		StartScreen activity = controller.get();
		// Waiting for the change lets StartScreen's own session request finish before sessionId
		// overwrites it; set any earlier, the override would be replaced.
		TestSupport.waitFor(() -> !stored.equals(PelriraPreference.getSessionId(app)));
		if (sessionId != null) {
			PelriraPreference.setSessionId(app, sessionId);
		}
		ListView drawer = (ListView) activity.findViewById(de.pelrira.app.R.id.left_drawer);
		// The view argument is null; the drawer entry is chosen by position and id alone.
		drawer.performItemClick(null, entry, entry);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Taps the drawer entries one right after the other, each screen shown before the next frame,
	 * then waits out the screens' one-second delayed loads; returns what any thread threw meanwhile.
	 */
	static List<Throwable> tapDrawerEntriesAtOnce(StartScreen activity, int... entries) throws InterruptedException {
		// A CopyOnWriteArrayList, because the handler may add from background threads while the
		// test thread reads the list.
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Each thread without its own handler now sends uncaught exceptions into the list instead
		// of ending the run.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			ListView drawer = (ListView) activity.findViewById(de.pelrira.app.R.id.left_drawer);
			for (int entry : entries) {
				drawer.performItemClick(null, entry, entry);
				// executePendingTransactions shows each screen synchronously before the next tap,
				// as if the taps came faster than a frame.
				activity.getFragmentManager().executePendingTransactions();
			}
			shadowOf(Looper.getMainLooper()).idle();
			// This sleep is real time, not looper time, so background work left by the abandoned
			// screens can finish; the second idle then runs what it posted back.
			Thread.sleep(2500);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restored in finally, so a failing run does not leave the collecting handler in place
			// for later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		return thrown;
	}

	private static Tankstelle item(ListView list, int i) {
		return (Tankstelle) list.getAdapter().getItem(i);
	}

	@Test
	public void listShowsStationsAroundLocationSortedAndTapOpensDetails() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Price sorting is set in preferences before the activity opens, so the first load already
		// uses it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PelriraPreference.KEY_SORTIERUNG, "PRICE").commit();
		StartScreen activity = openDrawerEntry(2, 50.94, 6.96, null);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Eleven stations lie around the Köln location.
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 11);

		// sorted by price (preference): open stations with a price, cheapest first, then the rest
		for (int i = 1; i < 11; i++) {
			Tankstelle before = item(list, i - 1);
			Tankstelle next = item(list, i);
			// Only an open row with a price constrains the row before it, which must also be open,
			// priced and not dearer; closed or priceless rows may follow in any order.
			if (next.isOffen() && next.getAusgewaehlterPreis() != null) {
				assertTrue(before.isOffen() && before.getAusgewaehlterPreis() <= next.getAusgewaehlterPreis());
			}
		}

		// rows: name, address, distance, price sign, brand logo from the server or bundled icon,
		// offer badge, open/closed colours
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < 11; i++) {
			Tankstelle t = item(list, i);
			// A null convertView gives a freshly bound row for each position.
			View row = adapter.getView(i, null, list);
			assertEquals(t.getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
			assertEquals(t.getAdresse(), ((TextView) row.findViewById(R.id.itemDescription)).getText().toString());
			assertTrue(((ImageView) row.findViewById(R.id.preisschild)).getDrawable() instanceof BitmapDrawable);
			ImageView logo = (ImageView) row.findViewById(R.id.photo);
			int color = ((ColorDrawable) row.findViewById(R.id.textBackgroundLayout).getBackground()).getColor();
			int badge = shadowOf(((ImageView) row.findViewById(R.id.img_sonder)).getDrawable()).getCreatedFromResId();
			// Per-station checks: 101 is nearest at 1.1 km, with a point or comma for the locale
			// and a trailing space, and its logo is a 48-pixel-wide bitmap; 104 has the offer
			// badge; 105 uses its bundled list icon; 108 has a grey background, a red name and the
			// empty badge.
			if (t.getId() == 101) {
				assertTrue(((TextView) row.findViewById(R.id.entfernung)).getText().toString().matches("1[.,]1 km "));
				assertEquals(0xeeffffff, color);
				// The logo arrives asynchronously, so the test waits for the bitmap instead of
				// asserting at once.
				TestSupport.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 48);
			} else if (t.getId() == 104) {
				assertEquals(R.drawable.sonderangebot_liste, badge);
			} else if (t.getId() == 105) {
				assertEquals(t.getMarkeListeIcon(), shadowOf(logo.getDrawable()).getCreatedFromResId());
			} else if (t.getId() == 108) {
				assertEquals(0xeed2d2d2, color);
				assertEquals(0xffef1f1f, ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());
				assertEquals(R.drawable.sonderangebot_liste_leer, badge);
			}
		}

		// sort menu: by distance
		int firstByPrice = item(list, 0).getId();
		shadowOf(activity).clickMenuItem(R.id.menu_liste_sort_distance);
		// Sorting by distance puts 101, the nearest, first, which is not the station that led the
		// price order.
		assertEquals(101, item(list, 0).getId());
		assertNotEquals(firstByPrice, item(list, 0).getId());
		for (int i = 1; i < 11; i++) {
			assertTrue(item(list, i - 1).getEntfernungInMeter() <= item(list, i).getEntfernungInMeter());
		}

		// a tap opens the details of that station
		list.performItemClick(adapter.getView(2, null, list), 2, adapter.getItemId(2));
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(TankstelleDetailActionBarActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(item(list, 2).getId(), ((Tankstelle) details.getParcelableExtra("SELECTED_T")).getId());

		// fuel type from the action bar list (0 = DIESEL): saved and the prices reloaded
		activity.getActionBar().setSelectedNavigationItem(0);
		// The reload toast marks completion; 101's selected price must then be exactly 1.659 and
		// the preference must hold DIESEL.
		TestSupport.waitFor(() -> "11 Tankstellen erfolgreich geladen.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("DIESEL", PelriraPreference.getSpritart(app));
		for (int i = 0; i < 11; i++) {
			if (item(list, i).getId() == 101) {
				assertEquals(1.659, item(list, i).getAusgewaehlterPreis(), 0);
			}
		}
	}

	@Test
	public void noStationsNearbyShowsNoEntriesTextAlsoWithFavourites() throws Exception {
		Favoriten favoriten = new Favoriten(RuntimeEnvironment.getApplication());
		favoriten.add(101, "Tankstelle am Ring");
		favoriten.save();
		// No stations lie in range of 53.55, 9.99, and the saved favourite 101 must not fill the
		// list, so the list stays gone.
		StartScreen activity = openDrawerEntry(2, 53.55, 9.99, null);
		TextView text = (TextView) activity.findViewById(R.id.tvNoEntry);
		String noEntries = activity.getString(R.string.liste_no_entries);
		TestSupport.waitFor(() -> noEntries.equals(text.getText().toString()));
		// White text marks an empty result, as opposed to the red load error.
		assertEquals(0xffffffff, text.getCurrentTextColor());
		assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
	}

	@Test
	public void unknownSessionShowsLoadErrorInRedAlsoWithoutFavourites() throws Exception {
		// The session id "unknown" replaces the valid one, so loading fails and the red load-error
		// string is expected.
		StartScreen activity = openDrawerEntry(2, 50.94, 6.96, "unknown");
		TextView text = (TextView) activity.findViewById(R.id.tvNoEntry);
		String loadError = activity.getString(R.string.liste_no_entries_load_error);
		TestSupport.waitFor(() -> loadError.equals(text.getText().toString()));
		assertEquals(0xffcc3333, text.getCurrentTextColor());
	}

	@Test
	public void adapterShowsANewStationListAtOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ListView list = new ListView(app);
		ListeTankstelleAdapter adapter = new ListeTankstelleAdapter(app);
		list.setAdapter(adapter);
		TankstelleListe loaded = new TankstelleListe(app);
		loaded.setTankstelle(TestSupport.station(101, 1.7, true));
		// The callback alone must update the ListView, which counts 1 with no further notify or
		// looper idling.
		adapter.onCallBackTankstellenLoaded(loaded);
		assertEquals(1, list.getCount());
	}

	@Test
	public void rotatingDuringASlowLoadLoadsTheListAgain() throws Exception {
		StartScreen activity = openDrawerEntry(2, 50.94, 6.96, null);
		UmkreisListeFragment fragment = (UmkreisListeFragment) activity.getFragmentManager().findFragmentById(de.pelrira.app.R.id.content_frame);
		// the list's first request, sent a second after it opened, is still out when the device turns
		TestSupport.useSlowServer();
		TestSupport.waitFor(() -> fragment.isLoading);
		TestSupport.server();
		// The list comes from the recreated activity, and all 11 stations must arrive there.
		ListView list = (ListView) controller.recreate().get().findViewById(android.R.id.list);
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 11);
	}

	@Test
	public void leavingTheListWithinItsFirstSecondDoesNotCrash() throws Exception {
		StartScreen activity = openDrawerEntry(2, 50.94, 6.96, null);
		// Entry 3 is tapped while the list's delayed first load is still pending; an empty result
		// means nothing threw.
		assertEquals("[]", tapDrawerEntriesAtOnce(activity, 3).toString());
	}
}
