package de.pelrira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;
import fuelserver.FuelPriceServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared by the tests: the stand-in server the app is pointed at, a stored session, the device
 * location, and waiting for the app's loaders.
 */
public final class TestSupport {

	private static FuelPriceServer server;

	private TestSupport() {
	}

	/** Starts the stand-in server once and points the app's service and page URLs at it. */
	public static FuelPriceServer server() throws IOException {
		if (server == null) {
			server = FuelPriceServer.start(0);
		}
		System.setProperty("pelrira.server", server.baseUrl());
		return server;
	}

	/**
	 * Points the app at a server that answers nothing and closes each request after 2.5 s, as a
	 * slow network does; server() points it back at the stand-in.
	 */
	public static void useSlowServer() throws IOException {
		ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread answering = new Thread(() -> {
			while (true) {
				try (Socket request = slow.accept()) {
					Thread.sleep(2500);
				} catch (IOException | InterruptedException e) {
					return;
				}
			}
		});
		answering.setDaemon(true);
		answering.start();
		System.setProperty("pelrira.server", "http://127.0.0.1:" + slow.getLocalPort() + "/");
	}

	/** Stores a session that the server knows, as StartScreen does after its session request. */
	public static String storeSession(Context context) throws IOException {
		String sessionId = server().createSession();
		PelriraPreference.setSessionId(context, sessionId);
		return sessionId;
	}

	/** A station as the server sends it (Köln): open all day or without hours (closed); null = no price. */
	public static Tankstelle station(int id, Double preis, boolean offen) throws JSONException {
		return new Tankstelle(new JSONObject().put("id", id).put("lat", 50.94).put("lng", 6.96)
				.put("spritpreis", String.valueOf(preis)).put("offen_von", offen ? "00:00:00" : "")
				.put("offen_bis", offen ? "23:59:59" : ""));
	}

	/** The station with this id as the app loads it for a details screen (Jackson, as Ads does). */
	public static Tankstelle station(int id) throws IOException {
		URL url = new URL(Server.getUrlFavoritenListe(server().createSession(), String.valueOf(id), "E5"));
		return new ObjectMapper().readValue(url, Tankstelle[].class)[0];
	}

	/** Waits until the activity starts the details screen and returns the station it hands on. */
	public static Tankstelle openedDetails(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (!TankstelleDetailActionBarActivity.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent + " instead of the details screen");
		}
		return intent.getParcelableExtra("SELECTED_T");
	}

	/** Puts the device at lat/lng, as its GPS would report it. */
	public static void setLocation(Context context, double lat, double lng) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(location);
	}

	/** Runs the main looper until the condition holds; the loaders talk to the server meanwhile. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			Thread.sleep(20);
		}
	}
}
