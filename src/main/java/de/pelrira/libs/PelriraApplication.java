/*
 * Static helpers that read metadata about the app's own package from the PackageManager: the
 * version code, a user-agent description and the first install time. A failed package lookup falls
 * back to a default: 0 for the version and NOT_SET for the install time.
 */
package de.pelrira.libs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.WebView;

/**
 * Statische Klasse um Daten der Applikation zur Verfügung zu stellen.
 */
public class PelriraApplication {

	public static long NOT_SET = 0;

	private static int getVersion(final Context context) {
		int version = 0;
		try {
			final String package_name = context.getPackageName();
			version =  context.getPackageManager().getPackageInfo(package_name, 0).versionCode;
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
	/**
	 * Liefert einen Beschreibungstext zur App zurück, um sie als User-Agent mitzusenden.
	 */
	public static String getUserAgent(final Context context) {
		// With a null context the fallback strings stay in place, giving for example
		// "de.pelrira.app.static version:1.x.x android:... webview-ua:WebView-NULL". Otherwise a
		// temporary WebView is created only to read its default user-agent and is destroyed right
		// after.
		String ua = "WebView-NULL", package_name = "de.pelrira.app.static", version = "1.x.x";
		
		if ( context != null ) {
			final WebView wv = new WebView(context);
			ua = wv.getSettings().getUserAgentString();
			wv.destroy();
			package_name = context.getPackageName();
			version = String.valueOf(getVersion(context));
		}
			
		StringBuilder b = new StringBuilder();
		
		b.append(package_name).append(" ")
		.append("version:").append(version).append(" ")
		.append("android:").append(Build.VERSION.RELEASE).append(" ")
		.append("android-sdk:").append(Build.VERSION.SDK_INT)
		.append(" webview-ua:").append(ua);
		
		return b.toString();
	}
	
	/**
	 * Liefert den Zeitpunkt der ersten App-Installation zurück.
	 */
	public static long getFirstInstallTime(Context context) {
		long firstInstallTime;
		firstInstallTime = PelriraApplication.NOT_SET;
		try {
			firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return firstInstallTime;
	}
}
