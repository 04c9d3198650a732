/*
 * Represents the price of one fuel kind at a point in time as a Euro amount, and computes the
 * difference between two prices of the same kind. The stored Context resolves the kind label and
 * the error text.
 */
package de.pelrira.model.tankstelle;

import android.content.Context;

import de.pelrira.R;
import de.pelrira.libs.waehrung.Euro;

import java.util.Date;

public class SpritPreis {

	private Context context;

	private ESpritArt eSpritArt;
	private Date zeitpunkt;
	private Euro betrag;

	public SpritPreis(final Context context, final ESpritArt eSpritArt, final Date zeitpunkt, final Euro betrag) {
		this.context = context;

		this.eSpritArt = eSpritArt;
		this.zeitpunkt = zeitpunkt;
		this.betrag = betrag;
	}

	public SpritPreis(final Context context, final String sorte, final Date zeitpunkt, final Euro betrag) {
		this.context = context;

		// valueOf needs the exact constant name, such as "E10", and throws
		// IllegalArgumentException otherwise.
		this.eSpritArt = ESpritArt.valueOf(sorte);
		this.zeitpunkt = zeitpunkt;
		this.betrag = betrag;
	}

	public ESpritArt getSorte() {
		return this.eSpritArt;
	}

	private Context getContext() {
		return this.context;
	}

	private String getLabel(final int stringId) {
		return getContext().getString(stringId);
	}

	public String getSorteLabel() {
		return this.eSpritArt.getLabel(getContext());
	}

	public void setSorte(final ESpritArt sorte) {
		this.eSpritArt = sorte;
	}

	public Date getZeitpunkt() {
		return this.zeitpunkt;
	}

	public void setZeitpunkt(final Date zeitpunkt) {
		this.zeitpunkt = zeitpunkt;
	}

	public Euro getBetrag() {
		return this.betrag;
	}

	public void setBetrag(final Euro betrag) {
		this.betrag = betrag;
	}

	public double getPreisdifferenz(final SpritPreis preis) throws Exception {
		if (!this.eSpritArt.equals(preis.eSpritArt)) {
			// Prices of different kinds are not compared: the resource text has %1$s and %2$s
			// replaced by both enum names, e.g. E5 and DIESEL, and is thrown as the message.
			final String fehler = getLabel(R.string.UNBEKANNT).replace("%1$s", this.eSpritArt.toString()).replace("%2$s", preis.eSpritArt.toString());
			throw new Exception(fehler);
		}
		return this.betrag.getDifferenz(preis.betrag);
	}

	public String getPreisdifferenzMitWaehrung(final SpritPreis preis) throws Exception {
		// The difference is followed by a space and this amount's currency symbol; the exception
		// for differing kinds passes through to the caller.
		return new StringBuilder(Double.toString(getPreisdifferenz(preis))).append(" ").append(this.betrag.getSymbol()).toString();
	}

}
