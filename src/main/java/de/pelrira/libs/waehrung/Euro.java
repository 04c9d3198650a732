/*
 * Euro currency that passes the euro sign, the code EUR and the name Euro to Currency, which
 * stores the amount and builds the formatted strings.
 */
package de.pelrira.libs.waehrung;

/**Für den Alltag: Der EURO
 *
 */
public class Euro extends Currency {


	private static final String mySymbol = "\u20ac";
	private static final String mySymbolTextShort = "EUR";
	private static final String mySymbolTextLong = "Euro";

	public Euro(Double amount) {
		super(amount, mySymbol, mySymbolTextShort, mySymbolTextLong);
	}

	public String toString() {
		return "Euro [amount=" + amount + " symbol=" + getSymbol() + " symShort=" + mySymbolTextShort + " symLong=" + mySymbolTextLong + "]";
	}
}
