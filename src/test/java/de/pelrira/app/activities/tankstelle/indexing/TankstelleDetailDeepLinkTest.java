/*
 * Checks that a shared station link resolves to TankstelleDetailDeepLink, which loads that station
 * and starts the details screen with it. The deep link finishes once the details screen returns,
 * and it also finishes for an id the server does not know.
 */
package de.pelrira.app.activities.tankstelle.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.pelrira.TestSupport;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TankstelleDetailDeepLinkTest {

	@Test
	public void stationLinkOpensItsDetailsAndUnknownIdFinishes() throws Exception {
		TestSupport.storeSession(RuntimeEnvironment.getApplication());
		// The manifest's intent filter must match the URL that Server builds for sharing, or
		// resolveActivity would return another class or null.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Server.getShareTankstelleUrl(104)));
		assertEquals(TankstelleDetailDeepLink.class.getName(), link.resolveActivity(
				RuntimeEnvironment.getApplication().getPackageManager()).getClassName());

		TankstelleDetailDeepLink activity = Robolectric.buildActivity(TankstelleDetailDeepLink.class, link).setup().get();
		assertEquals(104, TestSupport.openedDetails(activity).getId());
		// Any result from the details screen, here a cancel, should make the deep link finish
		// rather than stay behind as an empty screen.
		shadowOf(activity).receiveResult(new Intent(activity, TankstelleDetailActionBarActivity.class),
				Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());

		TankstelleDetailDeepLink unknown = Robolectric.buildActivity(TankstelleDetailDeepLink.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(Server.getShareTankstelleUrl(999)))).setup().get();
		// Id 999 is unknown, so after the background load the activity finishes without opening
		// anything.
		TestSupport.waitFor(unknown::isFinishing);
	}
}
