/*
 * Builds an ACTION_SEND intent that carries fixed German text with a store link and hands it to a
 * ShareActionProvider, whose share menu then offers that text.
 */
package de.pelrira.app.actionBar.fragments.support;

import android.content.Intent;
import android.widget.ShareActionProvider;

public class ShareIntentHelper {

	private static void setProviderToTarget(final ShareActionProvider shareActionProvider, final String textToShare) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The "text/html" MIME type steers which apps the chooser lists, and the anchor markup
		// travels as part of the EXTRA_TEXT string.
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_TEXT, textToShare);
		shareActionProvider.setShareIntent(intent);
	}

	public static void setProviderToShareApp(ShareActionProvider shareActionProvider) {
		final String textToShare = "Pelrira - Die App f\u00fcr die besser tanken Community!\n\nHol sie Dir unter <a href=\"https://play.google.com/store/apps/details?id=de.pelrira.app\">https://play.google.com/store/apps/details?id=de.pelrira.app</a>";
		setProviderToTarget(shareActionProvider, textToShare);
	}

}
