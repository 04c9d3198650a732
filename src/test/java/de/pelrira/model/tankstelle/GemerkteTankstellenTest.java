/*
 * Covers the two stored station lists, Favoriten and ZuletztAngeschaut. Entries are added with an
 * id and a label, written with save, read back by load into a fresh instance and listed as
 * comma-separated ids in insertion order. Favoriten ignores a repeated id, keeps labels with '#'
 * and commas intact and writes only after a change. ZuletztAngeschaut holds ten ids and drops the
 * oldest.
 */
package de.pelrira.model.tankstelle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GemerkteTankstellenTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void favouriteOnceSavedOnlyWhenChangedAndReadBackWithHashInName() {
		Favoriten favoriten = new Favoriten(context);
		favoriten.add(7, "Aral #1, Ringallee 12");
		favoriten.add(3, "Shell");
		// The second add for id 7 is ignored, so its label stays the first one and the order stays
		// 7,3.
		favoriten.add(7, "Aral doppelt");
		favoriten.save();

		Favoriten geladen = new Favoriten(context);
		geladen.load();
		assertEquals("7,3", geladen.getIdsAsString());
		assertEquals("Aral #1, Ringallee 12", geladen.getBezeichnungList()[0].toString());

		// unchanged since load: save does not write
		File datei = new File(context.getFilesDir(), "favoriten");
		assertTrue(datei.delete());
		geladen.save();
		assertFalse(datei.exists());

		geladen.remove(7);
		geladen.save();
		geladen.load();
		assertEquals("3", geladen.getIdsAsString());
	}

	@Test
	public void recentlyViewedKeepsTheLastTenWithoutRepeats() {
		ZuletztAngeschaut zuletzt = new ZuletztAngeschaut(context);
		for (int id = 1; id <= 10; id++) {
			zuletzt.add(id, "T" + id);
		}
		// Re-adding 5 neither duplicates it nor moves it to the end.
		zuletzt.add(5, "T5");
		assertEquals("1,2,3,4,5,6,7,8,9,10", zuletzt.getIdsAsString());
		zuletzt.save();

		// also after loading the full file, the oldest goes first
		zuletzt = new ZuletztAngeschaut(context);
		zuletzt.load();
		// The loaded list is already full, so adding 11 pushes out id 1.
		zuletzt.add(11, "T11");
		assertEquals("2,3,4,5,6,7,8,9,10,11", zuletzt.getIdsAsString());
	}
}
