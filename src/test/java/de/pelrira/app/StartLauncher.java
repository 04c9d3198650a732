/*
 * Walks the app the way a user would and prints what each step shows: start the test server,
 * launch StartScreen, wait for a session, open the drawer, then pick the list entry. After each
 * step a PNG of the whole window goes under target/screenshots.
 */
package de.pelrira.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.pelrira.TestSupport;
import de.pelrira.app.actionBar.StartScreen;
import de.pelrira.libs.preferences.PelriraPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): starts the stand-in server, puts the
 * device in Köln, launches StartScreen, prints what it shows and writes screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

	@Test
	public void launch() throws Exception {
		System.out.println("Stand-in server: " + TestSupport.server().baseUrl());
		// setup() runs the activity through create, start and resume, so the drawer and fragments
		// already exist.
		StartScreen activity = Robolectric.buildActivity(StartScreen.class).setup().get();
		// The location is set after launch, so whatever asks for it gets the Köln fix while the
		// loaders run.
		TestSupport.setLocation(activity, 50.94, 6.96);
		// A stored session id shows that StartScreen's session request has come back from the
		// server.
		TestSupport.waitFor(() -> PelriraPreference.getSessionId(activity) != null);
		System.out.println("Client id: " + PelriraPreference.getClientId(activity) + ", session stored");

		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Opened without animation, and the idle call then runs the pending main-thread work
		// before the title and entries are read.
		drawerLayout.openDrawer(Gravity.START, false);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Title: " + activity.getActionBar().getTitle());
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			System.out.println("Drawer entry " + i + ": " + ((TextView) drawer.getAdapter().getView(i, null, drawer)).getText());
		}
		screenshot(activity, "start");

		// Position 2 is the list entry, going by the drawer order that StartScreenTest checks.
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		// The row count rises above zero only after the list's loader has fetched stations from
		// the server, so the wait runs the looper until then.
		TestSupport.waitFor(() -> ((ListView) activity.findViewById(android.R.id.list)).getCount() > 0);
		System.out.println("Title: " + activity.getActionBar().getTitle());
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("Row " + i + ": " + String.join(" | ", texts(row, new ArrayList<String>())));
		}
		screenshot(activity, "liste");
	}

	/**
	 * Walks the view tree depth first and collects the text of each non-empty TextView. Line
	 * breaks become spaces, so one row prints as one line.
	 */
	private static List<String> texts(View view, List<String> found) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			found.add(((TextView) view).getText().toString().replace('\n', ' '));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private static void screenshot(StartScreen activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the screenshot must come after
		// layout.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawn frame by frame, so that the drawer's animation moves on as on a screen.
		for (int frame = 0; frame < 20; frame++) {
			// Each frame moves the main looper's clock 50 ms, so 20 frames cover one second of
			// animation.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			bitmap.eraseColor(0);
			decor.draw(new Canvas(bitmap));
		}
		// mkdirs creates target/screenshots when it is missing, because FileOutputStream fails if
		// the folder does not exist.
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getPath());
	}
}
