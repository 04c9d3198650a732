/*
 * Renders price signs with TankpreisMerger and reads back which drawables were drawn, in order,
 * from the description Robolectric records for the bitmap. A price is drawn digit by digit on the
 * base sign, with its third decimal in a separate glyph. A missing price or a dark sign gets
 * dashes instead, and the flags add overlays.
 */
package de.pelrira.model.tankstelle.graphics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import de.pelrira.libs.waehrung.Euro;
import de.pelrira.model.tankstelle.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TankpreisMergerTest {

	/** The drawables merged into the sign, in drawing order (legacy graphics record them). */
	private static String glyphs(Double preis, boolean sonderangebot, boolean dunkel) {
		TankpreisMerger merger = new TankpreisMerger(RuntimeEnvironment.getApplication().getResources(),
				R.drawable.schild_karte_g, 4, 14, 1, 1);
		Bitmap schild = merger.getPreisSchild(new Euro(preis), sonderangebot, dunkel);
		// Each drawn resource appears as drawable/<name> in the description; the group captures
		// the name.
		Matcher drawable = Pattern.compile("drawable/(\\w+)").matcher(shadowOf(schild).getDescription());
		StringBuilder names = new StringBuilder();
		while (drawable.find()) {
			names.append(drawable.group(1)).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void digitsWithSmallThirdDecimalDashesWithoutPriceAndDarkWhenClosed() {
		assertEquals("schild_karte_g digi_1 digi_komma digi_6 digi_5 digi_9s sonderangebot", glyphs(1.659, true, false));
		// Without a price every digit position becomes a minus glyph, the last one in its small
		// variant.
		assertEquals("schild_karte_g digi_minus digi_komma digi_minus digi_minus digi_minus_s", glyphs(null, false, false));
		// Dark wins over the price: 1.659 is not drawn, and schild_closed is laid on top.
		assertEquals("schild_karte_g digi_minus digi_komma digi_minus digi_minus digi_minus_s schild_closed",
				glyphs(1.659, false, true));
	}
}
