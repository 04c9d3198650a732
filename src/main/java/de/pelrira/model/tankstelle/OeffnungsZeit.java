/*
 * Holds one opening interval as an opening and a closing Zeitpunkt; the Context argument is
 * accepted but never stored.
 */
package de.pelrira.model.tankstelle;

import android.content.Context;

import de.pelrira.model.tankstelle.kalender.Zeitpunkt;

/** Entspricht den einzelnen Oeffnungszeiten naemlich das Start und das Ende Event */
public class OeffnungsZeit {

	//
	private Zeitpunkt oeffnetUm;

	//
	private Zeitpunkt schliesstUm;

	//
	public OeffnungsZeit(final Context context, final Zeitpunkt oeffnet, final Zeitpunkt schliesst) {
		this.oeffnetUm = oeffnet;
		this.schliesstUm = schliesst;
	}

	//
	public Zeitpunkt getOeffnetUm() {
		return this.oeffnetUm;
	}

	//
	public Zeitpunkt getSchliesstUm() {
		return this.schliesstUm;
	}

}
