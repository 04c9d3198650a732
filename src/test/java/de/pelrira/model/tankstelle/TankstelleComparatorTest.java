package de.pelrira.model.tankstelle;

import static de.pelrira.TestSupport.station;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TankstelleComparatorTest {

	private static Tankstelle at(Tankstelle tanke, int meter) {
		tanke.setEntfernungInMeter(meter);
		return tanke;
	}

	/** The list as TankstelleListe.sort orders it, by ids. */
	private static String sorted(List<Tankstelle> stations, String compareType) {
		TankstelleListe liste = new TankstelleListe(new ArrayList<>(stations));
		liste.sort(compareType);
		return liste.getIdsAsString();
	}

	@Test
	public void ordersByPriceDistanceOrSavingsWithClosedAndPricelessLast() throws Exception {
		List<Tankstelle> stations = Arrays.asList(at(station(1, 1.60, true), 300),
				at(station(2, 1.50, true), 900), at(station(3, 1.40, false), 200),
				at(station(4, 1.50, true), 500), at(station(5, 1.45, true), 300),
				at(station(6, null, false), 150));

		// cheapest open first, equal prices by distance, closed ones last by distance
		assertEquals("5,4,2,1,6,3", sorted(stations, TankstelleComparator.PRICE));
		// nearest first, equal distances by price
		assertEquals("6,3,5,1,4,2", sorted(stations, TankstelleComparator.DISTANCE));
		// price alone: equal prices and the closed ones keep their order
		assertEquals("5,2,4,1,3,6", sorted(stations, TankstelleComparator.SAVINGS));

		// an open station without price goes after an open one with price, whatever the distance
		TankstelleComparator byPrice = new TankstelleComparator(TankstelleComparator.PRICE);
		Tankstelle ohnePreis = at(station(7, null, true), 10);
		assertTrue(byPrice.compare(ohnePreis, stations.get(0)) > 0);
		assertTrue(byPrice.compare(stations.get(0), ohnePreis) < 0);
		// an open one without price and a closed one rank alike, so the nearer comes first
		assertEquals("8,7", sorted(Arrays.asList(ohnePreis, at(station(8, 1.40, false), 5)), TankstelleComparator.PRICE));
	}
}
