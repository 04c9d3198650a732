package de.pelrira.libs.waehrung;

import de.pelrira.libs.numeric.MyMath;

import java.math.BigDecimal;

/**Eine Childs dieser Klasse definieren nur noch den Charactor oder Namen der Währung ($, €, Euro, …)
 * Lediglich 2 Kommastellen
 */
public abstract class Currency {

	protected BigDecimal amount;

	protected String symbol; // Das Zeichen € oder $
	protected String symbolTextShort; // Currency-Code wie z.B. EUR
	protected String symbolTextLong; // Z.B. Euro

	public static final String TAG = Currency.class.getSimpleName();

	/**
	 * Rundet einen Double-Wert auf 2 Kommastellen.
	 * 
	 * @param doublesToProcess
	 * @return
	 */
	public static double getRounded(double doublesToProcess) {
		int num_dec = 2;
		return MyMath.roundTo(doublesToProcess, num_dec);
	}


	protected Currency(Double amount, String symbol, String symbolTextShort, String symbolTextLong) {
		if (amount == null) {
			this.amount = null;
		}
		else {
			// valueOf goes through Double.toString, so 0.1 is stored as exactly 0.1 and not as its
			// binary expansion.
			this.amount = BigDecimal.valueOf(amount);
		}
		this.symbol = symbol;
		this.symbolTextShort = symbolTextShort;
		this.symbolTextLong = symbolTextLong;
	}

	public Double getAmount() {
		return this.amount == null ? null : this.amount.doubleValue();
	}

	protected BigDecimal getRawAmount() {
		return amount;
	}

	/** diese Methode berechnet den Differenzwert
	 * @param substract die abzuziehende Währung
	 * @return null oder die Differenz als Double
	 */
	public Double getDifferenz(Currency substract) {
		// substract and its amount must not be null. The symbols are not checked, so any two
		// currencies are subtracted as plain numbers, for example 1.50 minus 0.25 gives 1.25.
		return amount == null ? null : (Double) amount.subtract(substract.getRawAmount()).doubleValue();
	}

	/** gibt den Betrag als String mit nachfolgendem Leerzeichen zurück
	 * @return String Wert
	 */
	private String getAmountWithTrailingSpace() {
		// Needs a non-null amount, because unboxing a null amount throws. It prints no fixed
		// decimals, so 1.5 becomes "1.5 " and not "1.50 ".
		return (Double.toString(getAmount()) + " ");
	}
	
	/** Betrag mit Symbol als String
	 * @return amountSymbol String
	 */
	public String getAmountWithSymbol() {
		return getAmountWithTrailingSpace() + symbol;
	}

	/**
	 * Leerzeichen zwischen Symbol und Zahl
	 * @return
	 */
	public String getAmountWithSymbolTextShort() {
		return getAmountWithTrailingSpace() + symbolTextShort;
	}

	/** Betrag mit dem ausgeschriebenen Namen der Währung als String
	 * @return String Wert
	 */
	public String getAmountWithSymbolTextLong() {
		return getAmountWithTrailingSpace() + symbolTextLong;
	}

	/**
	 * @return Das Symbol der Währung
	 */
	public String getSymbol() {
		return symbol;
	}

	/**
	 * Vergleichsmethode für Unit Testing
	 * Verglichen werden Betrag und Symbol
	 * 
	 * @param obj
	 * @return
	 */
	@Override
	public boolean equals(Object obj) {
		boolean allesKorrekt = false;
		Currency compareClass = null;
		// compare to anything, also not Currency-Object
		try {
			// Any object that is not a Currency fails the cast and gives false.
			compareClass = (Currency) obj;
		}
		catch (Exception e) {
			return allesKorrekt;
		}

		Double ownAmount = getAmount();
		Double otherAmount = compareClass.getAmount();
		// Compared as Double, so 1.0 and 1.00 count as equal, unlike with BigDecimal.equals.
		if (ownAmount == null ? otherAmount != null : !ownAmount.equals(otherAmount)) {
			return allesKorrekt;
		}
		// Reference comparison. It holds for subclasses that pass the same static constant, such
		// as Euro.
		if (getSymbol() != compareClass.getSymbol()) {
			return allesKorrekt;
		}
		allesKorrekt = true;
		return allesKorrekt;
	}

}
