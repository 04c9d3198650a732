/*
 * Starts TankstelleDetailActionBarActivity in the two ways it can be opened: with a whole station
 * in SELECTED_T, or with only an id in TANKSTELLE_ID, which is then loaded. The tests check the
 * title and the details URL loaded into the WebView. They also check the recently-viewed and
 * favourite files and the share, navigate and home menu actions. An unknown id ends the activity,
 * and menu taps during the load start nothing. A stored session is prepared before each test, and
 * its id is expected in the details URL.
 */
package de.pelrira.view.tankstelle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ActivityChooserModel;

import de.pelrira.TestSupport;
import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.model.tankstelle.ZuletztAngeschaut;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TankstelleDetailActionBarActivityTest {

	private String sessionId;

	@Before
	public void setUp() throws Exception {
		// The session id is kept because each checked details URL has to carry it.
		sessionId = TestSupport.storeSession(RuntimeEnvironment.getApplication());
	}

	private static String loadedUrl(TankstelleDetailActionBarActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.fragmentTankstelleDetailAllgemein)).getLastLoadedUrl();
	}

	@Test
	public void showsStationWithFavouriteShareNavigateAndHomeMenu() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TankstelleDetailActionBarActivity.class);
		intent.putExtra("SELECTED_T", TestSupport.station(101));
		TankstelleDetailActionBarActivity activity = Robolectric.buildActivity(TankstelleDetailActionBarActivity.class,
				intent).setup().get();

		assertEquals("Tankstelle am Ring (Aral)", activity.getActionBar().getTitle());
		// entfernung=0%20m is the distance text "0 m" with its space URL-encoded.
		assertEquals(TestSupport.server().baseUrl() + "app/tankstelle_details.php?ses_id=" + sessionId
				+ "&id=101&sorte=E5&entfernung=0%20m", loadedUrl(activity));
		ZuletztAngeschaut recent = new ZuletztAngeschaut(activity);
		recent.load();
		// Opening the screen records the station as recently viewed.
		assertTrue(recent.contains(101));

		MenuItem favourite = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_favorit);
		// The favourite item works as a toggle: the first selection stores the station and
		// switches the icon on, the second removes it and switches it off.
		assertTrue(activity.onOptionsItemSelected(favourite));
		assertEquals(R.drawable.ic_favorit_on, shadowOf(favourite.getIcon()).getCreatedFromResId());
		assertEquals("Tankstelle am Ring ist jetzt eine Deiner Favoriten.", ShadowToast.getTextOfLatestToast());
		Favoriten saved = new Favoriten(activity);
		saved.load();
		assertTrue(saved.contains(101));
		activity.onOptionsItemSelected(favourite);
		assertEquals(R.drawable.ic_favorit_off, shadowOf(favourite.getIcon()).getCreatedFromResId());
		saved.load();
		assertFalse(saved.contains(101));

		// The share intent comes from the activity chooser's history file "share_history.xml", and
		// its text carries the station's page link with a numeric tid parameter.
		Intent share = ActivityChooserModel.get(activity, "share_history.xml").getIntent();
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches(
				"http://www\\.fuelapp\\.example/tankstelle/101\\.html\\?tid=\\d+"));

		shadowOf(activity).clickMenuItem(R.id.menu_navigate);
		// Navigation passes the brand and one-line address as the google.navigation query.
		assertEquals("google.navigation:q=Aral, Ringallee 12, 50672 Köln",
				shadowOf(activity).getNextStartedActivity().getDataString());

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openedWithOnlyTheIdLoadsTheStationAndShowsItsDetails() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TankstelleDetailActionBarActivity.class);
		intent.putExtra("TANKSTELLE_ID", "102");
		TankstelleDetailActionBarActivity activity = Robolectric.buildActivity(TankstelleDetailActionBarActivity.class,
				intent).setup().get();

		// The station is loaded asynchronously, so the test waits for the details view and its
		// loaded URL.
		TestSupport.waitFor(() -> activity.findViewById(R.id.fragmentTankstelleDetailAllgemein) != null
				&& loadedUrl(activity) != null);
		assertTrue(loadedUrl(activity).contains("tankstelle_details.php?ses_id=" + sessionId + "&id=102&"));
		assertEquals("Shell Deutz (Shell)", activity.getActionBar().getTitle());
	}

	@Test
	public void unknownIdIgnoresNavigateAndFavouriteWhileLoadingThenFinishes() throws Exception {
		List<Runnable> queued = new ArrayList<>();
		// Queuing the async tasks keeps the station unloaded while the menu items are clicked.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TankstelleDetailActionBarActivity.class);
		intent.putExtra("TANKSTELLE_ID", "999");
		TankstelleDetailActionBarActivity activity = Robolectric.buildActivity(TankstelleDetailActionBarActivity.class,
				intent).setup().get();

		shadowOf(activity).clickMenuItem(R.id.menu_navigate);
		shadowOf(activity).clickMenuItem(R.id.menu_favorit);
		// With no station loaded yet, neither navigate nor favourite starts an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		queued.forEach(Runnable::run);
		// Once the queued load runs for the unknown id 999, the activity finishes on its own.
		TestSupport.waitFor(activity::isFinishing);
	}
}
