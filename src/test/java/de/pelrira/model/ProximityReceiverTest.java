/*
 * Sends proximity alerts to ProximityReceiver through the application's broadcast and checks two
 * effects per alert. The first is the toast text, built from the entering flag and the station's
 * name and one-line address. The second is an activity start that carries the alert's component
 * and entering flag. An alert without a station still toasts, with a placeholder in place of the
 * address.
 */
package de.pelrira.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import de.pelrira.model.tankstelle.Tankstelle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProximityReceiverTest {

	@Test
	public void toastsReachingAndLeavingAndStartsTheIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Tankstelle tanke = new Tankstelle(101, "Aral", "ARAL", new LatLng(50.94, 6.96), "Ringstr. 1", "50667",
				"Köln", null, 1.5);

		assertEquals("Du hast die Tankstelle erreicht : Aral, Ringstr. 1, 50667 Köln",
				send(app, alert(app, true).putExtra(ProximityReceiver.TANKSTELLE_KEY, tanke)));
		assertEquals("Du verlässt die Tankstelle : Aral, Ringstr. 1, 50667 Köln",
				send(app, alert(app, false).putExtra(ProximityReceiver.TANKSTELLE_KEY, tanke)));
		assertEquals("Du hast die Tankstelle erreicht : <Tankstelle wurde nicht übergeben>",
				send(app, alert(app, true)));
	}

	private static Intent alert(Application app, boolean entering) {
		// The receiver class is set as the component, so the broadcast reaches it directly, and
		// the same component is later expected on the started intent.
		return new Intent(app, ProximityReceiver.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering);
	}

	/** Broadcasts the alert to the manifest's receiver; returns its toast, checks the intent started. */
	private static String send(Application app, Intent intent) {
		app.sendBroadcast(intent);
		// Broadcast delivery is queued on the main looper; idling it runs the receiver before the
		// toast and the started activity are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(intent.getComponent(), started.getComponent());
		assertEquals(intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false),
				started.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		return ShadowToast.getTextOfLatestToast();
	}
}
