package de.pelrira.view.basic;

public class IntentConfig {
	/**
	 * Extra-Name fuer ein daten-behaftetes Tankstellen-Objet
	 */
	public static final String EXTRA_NAME_COMPAIRED_TANKSTELLE = "COMPAIRED_T";

	/**
	 * Extra-Name fuer ein ausgewaehltes Tankstellen-Objet
	 */
	public static final String EXTRA_NAME_SELECTED_TANKSTELLE = "SELECTED_T";

	/**
	 * Extra-Name fuer eine Tankstellen-ID, zur Suche von daten-losen
	 * Tankstellen-Objet
	 */
	public static final String EXTRA_NAME_NO_DATA_TANKSTELLE_ID = "TANKSTELLE_ID";

}
