/*
 * Shows the general details of the selected filling station in a WebView. onCreate takes the
 * station from the hosting activity's intent extras, records it in the recently viewed list, and
 * creates the session and location helpers. onCreateView inflates the layout and configures the
 * WebView once per view creation. Each onResume asks the session to validate. The session reports
 * back through onSessionCallBack, and only a valid session leads to a details URL being built from
 * the session id, station id, fuel type preference and distance text, then loaded.
 */
package de.pelrira.view.tankstelle.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import de.pelrira.libs.MyLocation;
import de.pelrira.libs.PelriraApplication;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.ZuletztAngeschaut;
import de.pelrira.view.tankstelle.R;

public class TankstelleDetailAllgemeinFragment extends Fragment implements Session.CallBackSessionCheck {
	
	//options
	static final String ADS_FROM = "TANKSTELLE_ALLGEMEIN";
	protected static final String PROX_ALERT_INTENT = "PROXIMITY_ALERT_INTENT_FOR_";

	private static String TAG = TankstelleDetailAllgemeinFragment.class.getSimpleName();
	
	private Session session;
	private MyLocation myLocation;
	private WebView mWebview;
	Tankstelle tankstelle;
	private Bundle extras;
	private Button neuerTankbuchEintrag;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// The station travels under the key "SELECTED_T" in the activity's intent, so every
			// fragment of that activity reads the same station; extras.get returns Object, hence
			// the cast.
			extras = getActivity().getIntent().getExtras();
			if (extras != null) {
				tankstelle = (Tankstelle) extras.get("SELECTED_T");
			}
			if (tankstelle != null){
				// merken, das zuletzt angeschaut
				ZuletztAngeschaut angeschaut = new ZuletztAngeschaut(getActivity());
				// load runs before add so the new entry joins the previously stored list, and save
				// writes the result back.
				angeschaut.load() ;
				angeschaut.add(tankstelle.getId(), tankstelle.getNameMitMarke()) ;
				angeschaut.save() ;
			} else {
				Log.e(TAG, "tankstelle konnte nicht ausgepackt werden.");
			}
			
			// The session receives this fragment as its callback, so a later validate() reports
			// back through onSessionCallBack.
			session = new Session(getActivity(), this);
			myLocation = new MyLocation(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.i(TAG, "onCreateView called");
        View view = inflater.inflate(R.layout.tankstelle_detail_allgemein, container, false);
        mWebview = (WebView) view.findViewById(R.id.webViewDetailsContent);
		// JavaScript and the app's user agent are set here, before any URL is loaded in
		// onResumeSessionValid.
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebview.getSettings().setUserAgentString(PelriraApplication.getUserAgent(getActivity()));
		return view;
    }
    
    @Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "validating session...");
		// Loading is deferred: validate() leads to onSessionCallBack, which loads the page only
		// for a valid session.
		session.validate();
	}
    
	private void onResumeSessionValid() {
		Log.i(TAG, "session ok - starte Webviews");
		mWebview.setBackgroundColor(Color.TRANSPARENT);
		
		int tankstelleid = tankstelle.getId();
		String spritart = PelriraPreference.getSpritart(getActivity());
		// Only spaces are encoded so the distance can sit in the URL, e.g. "2.5 km" becomes
		// "2.5%20km".
		String entfernung = tankstelle.getEntfernungMitEinheit().replace(" ", "%20") ;
		String url = Server.getWebviewTankstelleDetails(session.getId(), String.valueOf(tankstelleid), spritart, entfernung);

		// the url carries the session id, so it is not logged
		Log.i(TAG , "frage WEB an");
		mWebview.loadUrl(url);
	}
    
	@Override
	public void onSessionCallBack() {
		// With an invalid session nothing is loaded and the WebView keeps whatever it showed
		// before.
		if(session.isSessionValid()) {
			onResumeSessionValid();
		}
	}

    	public MyLocation getMyLocation() {
    		return myLocation;
    	}

	public Session getSession() {
		return session;
	}
}
