package de.pelrira.view.basic.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import de.pelrira.TestSupport;
import de.pelrira.app.R;
import de.pelrira.app.actionBar.StartScreen;
import de.pelrira.libs.preferences.PelriraPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void listScreenAdsLoadAndOpenStationDetails() throws Exception {
		TestSupport.server();
		TestSupport.setLocation(RuntimeEnvironment.getApplication(), 50.94, 6.96);
		StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
		TestSupport.waitFor(() -> PelriraPreference.getSessionId(activity) != null);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();

		ShadowWebView ads = shadowOf((WebView) activity.findViewById(R.id.webViewAds));
		assertEquals(TestSupport.server().baseUrl() + "app/ads.php?ses_id=" + PelriraPreference.getSessionId(activity)
				+ "&lat=50.94&lng=6.96&from=LISTE&id=", ads.getLastLoadedUrl());

		((Ads.AndroidBridge) ads.getJavascriptInterface("android")).openTankstelle("105");
		assertEquals(105, TestSupport.openedDetails(activity).getId());
	}
}
