/*
 * Shows a start page in a WebView once the session is valid and a location is known, and opens a
 * station's detail screen when the page's script asks for it. onResume creates and validates a
 * Session; onSessionCallBack then loads the page at once with the known location, or asks
 * MyLocation for a single update whose callbacks load it. loadWebView builds the URL from session
 * id, coordinates, fuel preference and favourite ids, records its host, and swaps the loading
 * views for the WebView. Links to that host over http or https stay in the WebView, other links go
 * to an ACTION_VIEW intent, and the JavaScript bridge fetches one station and starts the detail
 * activity.
 */
package de.pelrira.app.actionBar.fragments;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.pelrira.app.R;
import de.pelrira.app.licenses.LicenseActivity;
import de.pelrira.libs.MyLocation;
import de.pelrira.libs.PelriraApplication;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.model.tankstelle.serverConnection.TankstelleLoader;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;

import java.net.URL;

public class StartScreenFragment extends Fragment implements Session.CallBackSessionCheck,
		MyLocation.LocationUpdateCallBack
{

	private static final String TAG = StartScreenFragment.class.getSimpleName();

	/**
	 * Replaced on every onResume; onSessionCallBack, loadWebView and the bridge all read whichever
	 * instance is current.
	 */
	private Session session;
	private MyLocation myLocation;
	private WebView hello;
	private TextView loading;
	private Tankstelle tankstelle;
	private RelativeLayout loadingFrame;
	/**
	 * Null until the first loadWebView, so until then isHelloHost is false and every link leaves
	 * the WebView.
	 */
	private String helloHost;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// MyLocation is created here because onAttach runs before onResume, which reaches it
		// through onSessionCallBack.
		ActionBar actionBar = activity.getActionBar();
		// use standard navigation mode, no list navigation
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// remove the list navigation listener
		actionBar.setListNavigationCallbacks(null, null);

		// set options menu
		setHasOptionsMenu(true);

		// create myLocation service
		myLocation = new MyLocation(activity);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.activity_start_screen, container, false);

		this.hello = (WebView) rootView.findViewById(R.id.webViewHello);
		// Transparent, so the layout behind shows through.
		hello.setBackgroundColor(Color.TRANSPARENT);
		this.hello.getSettings().setJavaScriptEnabled(true);
		this.hello.getSettings().setLoadWithOverviewMode(true);
		this.hello.getSettings().setUseWideViewPort(true);
		this.hello.getSettings().setUserAgentString(PelriraApplication.getUserAgent(getActivity()));
		// Page script reaches openTankstelle through the global name android.
		this.hello.addJavascriptInterface(new AndroidBridge(), "android");
		this.hello.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Both branches return true, so the WebView never navigates on its own; a
				// same-host link is loaded explicitly with loadUrl.
				Uri uri = Uri.parse(url);
				if (isHelloHost(uri))
				{
					view.loadUrl(url);
					return true;
				}
				try
				{
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e)
				{
					// No installed app handles this URI, so the link is only logged and dropped.
					Log.e(TAG, e.toString());
				}
				return true;
			}
		});
		loading = (TextView) rootView.findViewById(R.id.textViewLoading);
		loadingFrame = (RelativeLayout) rootView.findViewById(R.id.textHolderLayout);
		
		
		return rootView;
	}

	/**
	 * Opaque URIs such as mailto have no host and fail; the host match ignores case, and only http
	 * and https schemes pass.
	 */
	private boolean isHelloHost(Uri uri)
	{
		String scheme = uri.getScheme();
		String host = uri.getHost();
		return helloHost != null && host != null && host.equalsIgnoreCase(helloHost)
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater)
	{
		menuinflater.inflate(R.menu.start_screen, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		if (menuitem.getItemId() == R.id.menu_start_screen_info)
		{
			Intent intent = new Intent(getActivity(), LicenseActivity.class);
			startActivity(intent);// start Intent
		}
		// Returns true for every item, so the event counts as handled even when it is not the info
		// item.
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Validation ends in onSessionCallBack, which then starts the location lookup and page
		// load. A new Session reads the stored id, which StartScreen may have renewed meanwhile.
		session = new Session(getActivity(), this);
		session.validate();
	}

	/**
	 * If no location is known yet, this fragment becomes the update callback and one of the two
	 * update methods calls loadWebView later.
	 */
	private void onResumeSessionValid()
	{
		// Get location
		Location location = myLocation.getLocationOrNull();

		if (location != null)
		{
			Log.d(TAG, "Location detected, loading WebView");
			loadWebView(location);
		} else
		{
			Log.d(TAG, "Location not set, waiting for position");
			myLocation.requestSingleUpdate(this);
		}
	}

	@Override
	public void onSessionCallBack()
	{
		if (session.isSessionValid())
		{
			onResumeSessionValid();
		} else
		{
			// The loading views stay visible, since loadWebView is never reached.
			Log.e(TAG, "Session not valid");
		}
	}

	@Override
	public void onMinorLocationUpdate()
	{
		// Both update callbacks reload the page with the newest location, so a later fix replaces
		// an earlier page.
		loadWebView(myLocation.getLocationOrNull());
	}

	@Override
	public void onMajorLocationOrTimeUpdate()
	{
		loadWebView(myLocation.getLocationOrNull());
	}

	private void loadWebView(Location location)
	{
		// getActivity is null once the fragment is detached, for example when a location update
		// arrives after leaving the screen; nothing loads then.
		if (getActivity() != null)
		{
			// Favourites are read fresh on each load, so the URL carries the ids stored at that
			// moment.
			Favoriten favoriten= new Favoriten(getActivity());
			favoriten.load();
			String url = Server.getWebviewHello(session.getId(), String.valueOf(location.getLatitude()),
					String.valueOf(location.getLongitude()), PelriraPreference
							.getSpritart(getActivity()),favoriten.getIdsAsString());

			// the url contains the session id, so it is not logged
			Log.d(TAG, "Loading hello WebView");

			// Recorded before loading, so the first in-page navigation is already checked against
			// this host.
			this.helloHost = Uri.parse(url).getHost();
			this.hello.loadUrl(url);
			this.hello.setVisibility(View.VISIBLE);
			this.loading.setVisibility(View.GONE);
			this.loadingFrame.setVisibility(View.GONE);
		}
	}

	public class AndroidBridge
	{
		/**
		 * The intent is built when the bridge is created in onCreateView, with the activity
		 * attached at that time; each loaded station overwrites its SELECTED_T extra.
		 */
		private final Class<?> activityClassToLaunch = TankstelleDetailActionBarActivity.class;
		private Intent intent = new Intent(StartScreenFragment.this.getActivity(),
				activityClassToLaunch);

		@JavascriptInterface
		public void openTankstelle(String id)
		{
			Toast.makeText(StartScreenFragment.this.getActivity(), R.string.startScreenOpeningTankstelle, Toast.LENGTH_SHORT).show();
			initializeTankstelleLoader(id);
			
		}

		private void initializeTankstelleLoader(String id)
		{
			Log.i(TAG, "initializeTankstelleLoader called.");
			TankstelleLoader tankstelleLoader = new TankstelleLoader(
					new TankstelleLoader.CallBackExecutableTankstellen()
					{

						@Override
						public void onCallBackTankstellenLoaded(TankstelleListe liste)
						{
							// An empty list opens nothing; of several stations only the first is
							// used.
							if (liste.getListe().size() > 0)
							{
								tankstelle = liste.getListe().get(0);
								intent.putExtra("SELECTED_T", StartScreenFragment.this.tankstelle);
								startActivity();
							}

						}

					});
			try
			{
				String spritart = PelriraPreference.getSpritart(StartScreenFragment.this
						.getActivity());
				URL dataSource = new URL(Server.getUrlFavoritenListe(
						StartScreenFragment.this.session.getId(), id, spritart));
				tankstelleLoader.execute(dataSource);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		private void startActivity()
		{
			StartScreenFragment.this.getActivity().startActivity(intent);
		}
	}
}
