package de.pelrira.libs.preferences;

/**
 * Filled by PelriraPreference.getPrefData; clientId, sessionId, vergleich and vergleichFavorit
 * are null when nothing is stored.
 */
public class PreferenceData {

	public double tankmenge;
	public String spritart;
	public String sortierung;
	public String vergleich;
	public String vergleichFavorit;
	public int umkreisRadius;
	public int verbrauch;
	public String sessionId;
	public String clientId;
}
