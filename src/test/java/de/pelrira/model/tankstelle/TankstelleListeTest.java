/*
 * Tests TankstelleListe as the holder of station data and derived price state. setTankstelle
 * merges stations by id and widens the Preisbereich, which yields a cheap and an average bound. A
 * PositionBox decides from the query point whether a new query is due. A price outside the range
 * discards the range and the stations' price signs until something reads the range again.
 */
package de.pelrira.model.tankstelle;

import static de.pelrira.TestSupport.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TankstelleListeTest {

	/**
	 * A fresh list per test, built on the application context; the loaded-list test uses the
	 * constructor taking a station list instead.
	 */
	private final TankstelleListe liste = new TankstelleListe(RuntimeEnvironment.getApplication());

	@Test
	public void rangeOfActivePricesGivesThreeColourBands() throws Exception {
		liste.setTankstelle(station(1, 1.40, true));
		liste.setTankstelle(station(2, 1.80, true));
		liste.setTankstelle(station(3, 1.20, false));
		liste.setTankstelle(station(4, null, true));

		// The bounds match a range from 1.40 to 1.80, the two open stations with a price: 1.50 and
		// 1.70 lie a quarter and three quarters of the way up that 0.40 span.
		Preisbereich bereich = liste.getPreisBereich();
		assertEquals(1.80, bereich.getMaxPreis(), 1e-9);
		assertEquals(1.50, bereich.getMinPreisGrenze(), 1e-9);
		assertEquals(1.70, bereich.getAvgPreisgrenze(), 1e-9);
		// Both bounds are inclusive: 1.50 still counts as cheap and 1.70 as average, while one
		// cent more does not.
		assertTrue(liste.isGuenstig(1.50));
		assertFalse(liste.isGuenstig(1.51));
		assertTrue(liste.isDurchschnitt(1.70));
		assertFalse(liste.isDurchschnitt(1.71));
	}

	@Test
	public void setTankstelleMergesByIdKeepingLabelsAndWidensTheRange() throws Exception {
		Tankstelle erste = station(1, 1.40, true);
		assertTrue(liste.setTankstelle(erste));
		liste.setTankstelle(station(2, 1.80, true));
		assertEquals(1.80, liste.getPreisBereich().getMaxPreis(), 1e-9);
		// A 1x1 bitmap serves as the sign, so its identity can be followed through later
		// replacements.
		BitmapDescriptor schild = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		erste.setPreisschildListe(schild);

		// same id, same price and state: the stored station stays
		assertFalse(liste.setTankstelle(station(1, 1.40, true)));
		assertSame(erste, liste.getTankstelle(1));

		// same id, new price within the range: replaces it in place, takes over its sign
		Tankstelle neu = station(1, 1.60, true);
		// Replacing an existing id returns false, as for the unchanged station, while the first
		// insert of id 1 returned true.
		assertFalse(liste.setTankstelle(neu));
		assertEquals("1,2", liste.getIdsAsString());
		assertSame(neu, liste.getTankstelle(1));
		assertSame(schild, neu.getPreisschildListe());

		// a price above the range drops the range and the signs; it is rebuilt with the new price
		liste.setTankstelle(station(2, 1.90, true));
		assertEquals(1.90, liste.getPreisBereich().getMaxPreis(), 1e-9);
		// The wider range is applied by dropping cached signs, including station 1's, whose own
		// price did not change.
		assertNull(liste.getTankstelle(1).getPreisschildListe());

		// the same station again without a price (another fuel type)
		assertFalse(liste.setTankstelle(station(2, null, true)));
		assertNull(liste.getTankstelle(2).getAusgewaehlterPreis());
	}

	@Test
	public void positionBoxAsksForANewQueryBeyondHalfTheRadius() throws Exception {
		TankstelleListe.PositionBox box = liste.getPositionBox(10);
		LatLng koeln = new LatLng(50.94, 6.96);
		// Before any station or query point, even Köln itself counts as too far away.
		assertTrue(box.isPositionTooFarAwayFromTankstellen(koeln));

		liste.setTankstelle(station(1, 1.40, true));
		liste.setAbfragePunkt(koeln);
		// 0.036 and 0.054 degrees of latitude are about 4 km and 6 km north of the query point:
		// the first stays inside the box, the second asks for a new query.
		assertFalse(box.isPositionTooFarAwayFromTankstellen(new LatLng(50.976, 6.96)));
		assertTrue(box.isPositionTooFarAwayFromTankstellen(new LatLng(50.994, 6.96)));
		assertTrue(box.isPositionTooFarAwayFromTankstellen(null));
		// the radius of the first call stays
		assertSame(box, liste.getPositionBox(100));
	}

	@Test
	public void aLoadedListTakesQueryPointsAndStaysUsableAfterAPriceBeyondItsRange() throws Exception {
		TankstelleListe geladen = new TankstelleListe(new ArrayList<>(Arrays.asList(station(1, 1.40, true))));
		LatLng koeln = new LatLng(50.94, 6.96);
		geladen.setAbfragePunkt(koeln);
		// The box also works on a list built from a station list rather than from a context.
		assertFalse(geladen.getPositionBox(10).isPositionTooFarAwayFromTankstellen(koeln));

		// the new price resets the range; what reads it rebuilds it
		geladen.setTankstelle(station(2, 1.80, true));
		assertEquals(1.80, geladen.getMaxPreis(), 1e-9);
		// logPreisbereiche and reInitBereich run on the reset range without failing, and reading
		// the range afterwards gives the rebuilt bounds.
		geladen.logPreisbereiche();
		geladen.reInitBereich();
		assertEquals(1.50, geladen.getPreisBereich().getMinPreisGrenze(), 1e-9);
	}
}
