/*
 * Launches TankstelleTankEventActivity and checks that its content view is a visible FrameLayout
 * filling the window's height.
 */
package de.pelrira.app.activities.tankstelle.tankevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TankstelleTankEventActivityTest {

	@Test
	public void startsAndShowsItsLayout() {
		TankstelleTankEventActivity activity = Robolectric.buildActivity(TankstelleTankEventActivity.class).setup().get();
		// getContentView returns the root handed to setContentView, so the type and height checks
		// apply to the activity's own layout.
		View content = shadowOf(activity).getContentView();
		assertTrue(content instanceof FrameLayout);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().height);
		// isShown is true only when the view and all its parents are visible and attached.
		assertTrue(content.isShown());
	}
}
