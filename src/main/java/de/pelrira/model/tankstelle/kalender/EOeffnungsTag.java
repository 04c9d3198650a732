/*
 * Seven weekday constants from MONTAG to SONNTAG, plus FEIERTAG as the eighth.
 */
package de.pelrira.model.tankstelle.kalender;

public enum EOeffnungsTag {
	MONTAG,
	DIENSTAG,
	MITTWOCH,
	DONNERSTAG,
	FREITAG,
	SAMSTAG,
	SONNTAG,
	FEIERTAG
}
