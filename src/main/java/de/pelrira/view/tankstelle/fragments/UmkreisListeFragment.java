/*
 * Shows the fuel stations around the current position as a list, loaded as a JSON array from a
 * server URL. Because the instance is retained, onAttach builds the shared state only on the first
 * attach and reuses it afterwards. On each start the session is validated, and its callback runs
 * onResumeAfterSessionValid, which reloads after one second only when favorites, fuel type or
 * radius changed or no stations are held. A reload goes through initializeUmkreisLoader to the
 * UmkreisLoader task, whose onPostExecute hands the result to onCallBackTankstellenLoaded for
 * sorting and display. The isLoading and isDetached flags keep a load from starting twice or while
 * detached.
 */
package de.pelrira.view.tankstelle.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Color;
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
import com.google.android.gms.maps.model.LatLng;

import de.pelrira.libs.MyLocation;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.model.tankstelle.ESpritArt;
import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.view.basic.ads.Ads;
import de.pelrira.view.tankstelle.R;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;
import de.pelrira.view.tankstelle.adapter.ListeTankstelleAdapter;
import de.pelrira.view.tankstelle.objects.SpritSorteListItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Minor location updates only recompute distances, while major location or time updates start a
 * new load.
 */
public class UmkreisListeFragment extends ListFragment implements AdapterView.OnItemClickListener, MyLocation.LocationUpdateControl, MyLocation.LocationUpdateCallBack {
	private static final String TAG = UmkreisListeFragment.class.getSimpleName();
	/**
	 * Source tag passed to every Ads instance this fragment creates.
	 */
	static final String ADS_FROM = "LISTE";

	private ListView liste;
	private RelativeLayout textHolder;
	private Favoriten favoriten;
	private Ads ads;
	private TankstelleListe tankstellen;
	private ListeTankstelleAdapter adapter;

	private UmkreisLoader umkreisLoader;

	private String kraftstoffArt;
	private int umkreisRadius;

	private MenuItem refreshMenuItem;
	/**
	 * Stays true until the first onAttach, and later attaches then take the reuse branch, which
	 * expects tankstellen, adapter, session and myLocation to exist already.
	 */
	public boolean firstInit = true;
	/**
	 * Starts true and is cleared in onAttach, so initializeUmkreisLoader cannot start a load
	 * before the first attach or after onDetach.
	 */
	private boolean isDetached = true;
	/**
	 * Set in onPreExecute and cleared in onPostExecute or onDetach, so at most one loader runs at
	 * a time.
	 */
	public boolean isLoading;

	private int suchergebnisLimit;

	private TextView noEntries;
	/**
	 * String resource id chosen by the loader in doInBackground and shown when the loaded list is
	 * empty.
	 */
	public int noEntriesReason;
	/**
	 * for async request to check validation of this session.
	 */
	private Session session;
	private MyLocation myLocation;
	private String sortCompareTypePref;

	private SpinnerAdapter spinnerAdapter;
	private ArrayList<SpritSorteListItem> sorten;

	/**
	 * Index into sorten, where 0 is DIESEL, 1 is E5 and 2 is E10, and the switch in
	 * onCreateSetNavigationSpinner must match that order.
	 */
	private int lastSpinnerPosition;
	/**
	 * Written on the background thread in doInBackground and read afterwards on the UI thread.
	 */
	public boolean loadingError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields survive activity recreation, which is why onAttach can reuse the list and adapter
		// when firstInit is false.
		setRetainInstance(true);
		// This means it will receive calls to onCreateOptionsMenu and
		// onOptionsItemSelected and similar
		// menu event related methods
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach gestartet");
		isDetached = false;

		// Rebuilt on every attach because the action bar belongs to the newly attached activity.
		onCreateSetNavigationSpinner(activity);

		if (firstInit == false) {
			// A new activity means a new Ads object, while the adapter and the loaded stations are
			// reused and shown directly without a reload.
			ads = new Ads(activity, session, myLocation.getLatLngOrNull(), ADS_FROM, TankstelleDetailActionBarActivity.class);
			ads.handleWebView();
			Log.i(TAG, "onAttach : tankstellen.size =" + tankstellen.getListe().size());
			liste.setAdapter(adapter);
			liste.setVisibility(View.VISIBLE);
			textHolder.setVisibility(View.GONE);
			noEntries.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();

			Log.i(TAG, "onAttach abgebrochen.");
		} else {
			firstInit = false;

			// Tankstellen Liste erzeugen
			tankstellen = new TankstelleListe(getActivity());

			// Only a valid session leads on to the reload check, so an invalid one leaves the list
			// unloaded.
			session = new Session(activity, new Session.CallBackSessionCheck() {
				@Override
				public void onSessionCallBack() {
					if (session.isSessionValid()) {
						onResumeAfterSessionValid();
					} else {
						Log.w(TAG, "Session not valid - aborting loader");
					}
				}
			});

			myLocation = new MyLocation(activity);

			favoriten = new Favoriten(activity);
			kraftstoffArt = PelriraPreference.getSpritart(activity);
			umkreisRadius = PelriraPreference.getUmkreisRadius(activity);
			sortCompareTypePref = PelriraPreference.getSortierung(activity);
			suchergebnisLimit = PelriraPreference.getSuchergebnisLimit(activity);
			adapter = new ListeTankstelleAdapter(activity);

			// Ads
			ads = new Ads(activity, session, myLocation.getLatLngOrNull(), ADS_FROM, TankstelleDetailActionBarActivity.class);
		}
	}

	/**
	 * Sets up the action bar list navigation for choosing the fuel type.
	 */
	private void onCreateSetNavigationSpinner(Activity activity) {
		// The order added here fixes the spinner positions used by lastSpinnerPosition.
		sorten = new ArrayList<SpritSorteListItem>();
		sorten.add(new SpritSorteListItem(activity, ESpritArt.DIESEL));
		sorten.add(new SpritSorteListItem(activity, ESpritArt.E5));
		sorten.add(new SpritSorteListItem(activity, ESpritArt.E10));

		spinnerAdapter = new ArrayAdapter<SpritSorteListItem>(activity, android.R.layout.simple_list_item_1, android.R.id.text1, sorten);
		String gewaehlteSorte = PelriraPreference.getSpritart(getActivity());

		ActionBar actionBar = getActivity().getActionBar();

		ActionBar.OnNavigationListener onNavigationListener = new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long itemId) {
				// Only a position that differs from lastSpinnerPosition stores the fuel type and
				// starts a load; because lastSpinnerPosition is set before
				// setSelectedNavigationItem, selecting the stored type at setup does not reload.
				if (position != lastSpinnerPosition) {
					lastSpinnerPosition = position;
					ESpritArt selectedSorte = ((SpritSorteListItem) spinnerAdapter.getItem(position)).getSorte();
					// The enum name is stored so that valueOf can read it back on the next attach.
					kraftstoffArt = selectedSorte.name();
					PelriraPreference.setSpritart(getActivity(), kraftstoffArt);

					initializeUmkreisLoader();

					Toast.makeText(getActivity(), "Lade...", Toast.LENGTH_LONG).show();
				}
				return true;
			}
		};

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(spinnerAdapter, onNavigationListener);

		ESpritArt sorte;
		try {
			// An unknown or null stored name makes valueOf throw, and that case falls back to E10.
			sorte = ESpritArt.valueOf(gewaehlteSorte);
		} catch (Exception e) {
			// default Sorte E10
			sorte = ESpritArt.E10;
		}

		// For example, a stored "E5" selects position 1 and "DIESEL" selects position 0.
		switch (sorte) {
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

	/**
	 * Cancels a running loader when the fragment is detached.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		isDetached = true;
		// Only a loader that exists and is not yet cancelled is stopped.
		if (umkreisLoader != null && !umkreisLoader.isCancelled()) {
			umkreisLoader.cancel(true);
			// A cancelled loader never reaches onPostExecute, and its request may still be out,
			// so the next load is freed here.
			isLoading = false;
			// Resets the refresh item's action view to the plain icon.
			refreshMenuItem.collapseActionView();
			refreshMenuItem.setActionView(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_liste_view, container, false);

		// ListFragment requires the list to carry android.R.id.list.
		liste = (ListView) view.findViewById(android.R.id.list);
		noEntries = (TextView) view.findViewById(R.id.tvNoEntry);
		textHolder = (RelativeLayout) view.findViewById(R.id.textHolderLayout);

		return view;
	}

	/**
	 * Called when session is valid and set up.
	 */
	private void onResumeAfterSessionValid() {

		ads.setActivity(getActivity());
		ads.handleWebView();

		// Comparing the id strings before and after reloading the favorites from storage detects
		// whether the favorite set changed.
		String oldFavIds = this.favoriten.getIdsAsString();
		this.favoriten.load();
		String newFavIds = this.favoriten.getIdsAsString();

		String newKraftstoffArt = PelriraPreference.getSpritart(getActivity());
		int newUmkreisRadius = PelriraPreference.getUmkreisRadius(getActivity());
		String newSortCompareTypePref = PelriraPreference.getSortierung(getActivity());

		Log.d(TAG, "!oldFavIds.equals(newFavIds) = " + String.valueOf(!oldFavIds.equals(newFavIds)));
		Log.d(TAG, "favIds old/new : " + oldFavIds + " / " + newFavIds);

		if (kraftstoffArt == null) {
			Log.d(TAG, "kraftstoffArt == null = " + String.valueOf(kraftstoffArt == null));
		} else {
			Log.d(TAG, "!kraftstoffArt.equals(newKraftstoffArt) = " + String.valueOf(!kraftstoffArt.equals(newKraftstoffArt)));
		}

		Log.d(TAG, "newKraftstoffArt = " + newKraftstoffArt);
		Log.d(TAG, "umkreisRadius != newUmkreisRadius = " + String.valueOf(umkreisRadius != newUmkreisRadius));
		// A reload happens when no stations are held or the favorites, fuel type or radius
		// changed; a change in sorting alone neither reloads nor updates sortCompareTypePref.
		if (tankstellen == null || tankstellen.getListe().size() == 0 || oldFavIds.equals(newFavIds) == false || kraftstoffArt == null ||
				kraftstoffArt.equals(newKraftstoffArt) == false || umkreisRadius != newUmkreisRadius) {

			umkreisRadius = newUmkreisRadius;
			kraftstoffArt = newKraftstoffArt;
			sortCompareTypePref = newSortCompareTypePref;

			// Nach einer Sekunde Wartezeit auf dem UI Thread neu laden.
			new Thread(new Runnable() {
				@Override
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

						@Override
						public void run() {
							initializeUmkreisLoader();
						}

					});
				}
			}).start();

		} else {
			// Nothing changed, so the existing list is redisplayed.
			if (tankstellen != null) {
				Log.i(TAG, "reuse tankstellen");
				liste.setAdapter(adapter);
				this.adapter.notifyDataSetChanged();
			} else {
				Log.w(TAG, "keine Tankstellen verf\u00fcgbar.");
			}
		}

	}

	private void initializeUmkreisLoader() {
		if (!isLoading && !isDetached) {
			umkreisLoader = new UmkreisLoader();
			String favTankstelleIds = favoriten.getIdsAsString();
			// Location may be null, and a null URL means no load is started.
			String url = Server.getUrlUmkreisListe(myLocation.getLatLngOrNull(), kraftstoffArt, String.valueOf(umkreisRadius), session.getId(), favTankstelleIds,
					String.valueOf(suchergebnisLimit), "liste");
			Log.i(TAG, "url = " + url);

			if (url != null) {
			    try {
                    // A malformed URL is caught below, the loader is then never executed and
                    // isLoading stays false.
                    URL dataSource = new URL(url);

                    umkreisLoader.execute(dataSource);

                    // While loading, the list is hidden and the holder shows the loading text in
                    // white.
                    noEntries.setTextColor(Color.WHITE);
                    noEntries.setText(R.string.liste_lade_daten);
                    noEntries.setVisibility(View.VISIBLE);
                    textHolder.setVisibility(View.VISIBLE);
                    liste.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
			}

		}
	}

	/**
	 * Runs on the UI thread from onPostExecute, and the given list replaces the held one even when
	 * it is empty.
	 */
	public void onCallBackTankstellenLoaded(TankstelleListe tankstellen) {
		Log.i(TAG, "CallBack initTankstellen");

		this.tankstellen = tankstellen;
		// A null or empty sort preference leaves the server order.
		if (sortCompareTypePref != null && sortCompareTypePref.equals("") == false) {
			tankstellen.sort(sortCompareTypePref);
		} else {
			Log.w(TAG, "keine Sortierung gesetzt");
		}
		adapter.onCallBackTankstellenLoaded(this.tankstellen);

        Log.d(TAG, "1");
		liste.setAdapter(adapter);

        Log.d(TAG, "2");
		adapter.notifyDataSetChanged();

		Log.i(TAG, "initTankstellen done");

		// For example, a failed load yields 0 stations with loadingError true, so the error text
		// is shown in red.
		final int tankstellenCount = tankstellen.getListe().size();
		// An empty result shows the text the loader chose: the load-error text in red when the
		// load failed, else the plain "no entries" text.
		if (tankstellenCount == 0) {
			// Keine Tankstellen gefunden, oder schon favorisiert, oder Fehler

			noEntries.setTextColor(loadingError ? 0xffcc3333 : Color.WHITE);
			noEntries.setText(noEntriesReason);
			noEntries.setVisibility(View.VISIBLE);
			textHolder.setVisibility(View.VISIBLE);
			liste.setVisibility(View.GONE);
		} else {
			noEntries.setVisibility(View.GONE);
			textHolder.setVisibility(View.GONE);
			liste.setVisibility(View.VISIBLE);
		}

		// Restores the refresh item's normal view after a load finishes.
		refreshMenuItem.collapseActionView();
		refreshMenuItem.setActionView(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG, "onItemClick");

		final Tankstelle selected = (Tankstelle) adapter.getItem(position);

		Intent intent = new Intent(getActivity(), TankstelleDetailActionBarActivity.class);
		// putExtra accepts the station only because Tankstelle is Serializable or Parcelable.
		intent.putExtra("SELECTED_T", selected);
		// CLEAR_TOP removes activities above an existing detail activity instead of stacking
		// another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getActivity().startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start revalidates the session, and its callback decides whether to reload.
		session.validate();
	}

	@Override
	public void onResume() {
		super.onResume();
		liste.setOnItemClickListener(this);
		// Location updates are requested here and removed in onPause, so no updates arrive while
		// paused.
		onResumeRequestUpdates();
	}

	@Override
	public void onPause() {
		super.onPause();
		onPauseRemoveUpdates();
	}

	@Override
	public void onPauseRemoveUpdates() {
		myLocation.removeUpdates();
	}

	@Override
	public void onResumeRequestUpdates() {
		myLocation.requestUpdates(this);
	}

	/**
	 * Neue Tankstellen Entfernungen mit neuer Position und Gui update.
	 */
	@Override
	public void onMinorLocationUpdate() {
		// Recomputes distances from the new fix without any network request.
		LatLng firstFix = myLocation.getLatLngOrNull();
		if (firstFix != null && tankstellen != null) {
			// neue Position fuer die Entfernung
			tankstellen.setNewReferencePosition(firstFix);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onMajorLocationOrTimeUpdate() {

		// Tankstellen fuer den neuen Ort neu laden
		initializeUmkreisLoader();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.liste, menu);

		// Keep a reference to the refresh item so its state can be changed while loading.
		refreshMenuItem = menu.findItem(R.id.menu_refresh);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Sorts the held list in place and redraws it.
		if (itemId == R.id.menu_liste_sort_preis) {
			tankstellen.sort("PRICE");
			adapter.notifyDataSetChanged();
		} else if (itemId == R.id.menu_liste_sort_distance) {
			tankstellen.sort("DISTANCE");
			adapter.notifyDataSetChanged();
		} else if (itemId == R.id.menu_refresh) {
			initializeUmkreisLoader();
		}

		// Returns true for every item, so no item falls through to other handlers.
		return true;
	}

	/**
	 * Fetches the JSON station array from the given URL in the background and adds each entry to
	 * a list of its own, which onPostExecute hands to onCallBackTankstellenLoaded.
	 */
	private class UmkreisLoader extends AsyncTask<URL, Integer, Integer> {
		/**
		 * Created when the task is constructed on the UI thread, so each load fills a fresh list.
		 */
		private TankstelleListe geladen = new TankstelleListe(getActivity());

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "pre execute - progressbar active");
			// Set on the UI thread as soon as execute is called, so a second
			// initializeUmkreisLoader call meets the guard.
			isLoading = true;
			// onPreExecute already runs on the UI thread, so runOnUiThread runs this block at
			// once.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getActivity().setProgressBarIndeterminateVisibility(true);
					if (refreshMenuItem != null) {
						refreshMenuItem.setVisible(false);
					}
				}
			});

		}

		@Override
		protected Integer doInBackground(URL... params) {
            Integer antwortLaenge = 0;
            // Error state is assumed first and cleared only after the whole array has been read
            // and added.
            loadingError = true;
			noEntriesReason = R.string.liste_no_entries_load_error;

            try {
				URL url = params[0];
				ObjectMapper mapper = new ObjectMapper();

				// readValue opens the URL itself and maps the JSON array onto Tankstelle objects.
				Tankstelle[] tankstellenArray = mapper.readValue(url, Tankstelle[].class);
                for (Tankstelle t : tankstellenArray) {
                    if (myLocation != null) {
                        // Each station's distance is measured from the current fix, which may be
                        // null.
                        t.setEntfernung(myLocation.getLatLngOrNull());
                    }
                    // add tankstelle to list
                    geladen.setTankstelle(t);

                }

                antwortLaenge = tankstellenArray.length;
				loadingError = false;
				noEntriesReason = R.string.liste_no_entries;

				// The query point is stored only when results arrived and a fix exists.
				if (antwortLaenge > 0 && myLocation.getLatLngOrNull() != null) {
					geladen.setAbfragePunkt(myLocation.getLatLngOrNull());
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
			// Any failure returns 0 and leaves geladen empty.
			return antwortLaenge;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Integer tankstellenGeladen) {
			if (!loadingError) {
				// Success only: for example, 12 stations show "12 Tankstellen erfolgreich
				// geladen."
				Toast.makeText(getActivity(), tankstellenGeladen + " Tankstellen erfolgreich geladen.", Toast.LENGTH_LONG).show();
			}
			onCallBackTankstellenLoaded(geladen);
			getActivity().setProgressBarIndeterminateVisibility(false);
			if (refreshMenuItem != null) {
				refreshMenuItem.setVisible(true);
			}
			// Freed last, after the views are updated, so the next load can start.
			isLoading = false;
		}

	}

}
