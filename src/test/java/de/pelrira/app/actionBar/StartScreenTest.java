package de.pelrira.app.actionBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import de.pelrira.TestSupport;
import de.pelrira.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
	}

	@Test
	public void drawerShowsFiveEntriesAndEachOpensItsScreen() throws Exception {
		ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup();
		StartScreen activity = controller.get();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

		String[] titles = { "Start", "Karte", "Liste", "Favoriten", "Einstellungen" };
		String[] tags = { "start", "umrkeiskarte", "umnkreisliste", "favoriten", "prefs" };
		assertEquals(titles.length, drawer.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			TextView row = (TextView) drawer.getAdapter().getView(i, null, drawer);
			assertEquals(activity.getString(activity.getResources().getIdentifier(
					new String[] { "info_activity_name", "umkreis_activity_name", "liste_activity_name",
							"favoriten_activity_name", "menu_settings" }[i], "string", activity.getPackageName())),
					row.getText().toString());
			assertNotNull(row.getCompoundDrawables()[0]);
		}
		assertNotNull(activity.getFragmentManager().findFragmentByTag("start"));

		for (int i = 0; i < tags.length; i++) {
			drawer.performItemClick(drawer.getChildAt(i), i, i);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_frame);
			assertEquals(tags[i], shown.getTag());
		}
		assertEquals(activity.getString(R.string.menu_settings), activity.getActionBar().getTitle());
	}
}
