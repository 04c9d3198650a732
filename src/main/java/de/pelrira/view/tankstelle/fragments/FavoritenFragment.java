/*
 * Shows the user's remembered fuel stations, meaning favourites plus recently viewed ones, as a
 * list loaded from a server for the fuel type picked in the action bar's list navigation. onResume
 * validates the session. The session callback then waits for a location and calls initData, which
 * merges the two stored id sets and, if that set changed or no stations are shown, schedules
 * initializeTankstelleLoader after one second. The loader runs an UmkreisLoader, whose result goes
 * to onCallBackTankstellenLoaded to fill the adapter and switch between the list and the
 * empty-state text. isLoading and isDetached are checked before any load starts.
 */
package de.pelrira.view.tankstelle.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.pelrira.libs.MyLocation;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.model.tankstelle.ESpritArt;
import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.model.tankstelle.ZuletztAngeschaut;
import de.pelrira.model.tankstelle.serverConnection.TankstelleLoader;
import de.pelrira.view.basic.ads.Ads;
import de.pelrira.view.tankstelle.R;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;
import de.pelrira.view.tankstelle.adapter.FavoritenTankstelleAdapter;
import de.pelrira.view.tankstelle.objects.SpritSorteListItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class FavoritenFragment extends
		Fragment
		implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		TankstelleLoader.CallBackExecutableTankstellen,
		Session.CallBackSessionCheck,
		MyLocation.LocationUpdateCallBack {

	private static final String TAG = FavoritenFragment.class.getSimpleName();
	/**
	 * Set in onPreExecute and cleared in onPostExecute or when onDetach cancels the load. While
	 * true, initializeTankstelleLoader does nothing.
	 */
	public boolean isLoading = false;
	/**
	 * Starts true so no load can begin before onAttach. onAttach sets it false and onDetach sets
	 * it true again.
	 */
	public boolean isDetached = true;
	static final String ADS_FROM = "FAVORITEN";
	private ListView liste;
	private Session session;
	private MyLocation myLocation;
	/**
	 * lastVisited and favoriten are read from storage. alleGemerkten is their union, rebuilt on
	 * each initData, and its ids form the server request.
	 */
	private ZuletztAngeschaut lastVisited;
	private ZuletztAngeschaut alleGemerkten;
	private Favoriten favoriten;
	private TextView noFavs;
	private TankstelleListe tankstellen;
	private FavoritenTankstelleAdapter adapter;
	private MenuItem refreshMenuItem;
	private Ads ads;
	private RelativeLayout textHolderLayout;
	private String kraftstoffArt;
	/**
	 * Index into sorten: DIESEL 0, E5 1, E10 2, following the order in which onAttach adds the
	 * items.
	 */
	private int lastSpinnerPosition;
	private ArrayList<SpritSorteListItem> sorten;
	private SpinnerAdapter spinnerAdapter;
	private UmkreisLoader umkreisLoader;

	public FavoritenFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.isDetached = false;
		// Every helper is created anew on each attach, so no state from an earlier activity is
		// kept.
		this.tankstellen = new TankstelleListe(getActivity());
		this.session = new Session(activity, this);
		this.myLocation = new MyLocation(activity);
		this.favoriten = new Favoriten(activity);
		this.lastVisited = new ZuletztAngeschaut(activity);
		this.alleGemerkten = new ZuletztAngeschaut(activity);
		this.umkreisLoader = new UmkreisLoader();
		this.adapter = new FavoritenTankstelleAdapter(activity);
		// The ads helper gets the location known at attach time, which may be null.
		ads = new Ads(activity, this.session, myLocation.getLatLngOrNull(),
				FavoritenFragment.ADS_FROM,
				TankstelleDetailActionBarActivity.class);

		// The order of these additions fixes the positions used by the switch below.
		this.sorten = new ArrayList<SpritSorteListItem>();
		this.sorten.add(new SpritSorteListItem(activity, ESpritArt.DIESEL));
		this.sorten.add(new SpritSorteListItem(activity, ESpritArt.E5));
		this.sorten.add(new SpritSorteListItem(activity, ESpritArt.E10));

		this.spinnerAdapter = new ArrayAdapter<SpritSorteListItem>(activity,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				this.sorten);

		String gewaehlteSorte = PelriraPreference
				.getSpritart(this.getActivity());

		final ActionBar actionBar = this.getActivity().getActionBar();

		// Ignores a selection equal to lastSpinnerPosition. Because that field is set below before
		// the item is selected, the initial selection triggers no reload or toast.
		ActionBar.OnNavigationListener onNavigationListener = new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long itemId) {
				Log.i(TAG, "Last position = " + lastSpinnerPosition
						+ " -> position = " + position);
				if (position != lastSpinnerPosition) {
					lastSpinnerPosition = position;
					ESpritArt selectedSorte = ((SpritSorteListItem) spinnerAdapter
							.getItem(position)).getSorte();
					kraftstoffArt = selectedSorte.name();

					// Must be saved before the reload, because initializeTankstelleLoader reads
					// the fuel type from the preferences, not from kraftstoffArt.
					PelriraPreference.setSpritart(getActivity(),
							kraftstoffArt);
					initializeTankstelleLoader();

					Toast.makeText(getActivity(),
							"Lade...",
							Toast.LENGTH_LONG).show();
				}
				return true;
			}
		};
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(spinnerAdapter, onNavigationListener);

		ESpritArt selectedSorte;
		// valueOf throws for an unknown or null name. Any such case falls back to E10.
		try {
			selectedSorte = ESpritArt.valueOf(gewaehlteSorte);
		} catch (Exception e1) {
			selectedSorte = ESpritArt.E10;
		}
		// Maps the stored type to its spinner index. For example, a stored "E5" gives position 1.
		switch (selectedSorte) {
		case E5:
			lastSpinnerPosition = 1;
			break;
		case E10:
			lastSpinnerPosition = 2;
			break;
		case DIESEL:
			lastSpinnerPosition = 0;
			break;
		default:
			lastSpinnerPosition = 2;
			break;
		}
		actionBar.setSelectedNavigationItem(lastSpinnerPosition);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		isDetached = true;
		// Only a loader that exists and is not yet cancelled is cancelled here.
		if (umkreisLoader != null && !umkreisLoader.isCancelled()) {
			umkreisLoader.cancel(true);
			// A cancelled loader never reaches onPostExecute, and its request may still be out,
			// so the next load is freed here.
			isLoading = false;
			// The menu may not have been created yet.
			if (refreshMenuItem != null) {
				refreshMenuItem.collapseActionView();
				refreshMenuItem.setActionView(null);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Only looks up the views here. The list gets its adapter once data arrives.
		View view = inflater.inflate(R.layout.fragment_favoriten_view,
				container, false);
		liste = (ListView) view.findViewById(android.R.id.list);
		noFavs = (TextView) view.findViewById(R.id.tvNoFavs);
		textHolderLayout = (RelativeLayout) view
				.findViewById(R.id.textHolderLayout);

		return view;

	}

	private void initData() {
		ads.setActivity(getActivity());
		ads.handleWebView();
		this.lastVisited.load();
		this.favoriten.load();
		// The old ids are captured before the set is cleared, so a changed set of remembered
		// stations can be detected.
		String oldFavIds = alleGemerkten.getIdsAsString();
		this.alleGemerkten.clearGemerkte();
		this.alleGemerkten.addGemerkte(favoriten.getGemerkte());
		this.alleGemerkten.addGemerkte(lastVisited.getGemerkte());
		String newFavIds = alleGemerkten.getIdsAsString();
		Log.d(TAG, "favIds old/new : " + oldFavIds + " / " + newFavIds);
		// Reloads when nothing is shown yet (the list from onAttach starts empty) or the merged
		// ids differ. Otherwise the current list is kept.
		if (this.tankstellen == null || this.tankstellen.getListe().size() == 0
				|| !(oldFavIds.equals(newFavIds))) {

			// Waits one second off the UI thread, then posts to the UI thread, because
			// initializeTankstelleLoader touches views and starts an AsyncTask.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The fragment may have been detached during the wait.
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							initializeTankstelleLoader();
						}
					});
				}
			}).start();
		}
	}

	private void onResumeAfterSessionValid() {
		// Without a known location, a single update is requested with this fragment as callback.
		// onMajorLocationOrTimeUpdate then calls initData.
		Location location = this.myLocation.getLocationOrNull();

		if (location != null) {
			initData();
		} else {
			this.myLocation.requestSingleUpdate(this);
		}
	}

	private void initializeTankstelleLoader() {
		// Reached from initData, the fuel spinner and the refresh item. Each call is ignored while
		// a load runs or the fragment is detached.
		if (!isLoading && !isDetached) {
			Log.i(TAG, "initializeTankstelleLoader called.");
			if (this.alleGemerkten.getGemerkte().size() > 0) {
				// A new task is made for each load, since an AsyncTask instance can execute only
				// once.
				this.umkreisLoader = new UmkreisLoader();
				try {
					String favTankstelleIds = this.alleGemerkten
							.getIdsAsString();
					String sorte = PelriraPreference
							.getSpritart(getActivity());
					// The request URL is built from the session id, the merged id string and the
					// stored fuel type.
					URL dataSource = new URL(Server.getUrlFavoritenListe(
							this.session.getId(), favTankstelleIds, sorte));
					umkreisLoader.execute(dataSource);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// With no remembered stations the server is skipped. An empty list is shown
				// directly, which displays the no-favourites text.
				this.onCallBackTankstellenLoaded(new TankstelleListe(
						getActivity()));
			}
		}

	}

	/**
	 * Called from UmkreisLoader.onPostExecute or directly with an empty list. Each call sorts by
	 * distance and binds the adapter and both click listeners again.
	 */
	public void onCallBackTankstellenLoaded(TankstelleListe tankstellen) {
		Log.i(TAG, "CallBack initTankstellen");
		this.tankstellen = tankstellen;
		this.tankstellen.sort("DISTANCE");
		this.adapter.onCallBackTankstellenLoaded(this.tankstellen);
		this.adapter.setFavoriten(this.favoriten);
		liste.setAdapter(this.adapter);
		liste.setOnItemClickListener(this);
		liste.setOnItemLongClickListener(this);
		adapter.notifyDataSetChanged();
		// An empty result shows white text if nothing is remembered, and red load-error text if
		// ids were requested but no station came back.
		if (tankstellen.getListe().size() == 0) {
			if (this.alleGemerkten.getIdList().length == 0) {
				noFavs.setTextColor(Color.WHITE);
				noFavs.setText(R.string.favoriten_liste_no_favs);
			} else {
				noFavs.setTextColor(0xFFCC3333);
				noFavs.setText(R.string.favoriten_liste_load_error);
			}

			noFavs.setVisibility(View.VISIBLE);
			textHolderLayout.setVisibility(View.VISIBLE);
			liste.setVisibility(View.GONE);
		} else {

			noFavs.setVisibility(View.GONE);
			liste.setVisibility(View.VISIBLE);
			textHolderLayout.setVisibility(View.GONE);

			// Stored favourites are updated from the loaded station data and saved only when
			// stations were returned.
			updateGemerkte();
		}
		Log.i(TAG, "initTankstellen done");
	}

	private void updateGemerkte() {
		this.favoriten.updateGemerkte(this.tankstellen.getListe());
		this.favoriten.save();
	}

	@Override
	public void onSessionCallBack() {
		// Nothing loads unless the session is valid.
		if (this.session.isSessionValid()) {
			this.onResumeAfterSessionValid();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the chain validate → onSessionCallBack → onResumeAfterSessionValid → initData.
		this.session.validate();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.favoriten, menu);
		this.refreshMenuItem = menu.findItem(R.id.menu_refresh);

		Log.i(TAG, "onCreateOptionsMenu : refreshItem = "
				+ refreshMenuItem.toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		// Both sort items reorder the current list and redraw the adapter without a new request.
		if (itemId == R.id.menu_liste_sort_preis) {
			this.tankstellen.sort("PRICE");
			this.adapter.notifyDataSetChanged();
		} else if (itemId == R.id.menu_liste_sort_distance) {
			this.tankstellen.sort("DISTANCE");
			this.adapter.notifyDataSetChanged();
		} else if (itemId == R.id.menu_refresh) {
			// Does nothing while a load is still running.
			initializeTankstelleLoader();

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMinorLocationUpdate() {
	}

	@Override
	public void onMajorLocationOrTimeUpdate() {
		this.initData();
	}

	/**
	 * A short tap toggles the station's favourite state and saves it at once. A long tap opens the
	 * details instead.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Tankstelle tanke = (Tankstelle) adapter.getItem(position);
		if (favoriten.contains(tanke.getId())) {
			favoriten.remove(tanke.getId());
		} else {
			favoriten.add(tanke.getId(), tanke.getNameUndAdresseEinzeilig());
		}
		favoriten.save();
		adapter.repaintFavorit(tanke, view);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Tankstelle tanke = (Tankstelle) adapter.getItem(position);

		Intent intent = new Intent(getActivity(),
				TankstelleDetailActionBarActivity.class);
		// The detail activity receives the station under the key SELECTED_T, the same key
		// KarteFragment uses.
		intent.putExtra("SELECTED_T", tanke);
		startActivity(intent);

		return true;
	}

	/**
	 * Fetches the remembered stations as a JSON array into a list of its own, which onPostExecute
	 * hands to onCallBackTankstellenLoaded.
	 */
	private class UmkreisLoader extends AsyncTask<URL, Integer, Integer> {
		/**
		 * Collects the parsed stations. It stays empty when the request fails before any station
		 * is parsed.
		 */
		private TankstelleListe geladen = new TankstelleListe(getActivity());

		/**
		 * Wird vor {@link #doInBackground(Object[])} ausgefuehrt.
		 */
		@Override
		protected void onPreExecute() {
			Log.d(TAG, "pre execute - progressbar active");
			// onPreExecute already runs on the UI thread, so the posted runnable executes
			// immediately.
			isLoading = true;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getActivity().setProgressBarIndeterminateVisibility(true);
					refreshMenuItem.setVisible(false);
				}
			});
		}

		@Override
		protected Integer doInBackground(URL... urls) {
			Integer result = null;
			try {
				ObjectMapper mapper = new ObjectMapper();

				// Jackson opens the URL itself and maps a JSON array of objects onto Tankstelle[].
				Tankstelle[] tankstelleListe = mapper.readValue(urls[0],
						Tankstelle[].class);
				for (Tankstelle tankstelle : tankstelleListe) {
					// Each station's distance is computed from the current location, which may be
					// null.
					if (myLocation != null) {
						tankstelle.setEntfernung(myLocation.getLatLngOrNull());
					}

					geladen.setTankstelle(tankstelle);

				}
				// Stays null when any parse or I/O error occurs. onPostExecute then shows no
				// success toast, and the empty list shows the load error.
				result = tankstelleListe.length;

				// The query point is recorded only if at least one station came back and a
				// location is known.
				if (result > 0) {
					if (myLocation.getLatLngOrNull() != null) {
						geladen.setAbfragePunkt(myLocation
								.getLatLngOrNull());
					}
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

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of 0 still shows the toast, as "0 Tankstellen erfolgreich geladen.".
			if (result != null) {
				Toast.makeText(getActivity(),
						result + " Tankstellen erfolgreich geladen.",
						Toast.LENGTH_LONG).show();
			}

			// After a failed request, geladen is empty, so the list view switches to the
			// load-error or no-favourites text.
			onCallBackTankstellenLoaded(geladen);
			getActivity().setProgressBarIndeterminateVisibility(false);
			refreshMenuItem.setVisible(true);
			// Cleared last, so a new load becomes possible only after the views are updated.
			isLoading = false;
		}

	}
}
