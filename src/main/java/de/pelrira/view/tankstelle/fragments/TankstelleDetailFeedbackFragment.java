/*
 * Shows the feedback page for the selected filling station in a WebView. onCreate reads the
 * station from the intent extras and creates the session and location helpers, while onCreateView
 * only inflates the layout. On each resume the session is validated. A valid callback then looks
 * up and configures the WebView and loads a URL built from the session id, station id, optional
 * coordinates and fuel type preference. Once the WebView has been found, its state is written into
 * the instance-state bundle.
 */
package de.pelrira.view.tankstelle.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.pelrira.libs.MyLocation;
import de.pelrira.libs.PelriraApplication;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.view.tankstelle.R;

public class TankstelleDetailFeedbackFragment extends Fragment implements Session.CallBackSessionCheck {
	
	//options
	static final String ADS_FROM = "TANKSTELLE_FEEDBACK";
	

	private static String TAG = TankstelleDetailFeedbackFragment.class.getSimpleName();
	
	private Tankstelle tankstelle;
	private WebView mWebview;
	private Session session;
	private MyLocation myLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getActivity().getIntent().getExtras();
		session = new Session(getActivity(), this);
		myLocation = new MyLocation(getActivity());
		tankstelle = (Tankstelle) extras.get("SELECTED_T");
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
    	View view = inflater.inflate(R.layout.tankstelle_detail_feedback, container, false);
    	return view;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// mWebview is assigned only after the first valid session callback, so it is still null if
    	// state is saved before that.
    	if(mWebview != null){
    		mWebview.saveState(outState);
    	}
    }
    
    @Override
	public void onResume() {
		super.onResume();
		session.validate();
	}
    
	private void onResumeSessionValid() {
		String tankstelleid = String.valueOf(tankstelle.getId());

		// The WebView is looked up in the activity's view hierarchy rather than the inflated view,
		// and its settings are reapplied on every valid callback.
		mWebview = (WebView)  getActivity().findViewById(R.id.webViewDetailsContent); 
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setBackgroundColor(Color.TRANSPARENT);
		mWebview.getSettings().setUserAgentString(PelriraApplication.getUserAgent(getActivity()));

		Location location = myLocation.getLocationOrNull();
		// Without a location fix, lat and lng stay null and are handed to the URL builder as null.
		String lat = null;
		String lng = null;
		if (location != null) {
			lat = String.valueOf(location.getLatitude());
			lng = String.valueOf(location.getLongitude());
		}

		String sorte =  PelriraPreference.getSpritart(getActivity());
		

		String url = Server.getWebViewTankstelleFeedback(session.getId(), tankstelleid, lat, lng, sorte);
		// the url carries the session id, so it is not logged
		Log.i(TAG, "frage WEB an");
		
		// A fresh layout and redraw are requested before loading, and bringToFront afterwards
		// raises the WebView above its siblings.
		mWebview.forceLayout();
		mWebview.invalidate();
		mWebview.loadUrl(url);
		// Logged right after loadUrl, these reflect the current layout and read 0 if the view has
		// not been laid out yet.
		Log.w(TAG, "Höhe Webview : " + mWebview.getHeight());
		Log.w(TAG, "Breite Webview : " + mWebview.getWidth());
		mWebview.bringToFront() ;
	}
    
	@Override
	public void onSessionCallBack() {
		// As in the general tab, only a valid session triggers loading; otherwise the WebView is
		// left untouched.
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
