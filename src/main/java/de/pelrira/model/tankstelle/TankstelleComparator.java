/*
 * Orders stations for sorting by the key chosen in the constructor. DISTANCE and PRICE each fall
 * back to the other key on a tie, and SAVINGS compares price alone. A positive result places the
 * first station after the second, so lists come out ascending: nearest or cheapest first. An
 * unknown key is logged and every pair compares equal.
 */
package de.pelrira.model.tankstelle;

import android.util.Log;

import java.util.Comparator;

public class TankstelleComparator implements Comparator<Tankstelle> {

	public static final String DISTANCE = "DISTANCE";
	public static final String PRICE = "PRICE";
	public static final String SAVINGS = "SAVINGS";
	private static final String TAG = TankstelleComparator.class.getSimpleName();
	/**
	 * Named results of compare. ERSTE_GROESSER sorts the first argument after the second,
	 * ZWEITE_GROESSER before it.
	 */
	private static final int ERSTE_GROESSER = 1;
	private static final int ZWEITE_GROESSER = -1;
	private static final int GLEICH = 0;

	private final String compareType;

	public TankstelleComparator(String compareType) {
		super();
		this.compareType = compareType;
	}

	@Override
	public int compare(Tankstelle erste, Tankstelle zweite) {
		int retValue = 0;
		// compareType must not be null, or this equals call throws NullPointerException on the
		// first comparison.
		if (compareType.equals(TankstelleComparator.DISTANCE)) {
			retValue = compareEntfernung(erste, zweite);
			// Equal distances are ordered by price, and under PRICE equal prices by distance.
			// SAVINGS uses price alone.
			if (retValue == 0) {
				retValue = compareAusgewaehlterPreis(erste, zweite);
			}
		} else if (compareType.equals(TankstelleComparator.PRICE)) {
			retValue = compareAusgewaehlterPreis(erste, zweite);
			if (retValue == 0) {
				retValue = compareEntfernung(erste, zweite);
			}
		} else if (compareType.equals(TankstelleComparator.SAVINGS)) {
			retValue = compareAusgewaehlterPreis(erste, zweite);
		} else {
			// Under an unknown key retValue stays 0 for every pair, so a stable sort such as
			// Collections.sort leaves the input order unchanged.
			Log.e(TAG, "compareType falsch : '" + compareType + "'");
		}
		return retValue;
	}

	/**
	 * Open stations with a price come first, cheapest first. All others (closed or without a
	 * price) compare equal among themselves.
	 */
	private int compareAusgewaehlterPreis(Tankstelle erste, Tankstelle zweite) {
		int retValue = GLEICH;
		if (erste.isOffen() || zweite.isOffen()) {
			// A closed station counts as having no price, even if it has one. Example: erste open
			// at 1.50 and zweite closed at 1.40 gives -1, so erste sorts first.
			if (erste.getAusgewaehlterPreis() != null && erste.isOffen()) {
				if (zweite.getAusgewaehlterPreis() != null && zweite.isOffen()) {
					if (erste.getAusgewaehlterPreis() > zweite.getAusgewaehlterPreis()) {
						retValue = ERSTE_GROESSER;
					} else if (erste.getAusgewaehlterPreis() < zweite.getAusgewaehlterPreis()) {
						retValue = ZWEITE_GROESSER;
					}
				} else {
					retValue = ZWEITE_GROESSER;
				}
			} else if (zweite.getAusgewaehlterPreis() != null && zweite.isOffen()) {
				retValue = ERSTE_GROESSER;
			}
		}
		return retValue;
	}

	private int compareEntfernung(Tankstelle erste, Tankstelle zweite) {
		int retValue = GLEICH;
		// Example: 800 m against 1200 m gives -1, so the nearer station comes first.
		if (erste.getEntfernungInMeter() > zweite.getEntfernungInMeter()) {
			retValue = ERSTE_GROESSER;
		} else if (erste.getEntfernungInMeter() < zweite.getEntfernungInMeter()) {
			retValue = ZWEITE_GROESSER;
		}
		return retValue;
	}

}
