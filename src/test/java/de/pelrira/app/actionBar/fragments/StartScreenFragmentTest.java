/*
 * Checks StartScreenFragment's web page. Its URL carries the session, the location, the fuel type
 * and the stored favourites, and its JavaScript bridge opens station details. Links on the server
 * stay inside the WebView, while other links go to an outside viewer. A second test makes sure
 * that a location fix arriving after the user has switched to the map does not disturb the map.
 */
package de.pelrira.app.actionBar.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import de.pelrira.TestSupport;
import de.pelrira.app.R;
import de.pelrira.app.actionBar.StartScreen;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.view.tankstelle.fragments.KarteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StartScreenFragmentTest {

	@Test
	public void startPageLoadsWithSessionAndLocationAndOpensStations() throws Exception {
		// The session is stored before launch, though StartScreen may renew it. That is why the
		// expected URL reads the id back from the preferences.
		String sessionId = TestSupport.storeSession(RuntimeEnvironment.getApplication());
		TestSupport.setLocation(RuntimeEnvironment.getApplication(), 50.94, 6.96);
		// Favourites are saved in insertion order, and fav_ids lists them that way: 102 and then
		// 201 give "102,201".
		Favoriten favoriten = new Favoriten(RuntimeEnvironment.getApplication());
		favoriten.add(102, "Shell Deutz");
		favoriten.add(201, "Berlin");
		favoriten.save();

		StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webViewHello);
		ShadowWebView page = shadowOf(webView);
		String start = TestSupport.server().baseUrl() + "app/start.php";
		// the stored session, or the one StartScreen has renewed it with meanwhile
		assertEquals(start + "?ses_id=" + PelriraPreference.getSessionId(activity) + "&lat=50.94&lng=6.96&sorte=E5&fav_ids=102,201",
				page.getLastLoadedUrl());

		((StartScreenFragment.AndroidBridge) page.getJavascriptInterface("android")).openTankstelle("103");
		// The bridge's string id 103 comes back as the int id of the station passed to the details
		// screen.
		assertEquals(103, TestSupport.openedDetails(activity).getId());
		ShadowActivity screen = shadowOf(activity);

		// A URL under the server base is taken over by the fragment: it loads in the same WebView,
		// true is returned, and no activity starts.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, start + "?ses_id=" + sessionId));
		assertEquals(start + "?ses_id=" + sessionId, page.getLastLoadedUrl());
		assertNull(screen.getNextStartedActivity());
		// A foreign URL is also taken over, but it goes out as an ACTION_VIEW intent with that URL
		// as its data.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/info"));
		Intent outside = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://example.org/info", outside.getDataString());
	}

	@Test
	public void fixArrivingAfterTheMapOpenedLeavesTheLeftStartPageAlone() throws Exception {
		// The session is stored up front so that the location request is not held up by a missing
		// session.
		TestSupport.storeSession(RuntimeEnvironment.getApplication());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS is on but has no position yet, so the fragment has to ask for an update instead of
		// using a last known fix.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
		// no fix yet: the start page waits for a single update
		TestSupport.waitFor(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Entry 1 replaces the start page with the map before any fix has arrived.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		// The fix arrives only now, after the start fragment has already been left.
		TestSupport.setLocation(activity, 50.94, 6.96);
		shadowOf(Looper.getMainLooper()).idle();
		// the app goes on and the map shows
		KarteFragment map = (KarteFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
		// A resumed map shows that the late fix neither crashed the activity nor replaced the
		// visible fragment.
		assertTrue(map.isResumed());
	}
}
