package de.pelrira.view.tankstelle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import de.pelrira.TestSupport;
import de.pelrira.model.tankstelle.Tankstelle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TankstelleFeedbackActionBarActivityTest {

	@Test
	public void showsFeedbackPageReloadsStationNavigatesAndGoesUpToDetails() throws Exception {
		String sessionId = TestSupport.storeSession(RuntimeEnvironment.getApplication());
		TestSupport.setLocation(RuntimeEnvironment.getApplication(), 50.94, 6.96);
		Tankstelle station = TestSupport.station(102);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TankstelleFeedbackActionBarActivity.class);
		intent.putExtra("SELECTED_T", station);
		intent.putExtra("TANKSTELLE_ID", "102");
		TankstelleFeedbackActionBarActivity activity = Robolectric.buildActivity(TankstelleFeedbackActionBarActivity.class,
				intent).setup().get();

		assertEquals("Shell Deutz (Shell)", activity.getActionBar().getTitle());
		WebView webView = (WebView) activity.findViewById(R.id.webViewDetailsContent);
		assertEquals(TestSupport.server().baseUrl() + "app/feedback.php?ses_id=" + sessionId
				+ "&lat=50.94&lng=6.96&sorte=E5&id=102", shadowOf(webView).getLastLoadedUrl());
		TestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "tankstelle") != station);

		shadowOf(activity).clickMenuItem(R.id.menu_navigate);
		assertEquals("google.navigation:q=Shell, Rheinuferweg 3, 50679 Köln",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// Up goes to navigateUpTo(the manifest parent); Robolectric's system side records nothing.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(TankstelleDetailActionBarActivity.class.getName(),
				activity.getParentActivityIntent().getComponent().getClassName());
	}
}
