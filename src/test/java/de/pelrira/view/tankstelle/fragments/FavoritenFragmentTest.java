/*
 * Robolectric tests for the favourites screen, which is drawer entry 3 of StartScreen, opened
 * through UmkreisListeFragmentTest.openDrawerEntry at a fixed location. Favourites and recently
 * viewed stations are saved through Favoriten and ZuletztAngeschaut before the screen opens. The
 * tests then wait for the list to fill and check row order, star icons, toggling by tap, opening
 * details by long tap and the reload after returning to the screen. Further tests cover a rotation
 * during a slow load, leaving the screen at once, and the white text shown when nothing is saved.
 */
package de.pelrira.view.tankstelle.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.pelrira.TestSupport;
import de.pelrira.app.actionBar.StartScreen;
import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.ZuletztAngeschaut;
import de.pelrira.view.tankstelle.R;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritenFragmentTest {

	/**
	 * Returns the drawable resource id the row's star ImageView was created from, so its on/off
	 * state can be compared with R.drawable ids.
	 */
	private static int star(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.imgViewFavorit)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void favouritesAndRecentlyViewedLoadTapTogglesLongTapOpensDetails() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Favoriten favoriten = new Favoriten(app);
		favoriten.add(201, "Berlin");
		favoriten.add(104, "Jet Kalk");
		favoriten.save();
		ZuletztAngeschaut zuletzt = new ZuletztAngeschaut(app);
		zuletzt.add(102, "Shell Deutz");
		zuletzt.save();

		// The null session id keeps the session StartScreen fetched itself.
		StartScreen activity = UmkreisListeFragmentTest.openDrawerEntry(3, 50.94, 6.96, null);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Three rows are expected: the two favourites and the one recently viewed station, merged
		// into one list.
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// nearest first, a star per row: on for favourites, off for the recently viewed one
		int[] ids = { 102, 104, 201 };
		int[] stars = { R.drawable.ic_favorit_off, R.drawable.ic_favorit_on, R.drawable.ic_favorit_on };
		for (int i = 0; i < 3; i++) {
			// A null convertView makes the adapter build a fresh row, so the star shows the
			// adapter's current state rather than a recycled view's.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(ids[i], ((Tankstelle) list.getAdapter().getItem(i)).getId());
			assertEquals(stars[i], star(row));
			assertEquals(((Tankstelle) list.getAdapter().getItem(i)).getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
		}

		// a tap toggles the favourite and saves it at once
		View row = list.getAdapter().getView(0, null, list);
		// Tapping row 0 (102, only recently viewed) turns the star on in that same row view,
		// without rebuilding it.
		list.performItemClick(row, 0, 102);
		assertEquals(R.drawable.ic_favorit_on, star(row));
		// Tapping row 1 (104, a favourite) turns it off; a fresh Favoriten read after load shows
		// that both toggles were already written.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 104);
		Favoriten saved = new Favoriten(app);
		saved.load();
		assertTrue(saved.contains(102));
		assertFalse(saved.contains(104));
		assertTrue(saved.contains(201));

		// a long tap opens the details
		list.getOnItemLongClickListener().onItemLongClick(list, row, 2, 201);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(TankstelleDetailActionBarActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(201, ((Tankstelle) details.getParcelableExtra("SELECTED_T")).getId());

		// back from the details the list reloads: the station no longer remembered is gone
		UmkreisListeFragmentTest.controller.pause().stop().restart().resume();
		// Both the toast and the adapter must count 2: 102 and 201 stay, while 104 lost its
		// favourite to the earlier tap.
		TestSupport.waitFor(() -> "2 Tankstellen erfolgreich geladen.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void rotatingDuringASlowLoadLoadsTheFavouritesAgain() throws Exception {
		Favoriten favoriten = new Favoriten(RuntimeEnvironment.getApplication());
		favoriten.add(104, "Jet Kalk");
		favoriten.save();
		StartScreen activity = UmkreisListeFragmentTest.openDrawerEntry(3, 50.94, 6.96, null);
		FavoritenFragment fragment = (FavoritenFragment) activity.getFragmentManager().findFragmentById(de.pelrira.app.R.id.content_frame);
		TestSupport.useSlowServer();
		// Rotation only happens once the fragment's isLoading flag shows that a request to the
		// slow server is out.
		TestSupport.waitFor(() -> fragment.isLoading);
		TestSupport.server();
		// The list is taken from the recreated activity, and the single favourite 104 must arrive
		// in it.
		ListView list = (ListView) UmkreisListeFragmentTest.controller.recreate().get().findViewById(android.R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void leavingFavouritesRightAwayDoesNotCrash() throws Exception {
		StartScreen activity = UmkreisListeFragmentTest.openDrawerEntry(0, 50.94, 6.96, null);
		// Entry 3 followed at once by entry 0; the empty list means no thread threw while the
		// abandoned favourites load ran out.
		assertEquals("[]", UmkreisListeFragmentTest.tapDrawerEntriesAtOnce(activity, 3, 0).toString());
	}

	@Test
	public void noFavouritesShowsNoFavsText() throws Exception {
		StartScreen activity = UmkreisListeFragmentTest.openDrawerEntry(3, 50.94, 6.96, null);
		TextView text = (TextView) activity.findViewById(R.id.tvNoFavs);
		String noFavs = activity.getString(R.string.favoriten_liste_no_favs);
		// With nothing saved, the screen ends on the no-favourites string, drawn in opaque white.
		TestSupport.waitFor(() -> noFavs.equals(text.getText().toString()));
		assertEquals(0xffffffff, text.getCurrentTextColor());
	}
}
