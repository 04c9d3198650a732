/*
 * Robolectric tests for the fuel-station feedback screen. Each test starts it through open, with a
 * parcelled station under SELECTED_T and an id string under TANKSTELLE_ID. The first test checks
 * the action-bar title and the feedback URL loaded into the WebView, which is built from the
 * stored session, the location and the fuel type. It then checks the background reload that
 * replaces the station field, the navigation intent and the Up target. ShadowUpActivity captures
 * that Up intent so it can be fed into a details activity. The second test holds async tasks in a
 * list and runs them by hand, then checks that an unknown id leaves the original station object in
 * place.
 */
package de.pelrira.view.tankstelle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import de.pelrira.TestSupport;
import de.pelrira.model.tankstelle.Tankstelle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TankstelleFeedbackActionBarActivityTest {

	/** Keeps the intent that the activity hands to navigateUpTo, where Robolectric records none. */
	@Implements(Activity.class)
	public static class ShadowUpActivity extends ShadowActivity {
		/**
		 * Stays null until navigateUpTo is called; the Up test reads it through Shadow.extract.
		 */
		Intent up;

		@Implementation
		protected boolean navigateUpTo(Intent upIntent) {
			up = upIntent;
			// The real navigation is not run, so the activity stays usable for the assertions that
			// follow the Up click.
			return true;
		}
	}

	/** Opens the feedback screen with the station and its id as extras. */
	private static TankstelleFeedbackActionBarActivity open(Tankstelle station, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TankstelleFeedbackActionBarActivity.class);
		intent.putExtra("SELECTED_T", station);
		intent.putExtra("TANKSTELLE_ID", id);
		// setup() runs create, start and resume and makes the activity visible, so the WebView has
		// already been given its URL when this returns.
		return Robolectric.buildActivity(TankstelleFeedbackActionBarActivity.class, intent).setup().get();
	}

	@Test
	@Config(shadows = ShadowUpActivity.class)
	public void showsFeedbackPageReloadsStationNavigatesAndGoesUpToDetails() throws Exception {
		String sessionId = TestSupport.storeSession(RuntimeEnvironment.getApplication());
		TestSupport.setLocation(RuntimeEnvironment.getApplication(), 50.94, 6.96);
		Tankstelle station = TestSupport.station(102);
		TankstelleFeedbackActionBarActivity activity = open(station, "102");

		assertEquals("Shell Deutz (Shell)", activity.getActionBar().getTitle());
		WebView webView = (WebView) activity.findViewById(R.id.webViewDetailsContent);
		assertEquals(TestSupport.server().baseUrl() + "app/feedback.php?ses_id=" + sessionId
				+ "&lat=50.94&lng=6.96&sorte=E5&id=102", shadowOf(webView).getLastLoadedUrl());
		// Compares by identity: the field holds a different object only once the background reload
		// has delivered a new station.
		TestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "tankstelle") != station);

		shadowOf(activity).clickMenuItem(R.id.menu_navigate);
		// The navigate item starts an intent whose data is a google.navigation URI built from the
		// reloaded station's brand and address.
		assertEquals("google.navigation:q=Shell, Rheinuferweg 3, 50679 Köln",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Up goes to the manifest parent, the details screen, which shows the reloaded station.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Intent up = ((ShadowUpActivity) Shadow.extract(activity)).up;
		assertEquals(TankstelleDetailActionBarActivity.class.getName(), up.getComponent().getClassName());
		TankstelleDetailActionBarActivity details = Robolectric.buildActivity(TankstelleDetailActionBarActivity.class,
				up).setup().get();
		assertEquals("Shell Deutz (Shell)", details.getActionBar().getTitle());
	}

	@Test
	public void unknownIdKeepsTheStationItWasStartedWith() throws Exception {
		TestSupport.storeSession(RuntimeEnvironment.getApplication());
		List<Runnable> queued = new ArrayList<>();
		// Async tasks are only queued here, not executed, so the activity is fully set up before
		// the lookup for id 999 runs.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		Tankstelle station = TestSupport.station(102);
		TankstelleFeedbackActionBarActivity activity = open(station, "999");

		queued.forEach(Runnable::run);
		// Running the queued work may post results to the main thread; idling delivers them before
		// the field is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Identity check: the failed lookup must not replace the station passed in the intent, not
		// even with an equal copy.
		assertSame(station, ReflectionHelpers.getField(activity, "tankstelle"));
	}
}
