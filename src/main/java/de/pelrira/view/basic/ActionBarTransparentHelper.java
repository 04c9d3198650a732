/*
 * Makes an activity's action bar float over its content and gives both the main and the stacked
 * bar one shared colour drawable built from the fixed colour string.
 */
package de.pelrira.view.basic;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class ActionBarTransparentHelper {

	private static final String TRANSPARENT_COLOR = "#9943586C";

	public static void setTransparent(Activity activity) {
		// Android accepts window features only before content is added, so this must run before
		// setContentView.
		activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(TRANSPARENT_COLOR));
		ActionBar actionBar = activity.getActionBar();
		actionBar.setBackgroundDrawable(colorDrawable);
		actionBar.setStackedBackgroundDrawable(colorDrawable);
	}
}
