/*
 * Supplies the fixed navigation drawer entries, built from four parallel arrays of titles, icons,
 * fragment classes and tags in which one index describes one entry. getActions creates a new list
 * on each call.
 */
package de.pelrira.app.actionBar.navigationDrawer.contentHandling;

import de.pelrira.app.R;
import de.pelrira.app.actionBar.fragments.StartScreenFragment;
import de.pelrira.view.preferences.MyPrefsFragment;
import de.pelrira.view.tankstelle.fragments.FavoritenFragment;
import de.pelrira.view.tankstelle.fragments.KarteFragment;
import de.pelrira.view.tankstelle.fragments.UmkreisListeFragment;

import java.util.ArrayList;

public class NavigationDrawerActionFactory {
	
	public static final String UMKREIS_KARTE_TAG = "umrkeiskarte";

	/**
	 * All four arrays must keep the same length and order; index 1, for example, pairs
	 * umkreis_activity_name, ic_tab_karte, KarteFragment and UMKREIS_KARTE_TAG.
	 */
	private static final int[] names = { 
		R.string.info_activity_name,
		R.string.umkreis_activity_name,
		R.string.liste_activity_name,
		R.string.favoriten_activity_name,
		R.string.menu_settings
	};
	
	private static final int[] icons = { 
		R.drawable.ic_tab_start,
		R.drawable.ic_tab_karte,
		R.drawable.ic_tab_liste,
		R.drawable.ic_tab_favoriten,
		R.drawable.ic_tab_preferences
	};
	
	private static final Class[] classes = {
			StartScreenFragment.class,
			KarteFragment.class,
			UmkreisListeFragment.class,
			FavoritenFragment.class,
			MyPrefsFragment.class
	};
	
	private static final String[] fragmentTags = {
			"start"
			,
			UMKREIS_KARTE_TAG
			,
			"umnkreisliste"
			,
			"favoriten"
			,
			"prefs"
	};


	public static ArrayList<NavigationDrawerAction> getActions() {
		ArrayList<NavigationDrawerAction> list = new ArrayList<NavigationDrawerAction>();
		// The loop bound comes from names only, so an extra title without matching entries in the
		// other arrays throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < names.length; i++) {
			final NavigationDrawerAction action = new NavigationDrawerAction(icons[i], names[i], classes[i], fragmentTags[i]);
			list.add(action);
		}
		return list;
	}

}
