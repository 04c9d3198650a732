/*
 * Loads an ad page into a WebView and lets the page's script ask the app to open a Tankstelle by
 * its id. loadWebView builds the server URL from the session id, the optional position, the source
 * string and an optional Tankstelle id. The script calls AndroidBridge.openTankstelle. If that id
 * matches the Tankstelle already loaded, the target activity starts at once. Otherwise
 * UmkreisLoader downloads a list for the id in the background, keeps its first element in
 * tankstelleToOpen, and then starts the activity. The isLoading and isUnused flags let only one
 * download run at a time.
 */
package de.pelrira.view.basic.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import de.pelrira.libs.PelriraApplication;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.view.basic.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("SetJavaScriptEnabled")
public class Ads {
    private static final String TAG = Ads.class.getSimpleName();
    private final String from;
    private Activity activity;
    private View view;
    private Session session;
    private LatLng myPosition;
    private WebView wvAds;
    private Tankstelle tankstelle;
    /**
     * Written by the loader's background thread and read by the bridge and by startActivity, hence
     * volatile.
     */
    private volatile Tankstelle tankstelleToOpen;
    private UmkreisLoader umkreisLoader;
    private Class<?> activityClassToLaunch;

    /**
     * Without a Tankstelle, the URL gets an empty Tankstelle id.
     */
    public Ads(Activity activity, Session session, LatLng myPosition, String from, Class<?> activityClassToLaunch) {
	this(activity, session, myPosition, from, null, activityClassToLaunch);
    }

    public Ads(Activity activity, Session session, LatLng myPosition, String from, Tankstelle tankstelle, Class<?> activityClassToLaunch) {
	super();
	this.activity = activity;
	this.view = null;
	this.from = from;
	this.session = session;
	this.myPosition = myPosition;
	this.tankstelle = tankstelle;
	this.activityClassToLaunch = activityClassToLaunch;
	umkreisLoader = new UmkreisLoader();
    }

    public void setMyPosition(LatLng latLng) {
	myPosition = latLng;
    }

    public void handleWebView() {
	handleWebView(R.id.webViewAds);
    }

    public void handleWebView(int webViewId) {
	loadWebView(webViewId);
    }

    public void setActivity(Activity activity) {
	this.activity = activity;
    }

    /**
     * Does nothing without an activity; lat and lng stay null when no position has been set yet.
     */
    private void loadWebView(int webViewId) {
	if (activity != null) {
	    String lat = null;
	    String lng = null;
	    if (myPosition != null) {
		lat = String.valueOf(myPosition.latitude);
		lng = String.valueOf(myPosition.longitude);
	    }

	    if (activity != null) {
		wvAds = (WebView) activity.findViewById(webViewId);
	    } else if (view != null) {
		wvAds = (WebView) view.findViewById(webViewId);
	    }
	    if (wvAds == null) {
		Log.e(TAG, "Ads-View ist NULL");
	    } else {
		WebSettings webSettings = wvAds.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The page script reaches the bridge under the global name "android", e.g.
		// android.openTankstelle("42").
		wvAds.addJavascriptInterface(new AndroidBridge(), "android");

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUserAgentString(PelriraApplication.getUserAgent(activity));
		wvAds.setBackgroundColor(Color.TRANSPARENT);
		String tankstelleId = "";
		if (tankstelle != null) {
		    tankstelleId = String.valueOf(tankstelle.getId());
		}
		// A changed position only takes effect when handleWebView is called again, because the URL
		// is built here.
		String url = Server.getWebviewAds(this.session.getId(), lat, lng, from, tankstelleId);
		Log.i(TAG, "frage WEB an : url = " + url);

		wvAds.invalidate();
		wvAds.loadUrl(url);
		wvAds.forceLayout();
	    }
	}
    }

    /**
     * The key "SELECTED_T" has the same value as IntentConfig.EXTRA_NAME_SELECTED_TANKSTELLE,
     * which the receiving activity can use to read the Tankstelle.
     */
    private void startActivity() {
	Intent intent = new Intent(activity, activityClassToLaunch);
	intent.putExtra("SELECTED_T", tankstelleToOpen);
	activity.startActivity(intent);
    }

    /**
     * Methods marked with JavascriptInterface are called by the WebView on its own background
     * thread, not on the UI thread.
     */
    public class AndroidBridge {
	@JavascriptInterface
	public void openTankstelle(String tankstelleIdStr) {
	    Log.i(TAG, "js-callback : id = " + tankstelleIdStr);
	    Toast.makeText(activity, tankstelleIdStr, Toast.LENGTH_SHORT).show();
	    // Bereits geladene Tankstelle direkt oeffnen, sonst erst vom Server laden
	    if (tankstelleToOpen != null && String.valueOf(tankstelleToOpen.getId()).equals(tankstelleIdStr)) {
		startActivity();
	    } else {
		// A click that arrives while a download is running is ignored.
		if (!umkreisLoader.isLoading) {
		    // An AsyncTask can be executed only once, so a loader that has already run is replaced
		    // with a new one.
		    if (!umkreisLoader.isUnused) {
			umkreisLoader = new UmkreisLoader();
		    }

		    URL url;
		    try {
			url = new URL(
				Server.getUrlFavoritenListe(session.getId(), tankstelleIdStr,
					PelriraPreference.getSpritart(activity)));
			// The flags are set before execute so that a second click cannot start a parallel
			// download.
			umkreisLoader.isLoading = true;
			umkreisLoader.isUnused = false;
			umkreisLoader.execute(url);
		    } catch (MalformedURLException e) {
			e.printStackTrace();
		    }

		}
	    }
	}
    }

    /**
     * Reads a JSON array of Tankstelle objects straight from the URL with Jackson, keeps the first
     * one and returns the count; any parse or I/O error yields 0.
     */
    private class UmkreisLoader extends AsyncTask<URL, Integer, Integer> {
	public volatile boolean isLoading = false;
	public volatile boolean isUnused = true;

	@Override
	protected Integer doInBackground(URL... params) {
	    Tankstelle[] tankstelleListe;
	    Integer tankstellenAnzahl = 0;
	    try {
		ObjectMapper objectMapper = new ObjectMapper();
		tankstelleListe = objectMapper.readValue(params[0], Tankstelle[].class);
		tankstellenAnzahl = tankstelleListe.length;
		if (tankstellenAnzahl > 0) {
		    tankstelleToOpen = tankstelleListe[0];
		}
	    } catch (JsonParseException e) {
		e.printStackTrace();
	    } catch (JsonMappingException e) {
		e.printStackTrace();
	    } catch (MalformedURLException e) {
		e.printStackTrace();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    return tankstellenAnzahl;
	}

	@Override
	protected void onPostExecute(Integer tankstelleAnzahl) {
	    // Runs on the UI thread after doInBackground; the activity starts only when at least one
	    // Tankstelle arrived.
	    isLoading = false;
	    if (tankstelleAnzahl > 0) {
		startActivity();
	    }
	}
    }
}
