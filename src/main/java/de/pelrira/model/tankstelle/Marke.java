/*
 * Lists fuel station brands and maps each one to a display name and a list icon drawable through
 * two static switches. HEM and TAMOIL_HEM share the same name and icon.
 */
package de.pelrira.model.tankstelle;

import de.pelrira.R;

//
public enum Marke {

	ARAL, //
	SHELL, //
	ESSO, //
	TOTAL, //
	AVIA, //
	JET, //
	RAIFFEISEN, //
	ORLEN_STAR, //
	ENI_AGIP, //
	HEM, //
	TAMOIL_HEM, //
	
	OMV, //

	
	BFT, //
	
	DEFAULT;

	//
	private static final String TAG = Marke.class.getSimpleName();

	//
	public static String getLabel(final Marke marke) {

		String label;
		switch (marke) {
		case ARAL:
			label = "Aral";
			break;
		case SHELL:
			label = "Shell";
			break;
		case ESSO:
			label = "Esso";
			break;
		case TOTAL:
			label = "Total";
			break;
		case AVIA:
			label = "Avia";
			break;
		case JET:
			label = "Jet";
			break;
		case RAIFFEISEN:
			label = "Raiffeisen";
			break;
		case ORLEN_STAR:
			label = "Star";
			break;
		case HEM:
		case TAMOIL_HEM: //$FALL-THROUGH$
			label = "HEM";
			break;
		case BFT:
			label = "BFT";
			break;

		default:
			// ENI_AGIP, OMV and DEFAULT have no case, so callers get null as the label for them.
			label = null;
			break;
		}
		return label;
	}

	//
	public static int getListeIcon(final Marke marke) {

		int icon;
		switch (marke) {
		case ARAL:
			icon = R.drawable.ic_list_aral;
			break;
		case SHELL:
			icon = R.drawable.ic_list_shell;
			break;
		case ESSO:
			icon = R.drawable.ic_list_esso;
			break;
		case TOTAL:
			icon = R.drawable.ic_list_total;
			break;
		case AVIA:
			icon = R.drawable.ic_list_avia;
			break;
		case JET:
			icon = R.drawable.ic_list_jet;
			break;
		case RAIFFEISEN:
			icon = R.drawable.ic_list_raiffeisen;
			break;
		case ORLEN_STAR:
			icon = R.drawable.ic_list_star;
			break;
		case HEM:
		case TAMOIL_HEM://$FALL-THROUGH$
			icon = R.drawable.ic_list_hem;
			break;
		case BFT:
			icon = R.drawable.ic_list_bft;
			break;
		default:
			// The same three constants get the none_to_show drawable instead of a brand icon.
			icon = R.drawable.none_to_show;
			break;

		}
		return icon;
	}
}
