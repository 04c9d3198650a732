package de.pelrira.model.tankstelle.kalender;

import android.content.Context;

import de.pelrira.model.tankstelle.R;

/**
 * Objekt repraesentiert eine Uhrzeit
 * 
 */
public class Zeitpunkt {

	// Private Members ----------------------------
	/** Stunden */
	private int stunde;

	/** Minuten */
	private int minute;

	/** Context */
	private Context context;



	// Constructor --------------------------------
	/**
	 * StandardConstructor
	 */
	public Zeitpunkt(int pStunde, int pMinute, Context pContext) throws Exception {
		// Accepts hours 0-23 and minutes 0-59. The context is required because getUhrzeit reads a
		// string resource. Failures throw a plain Exception.
		if (pStunde < 0) {
			throw new Exception("Stunde darf nicht kleiner 0 sein");
		}
		if (pStunde > 23) {
			throw new Exception("Stunde darf nicht groesser 23 sein");
		}
		if (pMinute < 0) {
			throw new Exception("Minute darf nicht kleiner 0 sein");
		}
		if (pMinute > 59) {
			throw new Exception("Minute darf nicht groesser 59 sein");
		}
		if (pContext == null) {
			throw new Exception("context-Parameter ist NULL");
		}
		this.stunde = pStunde;
		this.minute = pMinute;
		this.context = pContext;
	}



	// Getter -------------------------------------
	/**
	 * Liefert die Stunden
	 * 
	 * @return Stunden
	 */
	public int getStunde() {
		return this.stunde;
	}

	/**
	 * Liefert die Minuten
	 * 
	 * @return Minuten
	 */
	public int getMinute() {
		return this.minute;
	}

	/**
	 * Liefert den Zeitpunkt (10:00)
	 * 
	 * @return Zeitpunkt
	 */
	public String getZeitpunkt() {
		String zeitpunkt = "";

		// The hour is not padded but the minute is: 9,5 gives "9:05" and 14,30 gives "14:30".
		zeitpunkt += Integer.toString(this.getStunde());
		zeitpunkt += ":";
		// Minuten immer zweistellig
		if (this.getMinute() < 10) {
			zeitpunkt += "0";
		}
		zeitpunkt += Integer.toString(this.getMinute());

		return zeitpunkt;
	}

	/**
	 * Liefert die Uhrzeit (10:00 Uhr)
	 * 
	 * @return Uhrzeit
	 */
	public String getUhrzeit() {
		String uhrzeit = "";
		uhrzeit += this.getZeitpunkt();
		uhrzeit += " ";
		// The suffix comes from a resource, so it follows the context's locale.
		uhrzeit += this.context.getString(R.string.UHR);

		return uhrzeit;
	}
}
