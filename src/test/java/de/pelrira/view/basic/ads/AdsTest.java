/*
 * Drives the ads WebView on the station list screen. listScreen brings StartScreen up at Köln,
 * waits for a stored session and switches to the list through the drawer. The tests then use the
 * JavaScript bridge registered as "android" to open station details. In the second test the async
 * loads are queued, so double taps and unknown ids can be checked before the loads run.
 */
package de.pelrira.view.basic.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import de.pelrira.TestSupport;
import de.pelrira.app.R;
import de.pelrira.app.actionBar.StartScreen;
import de.pelrira.libs.preferences.PelriraPreference;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private static StartScreen listScreen() throws Exception {
		TestSupport.server();
		TestSupport.setLocation(RuntimeEnvironment.getApplication(), 50.94, 6.96);
		StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
		// The session id arrives asynchronously and is part of the ads URL, so the test waits
		// until it is stored before opening the list.
		TestSupport.waitFor(() -> PelriraPreference.getSessionId(activity) != null);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Drawer position 2 opens the list screen; idling lets the switch complete.
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void listScreenAdsLoadAndOpenStationDetails() throws Exception {
		StartScreen activity = listScreen();

		ShadowWebView ads = shadowOf((WebView) activity.findViewById(R.id.webViewAds));
		// The ads URL carries the session, the position, the calling screen as from=LISTE and an
		// empty id.
		assertEquals(TestSupport.server().baseUrl() + "app/ads.php?ses_id=" + PelriraPreference.getSessionId(activity)
				+ "&lat=50.94&lng=6.96&from=LISTE&id=", ads.getLastLoadedUrl());

		((Ads.AndroidBridge) ads.getJavascriptInterface("android")).openTankstelle("105");
		assertEquals(105, TestSupport.openedDetails(activity).getId());
	}

	@Test
	public void secondTapBeforeTheLoadRunsIsIgnoredAndAnUnknownStationOpensNothing() throws Exception {
		StartScreen activity = listScreen();
		Ads.AndroidBridge bridge = (Ads.AndroidBridge) shadowOf((WebView) activity.findViewById(R.id.webViewAds))
				.getJavascriptInterface("android");
		List<Runnable> queued = new ArrayList<>();
		// Replacing the AsyncTask executor with a list keeps both taps from loading until the
		// queued tasks are run by hand.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		bridge.openTankstelle("103");
		bridge.openTankstelle("103");
		queued.forEach(Runnable::run);
		assertEquals(103, TestSupport.openedDetails(activity).getId());

		// Clearing drops the runnables already run, so only the tap for 999 is executed next.
		queued.clear();
		bridge.openTankstelle("999");
		queued.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}
}
