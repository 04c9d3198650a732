package de.pelrira.model.tankstelle;

/**
 * Der Preisbereich gibt den minimalen PReis an, den maxiamlen, sowei die Aufteilung in 4 Bereicht von <b>min</b> bis
 * <b>max</b>
 */
public class Preisbereich {

	// nicht initialisiert
	public static final double NOT_INIT_VALUE = 0;

	//
	private final static String TAG = Preisbereich.class.getSimpleName();

	//
	private double minPreis;

	//
	private double maxPreis;

	/**
	 * Setzt min und max auf ungueltig
	 */
	public void init() {
		// 0 means not initialised, so a real price of exactly 0 also counts as unset.
		this.minPreis = NOT_INIT_VALUE;
		this.maxPreis = NOT_INIT_VALUE;
	}

	/** gibt die differenz zwischen 2 Grenzen */
	public double getSegmentGroesse() {
		// The range is split into four equal parts. For example, min 1.40 and max 1.80 give 0.10
		// per segment, a lower bound of 1.50 and an average bound of 1.70.
		return (this.maxPreis - this.minPreis) / 4;
	}

	/**
	 * @return Grenze drei Segmente ueber dem minimalen Preis
	 */
	public double getAvgPreisgrenze() {
		final double segment = getSegmentGroesse();
		return this.minPreis + 3 * segment;
	}

	/**
	 * @return Grenze ein Segment ueber dem minimalen Preis
	 */
	public double getMinPreisGrenze() {
		return this.minPreis + 1 * this.getSegmentGroesse();
	}

	/**
	 * @param minPreis
	 *            the minPreis to set
	 */
	public void setMinPreis(final double minPreis) {
		this.minPreis = minPreis;
	}

	/**
	 * @return the maxPreis
	 */
	public double getMaxPreis() {
		return this.maxPreis;
	}

	/**
	 * @param maxPreis
	 *            the maxPreis to set
	 */
	public void setMaxPreis(final double maxPreis) {
		this.maxPreis = maxPreis;
	}

	/**
	 * @return gueltig ja / nein
	 */
	private static boolean isValueInitalized(final double value) {
		// Compares exactly against NOT_INIT_VALUE. Any price other than 0 counts as set.
		return value != NOT_INIT_VALUE ? true : false;
	}

	/**
	 * @return gueltig ja / nein
	 */
	public boolean isMinInitalized() {
		return isValueInitalized(this.minPreis);
	}

	public boolean isMaxInitalized() {
		return isValueInitalized(this.maxPreis);
	}

	public boolean isInitalized() {
		return isMinInitalized() && isMaxInitalized();
	}

}
