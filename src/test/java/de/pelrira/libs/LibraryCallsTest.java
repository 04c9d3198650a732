/*
 * Calls each helper from the shared library directly with fixed input and checks its result.
 * Covered are amount and price arithmetic, time formatting, SQL builders on an in-memory SQLite
 * database, bitmap encoding, text to speech, the network and location toast, app metadata, the
 * share intent, distance and range checks, location callbacks, and favourites and recently viewed
 * stations that survive a save and load.
 */
package de.pelrira.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.pelrira.TestSupport;
import de.pelrira.app.R;
import de.pelrira.app.actionBar.fragments.support.ShareIntentHelper;
import de.pelrira.libs.database.basics.DbTable;
import de.pelrira.libs.database.basics.Field;
import de.pelrira.libs.database.basics.SqLightPersistable;
import de.pelrira.libs.database.basics.SqlStringBuilder;
import de.pelrira.libs.database.helper.MyDbHelper;
import de.pelrira.libs.numeric.MyMath;
import de.pelrira.libs.textToSpeech.Speaker;
import de.pelrira.libs.waehrung.Currency;
import de.pelrira.libs.waehrung.Euro;
import de.pelrira.model.tankstelle.ESpritArt;
import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.model.tankstelle.SpritPreis;
import de.pelrira.model.tankstelle.ZuletztAngeschaut;
import de.pelrira.model.tankstelle.kalender.Zeitpunkt;
import de.pelrira.view.basic.SensorCheck;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Each library call a caller makes, on input of its own. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

	/**
	 * Robolectric supplies a new application for each test, so every field and store starts empty.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void amountsPricesAndTimes() throws Exception {
		// Delta 0 demands exactly 0.1 from 1.599 minus 1.499.
		assertEquals(0.1, new Euro(1.599).getDifferenz(new Euro(1.499)), 0);
		assertEquals("1.5 \u20ac", new Euro(1.5).getAmountWithSymbol());
		// Rounding is to two decimals: 1.666 becomes 1.67.
		assertEquals(1.67, Currency.getRounded(1.666), 0);
		// roundTo takes a float and a digit count: 1.26 to one digit is 1.3.
		assertEquals(1.3, MyMath.roundTo(1.26f, 1), 0);

		SpritPreis e10 = new SpritPreis(app, "E10", new Date(), new Euro(1.559));
		// One price is built from the text "E10" and one from the enum, and both count as the same
		// kind. The difference 1.559 − 1.499 prints as "0.06 €".
		assertEquals("0.06 \u20ac", e10.getPreisdifferenzMitWaehrung(new SpritPreis(app, ESpritArt.E10, null, new Euro(1.499))));
		try {
			// Prices of different fuel kinds cannot be compared, so asking for the difference
			// throws with both kinds in the message.
			e10.getPreisdifferenz(new SpritPreis(app, ESpritArt.DIESEL, null, new Euro(1.4)));
			fail();
		} catch (Exception e) {
			assertEquals("Preise von E10 und DIESEL können nicht verglichen werden.", e.getMessage());
		}

		// Minutes are padded to two digits while hours are not, so 9 and 5 give "9:05 Uhr".
		assertEquals("9:05 Uhr", new Zeitpunkt(9, 5, app).getUhrzeit());
		try {
			// Hours run from 0 to 23, so 24 is refused in the constructor.
			new Zeitpunkt(24, 0, app);
			fail();
		} catch (Exception e) {
			assertEquals("Stunde darf nicht groesser 23 sein", e.getMessage());
		}
	}

	static class Tanks extends DbTable {
		/**
		 * getCreateSQL builds the CREATE statement from the name and fields. The read below finds
		 * _ID set to 1, so that column is present as well.
		 */
		static String create() {
			return getCreateSQL("tanks", Arrays.asList(new Field("name", TEXT), new Field("liter", NUMERIC),
					new Field("voll", INTEGER)));
		}
	}

	static class Tank extends SqLightPersistable {
		/**
		 * The row's values are read by column name from the cursor at its current position.
		 */
		Tank(Cursor cursor) {
			super(cursor);
		}

		String read() {
			// voll is stored as INTEGER and read back as a boolean, so 0 gives false.
			return getInt(DbTable._ID) + " " + getString("name") + " " + getDouble("liter") + " " + getBoolean("voll");
		}
	}

	@Test
	public void sqlHelpersOnARealDatabase() {
		// Passing null as the cursor factory opens a temporary in-memory database that needs no
		// file.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL(Tanks.create());
		db.execSQL("INSERT INTO tanks (name, liter, voll) VALUES (?, ?, ?)", new Object[] { "Aral", 42.5, 0 });
		// The rename must move the row to tanks_temp, because the query below reads from that
		// name.
		db.execSQL(SqlStringBuilder.getRenameTableToTemp("tanks"));
		Cursor cursor = db.rawQuery("SELECT * FROM tanks_temp", null);
		assertTrue(cursor.moveToFirst());
		// The first inserted row gets _ID 1, which gives "1 Aral 42.5 false".
		assertEquals("1 Aral 42.5 false", new Tank(cursor).read());
		cursor.close();

		// convert must produce bytes that BitmapFactory can decode, and the width of 3 must
		// survive the round trip.
		byte[] png = MyDbHelper.convert(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
		assertEquals(3, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
	}

	@Test
	public void deviceAppAndLocationCalls() throws Exception {
		Speaker speaker = new Speaker(app, "Los geht's");
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The engine speaks nothing before onInit reports SUCCESS. After it, the text given to the
		// constructor is spoken first and then what say queues.
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		speaker.say("Tankstelle erreicht");
		assertEquals(Arrays.asList("Los geht's", "Tankstelle erreicht"), engine.getSpokenTextList());

		// With no active network and a valid location, only the network hint is shown and the
		// location line is hidden.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TestSupport.setLocation(app, 50.94, 6.96);
		new SensorCheck(app).toastConfigMessages();
		View toast = ShadowToast.getLatestToast().getView();
		assertEquals(app.getString(R.string.splashNetzwerkHinweis),
				((TextView) toast.findViewById(R.id.tvNetworkMessage)).getText().toString());
		assertEquals(View.GONE, toast.findViewById(R.id.tvLocationMessage).getVisibility());

		// The user agent starts with the package name, the version and the Android part.
		assertTrue(PelriraApplication.getUserAgent(app).startsWith("de.pelrira.app version:1 android:"));
		// The first install time is set on the package record, so the returned value can only come
		// from the package manager.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 1234L;
		assertEquals(1234L, PelriraApplication.getFirstInstallTime(app));

		// A one-element array lets the anonymous subclass hand out the intent it receives.
		final Intent[] shared = new Intent[1];
		ShareIntentHelper.setProviderToShareApp(new ShareActionProvider(app) {
			@Override
			public void setShareIntent(Intent intent) {
				shared[0] = intent;
				super.setShareIntent(intent);
			}
		});
		assertEquals(Intent.ACTION_SEND, shared[0].getAction());
		assertTrue(shared[0].getStringExtra(Intent.EXTRA_TEXT).startsWith("Pelrira - Die App für die besser tanken"));

		// One degree of latitude along the same meridian comes to 111319 m.
		assertEquals(111319, MyLocation.getDistanceMeters(50, 7, 51, 7));
		// The point 40.42, −3.70 counts as out of range, while the Köln point does not.
		assertTrue(MyLocation.isOutOfRange(new LatLng(40.42, -3.70)));
		assertFalse(MyLocation.isOutOfRange(new LatLng(50.94, 6.96)));
		MyLocation myLocation = new MyLocation(app);
		// Slot 0 counts major updates and slot 1 counts minor ones.
		final int[] updates = new int[2];
		myLocation.requestUpdates(new MyLocation.LocationUpdateCallBack() {
			public void onMajorLocationOrTimeUpdate() {
				updates[0]++;
			}

			public void onMinorLocationUpdate() {
				updates[1]++;
			}
		});
		TestSupport.setLocation(app, 52.52, 13.40);
		shadowOf(Looper.getMainLooper()).idle();
		// The first fix after requestUpdates counts once as major and once as minor.
		assertArrayEquals(new int[] { 1, 1 }, updates);
		assertEquals(new LatLng(52.52, 13.40), myLocation.getLatLngOrNull());

		// Two stores are saved, and new instances load them back, so the data must come from
		// storage rather than memory.
		Favoriten favoriten = new Favoriten(app);
		favoriten.add(102, "Shell Köln");
		favoriten.add(101, "Aral Köln");
		favoriten.save();
		ZuletztAngeschaut zuletzt = new ZuletztAngeschaut(app);
		zuletzt.add(201, "Jet Berlin");
		zuletzt.save();
		favoriten = new Favoriten(app);
		favoriten.load();
		zuletzt = new ZuletztAngeschaut(app);
		zuletzt.load();
		// The ids keep their insertion order, 102 and then 101, so they are not sorted.
		assertEquals("102,101", favoriten.getIdsAsString());
		assertArrayEquals(new CharSequence[] { "Jet Berlin" }, zuletzt.getBezeichnungList());
	}

	@Test
	public void singleUpdateWithEveryProviderOff() {
		// With every provider switched off, requestSingleUpdate has no provider to ask.
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locationManager.getAllProviders()) {
			shadowOf(locationManager).setProviderEnabled(provider, false);
		}
		// no provider to ask: nothing is registered and nothing is thrown
		new MyLocation(app).requestSingleUpdate(null);
	}
}
