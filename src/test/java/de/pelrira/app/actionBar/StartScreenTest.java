/*
 * Drives StartScreen under Robolectric against the server from TestSupport and covers four things.
 * The drawer's entries and the fragments they swap in, the session, start-page and rating-reminder
 * flow on a first start and after a recreate, the dialog shown when the server refuses a session,
 * and the JavaScript bridge opening stations by id.
 */
package de.pelrira.app.actionBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.pelrira.TestSupport;
import de.pelrira.app.R;
import de.pelrira.libs.preferences.AppUsage;
import de.pelrira.libs.preferences.PelriraPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Before
	public void setUp() throws Exception {
		// Every test needs the app pointed at the test server before StartScreen sends its session
		// request.
		TestSupport.server();
	}

	@Test
	public void drawerShowsFiveEntriesAndEachOpensItsScreen() throws Exception {
		ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup();
		StartScreen activity = controller.get();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

		// Titles and fragment tags are kept in drawer order. Index i of both arrays belongs to the
		// same entry, and the tags are spelled as the app spells them.
		String[] titles = { "Start", "Karte", "Liste", "Favoriten", "Einstellungen" };
		String[] tags = { "start", "umrkeiskarte", "umnkreisliste", "favoriten", "prefs" };
		assertEquals(titles.length, drawer.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer);
			// String resources are looked up by name at run time, so entry i is checked against
			// the i-th name in this list.
			assertEquals(activity.getString(activity.getResources().getIdentifier(
					new String[] { "info_activity_name", "umkreis_activity_name", "liste_activity_name",
							"favoriten_activity_name", "menu_settings" }[i], "string", activity.getPackageName())),
					row.getText().toString());
			// A left drawable on every row shows that none of the five actions uses NO_ICON.
			assertNotNull(row.getCompoundDrawables()[0]);
		}
		// Before any click the start fragment is already in place under its tag.
		assertNotNull(activity.getFragmentManager().findFragmentByTag("start"));

		// Entries are clicked in order and the looper is idled after each click so the fragment
		// transaction commits. Settings is clicked last, which is why its name ends up as the
		// title.
		for (int i = 0; i < tags.length; i++) {
			drawer.performItemClick(drawer.getChildAt(i), i, i);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_frame);
			assertEquals(tags[i], shown.getTag());
		}
		assertEquals(activity.getString(R.string.menu_settings), activity.getActionBar().getTitle());
	}

	@Test
	public void startGetsSessionCountsStartRemindsToRateAndKeepsEntryOnRecreate() throws Exception {
		// The location is set before launch, so the start page URL already has coordinates when it
		// loads.
		TestSupport.setLocation(RuntimeEnvironment.getApplication(), 50.94, 6.96);
		ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup();
		StartScreen activity = controller.get();
		// The session request runs in the background, and the wait drives the looper until its id
		// is stored.
		TestSupport.waitFor(() -> PelriraPreference.getSessionId(activity) != null);
		assertNotNull(PelriraPreference.getClientId(activity));
		// the start page that shows takes the new session and loads its page
		String page = shadowOf((WebView) activity.findViewById(R.id.webViewHello)).getLastLoadedUrl();
		assertTrue(page, page.startsWith(TestSupport.server().baseUrl() + "app/start.php?ses_id="
				+ PelriraPreference.getSessionId(activity) + "&"));
		// first start, installed more than a day ago: the rating reminder shows
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(de.pelrira.libs.R.string.app_bewertung), shadowOf(reminder).getMessage());
		// The first start leaves the usage counter at 0.
		assertEquals(0, new AppUsage(activity).getUsageCounter());

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Entry 3 is Favoriten, which should survive the recreate.
		drawer.performItemClick(drawer.getChildAt(3), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		// recreate rebuilds the activity with saved state, so the chosen fragment and title must
		// come back from that state.
		controller.recreate();
		StartScreen recreated = controller.get();
		assertEquals("favoriten", recreated.getFragmentManager().findFragmentById(R.id.content_frame).getTag());
		assertEquals(recreated.getString(R.string.favoriten_activity_name), recreated.getActionBar().getTitle());
		// the second start is counted and is no time for the reminder
		assertEquals(1, new AppUsage(recreated).getUsageCounter());
		// The same dialog object as before means no second reminder was shown.
		assertSame(reminder, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sessionRefusedShowsDialogWhoseOkRestartsTheApp() throws Exception {
		// The server does not know this client id, so it refuses the session.
		PelriraPreference.setClientId(RuntimeEnvironment.getApplication(), "unknown-client");
		StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
		// The dialog's title is read through String.valueOf because the title may be null until
		// the refusal arrives.
		TestSupport.waitFor(() -> "Session ung\u00fcltig".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

		// OK should relaunch StartScreen, which is checked through the next started activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartScreen.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void bridgeOpensTheLoadedStationAndNothingForAnUnknownOne() throws Exception {
		StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
		TestSupport.waitFor(() -> PelriraPreference.getSessionId(activity) != null);
		// AndroidBridge is an inner class, so it is created on this activity instance, just as a
		// page would reach it.
		StartScreen.AndroidBridge bridge = activity.new AndroidBridge();
		bridge.openTankstelle("105");
		// Station 105 is known to the server, so the details screen opens with it.
		assertEquals(105, TestSupport.openedDetails(activity).getId());

		bridge.openTankstelle("999");
		// umkreisLoader is read through reflection, so that the test knows when the lookup for 999
		// is over before it checks that nothing opened.
		AsyncTask<?, ?, ?> loader = ReflectionHelpers.getField(activity, "umkreisLoader");
		TestSupport.waitFor(() -> loader.getStatus() == AsyncTask.Status.FINISHED);
		// An unknown id ends the load without starting any activity.
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}
}
