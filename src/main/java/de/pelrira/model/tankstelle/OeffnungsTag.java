/*
 * Pairs a weekday constant with that day's list of opening times, keeping the list exactly as
 * passed.
 */
package de.pelrira.model.tankstelle;

import de.pelrira.model.tankstelle.kalender.EOeffnungsTag;

import java.util.List;

/** Entspricht den Daten welche einen Tag repraesentieren */
public class OeffnungsTag {

	//
	private EOeffnungsTag tag;

	//
	private List<OeffnungsZeit> oeffnungszeiten;

	//
	public OeffnungsTag(final EOeffnungsTag tag, final List<OeffnungsZeit> oeffnungszeiten) {
		this.tag = tag;
		this.oeffnungszeiten = oeffnungszeiten;
	}

	public OeffnungsTag(final String tag, final List<OeffnungsZeit> oeffnungszeiten) {
		// valueOf needs the exact constant name and throws IllegalArgumentException otherwise.
		this.tag = EOeffnungsTag.valueOf(tag);
		this.oeffnungszeiten = oeffnungszeiten;
	}

	//
	public EOeffnungsTag getTag() {
		return this.tag;
	}

	//
	public List<OeffnungsZeit> getOeffnungszeiten() {
		return this.oeffnungszeiten;
	}
}
