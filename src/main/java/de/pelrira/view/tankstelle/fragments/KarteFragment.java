/*
 * Hosts a map of fuel stations grouped into clusters, and delegates setup, session handling and
 * loading to a KarteFragmentInitializer that is created once per retained instance. The fragment
 * forwards its lifecycle calls to the MapView and passes the current refresh menu item to the
 * initializer. A tap on a cluster shows a toast that counts its stations by price class. A tap on
 * a station's info window opens the detail screen.
 */
package de.pelrira.view.tankstelle.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import de.pelrira.app.actionBar.fragments.support.ShareIntentHelper;
import de.pelrira.libs.MyLocation;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.view.tankstelle.R;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;
import de.pelrira.view.tankstelle.helper.karte.KarteFragmentInitializer;

public class KarteFragment
		extends
			Fragment
		implements
			ClusterManager.OnClusterClickListener<Tankstelle>,
			ClusterManager.OnClusterInfoWindowClickListener<Tankstelle>,
			ClusterManager.OnClusterItemClickListener<Tankstelle>,
			ClusterManager.OnClusterItemInfoWindowClickListener<Tankstelle> {

	static final String TAG = KarteFragment.class.getSimpleName();
	static final String ADS_FROM = "KARTE";
	private MenuItem mRefreshMenuItem;

	/**
	 * False until the first onStart of each view. onDestroyView resets it to false.
	 */
	private boolean initDone;

	private MapView gMapView;
	private KarteFragmentInitializer mKarteFragmentInitializer;

	public KarteFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Resets the list navigation that the list and favourites screens put into the shared
		// action bar.
		activity.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		activity.getActionBar().setListNavigationCallbacks(null, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// The instance survives configuration changes, so the initializer keeps its state and
		// onCreate is not called again.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		this.initDone = false;

		// Created only here. Because the instance is retained, the initializer and its loaded data
		// outlive configuration changes.
		mKarteFragmentInitializer = new KarteFragmentInitializer(this, ADS_FROM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_karte, container, false);

		gMapView = (MapView) view.findViewById(R.id.mapView);
		if (gMapView != null) {
			// A MapView must receive the host's lifecycle calls: onCreate here, then onResume,
			// onPause, onDestroy (when its view goes) and onLowMemory below.
			gMapView.onCreate(savedInstanceState);
		}

		return view;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The initializer is run only after the view exists, so it can work with the inflated
		// layout.
		mKarteFragmentInitializer.onPostViewCreated();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "pre initDone = " + this.initDone);
		Log.d(TAG, "mRefreshMenuItem = " + mRefreshMenuItem);
		// The item may still be null if the options menu has not been prepared yet, which the log
		// above shows.
		mKarteFragmentInitializer.setRefreshMenuItem(mRefreshMenuItem);
		// Passes true only on the first start of each view of this retained instance. Later starts
		// pass false.
		mKarteFragmentInitializer.startSessionHandling(new MyLocation(getActivity()).getLatLngOrNull(), !initDone);
		this.initDone = true;
		Log.d(TAG, "post initDone = " + this.initDone);
	}

	@Override
	public void onDetach() {

		super.onDetach();
		// The running loader is owned by the initializer. It is cancelled only if present and not
		// already cancelled.
		KarteFragmentInitializer.UmkreisLoader umkreisLoader = mKarteFragmentInitializer.getUmkreisLoader();
		if (umkreisLoader != null && !umkreisLoader.isCancelled()) {
			umkreisLoader.cancel(true);
			mRefreshMenuItem.collapseActionView();
			mRefreshMenuItem.setActionView(null);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		MenuInflater inflater = getActivity().getMenuInflater();
		// The menu is cleared and inflated on every prepare, so mRefreshMenuItem always refers to
		// the item currently shown.
		menu.clear();
		inflater.inflate(R.menu.karte, menu);

		this.mRefreshMenuItem = menu.findItem(R.id.menu_refresh);
		MenuItem menuItem = menu.findItem(R.id.menu_share);
		ShareIntentHelper.setProviderToShareApp((ShareActionProvider) menuItem.getActionProvider());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.menu_share) {
			
		} else if (itemId == R.id.menu_refresh) {
			// The item is hidden during the load and handed to the initializer, so the initializer
			// holds the current instance.
			item.setVisible(false);
			mKarteFragmentInitializer.setRefreshMenuItem(item);
			mKarteFragmentInitializer.loadTankstellen();
		}
		// Every item is reported as handled, including the share item, which needs nothing here
		// because its provider does the sharing.
		return true;
	}

	@Override
	public void onClusterItemInfoWindowClick(Tankstelle selected) {
		Log.d(TAG, "onClusterItemInfoWindowClick : selected = " + selected);

		Intent intent = new Intent(getActivity(),
				TankstelleDetailActionBarActivity.class);
		intent.putExtra("SELECTED_T", selected);
		getActivity().startActivity(intent);

	}

	@Override
	public boolean onClusterItemClick(Tankstelle item) {
		// Returning false lets the cluster manager's default handling for the tapped marker run.
		return false;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<Tankstelle> cluster) {
	}

	@Override
	public boolean onClusterClick(Cluster<Tankstelle> cluster) {
		TankstelleListe alleTanke = mKarteFragmentInitializer.getAlleTankstellen();

		int offene = 0;
		int guenstig = 0;
		int durchschnitt = 0;
		int teuer = 0;
		int geschlossen = 0;

		// A station counts as closed unless it is both open and active. Otherwise it is classed by
		// its selected price against the whole list as cheap, average or expensive. For example, 5
		// stations with 1 closed, 2 cheap, 1 average and 1 expensive give offene 4.
		for (Tankstelle tanke : cluster.getItems()) {
			if (!(tanke.isOffen() && tanke.isAktiv()))
				geschlossen++;
			else if (alleTanke.isGuenstig(tanke.getAusgewaehlterPreis()))
				guenstig++;
			else if (alleTanke.isDurchschnitt(tanke.getAusgewaehlterPreis()))
				durchschnitt++;
			else
				teuer++;
		}

		// Equals guenstig + durchschnitt + teuer, since each open station falls into exactly one
		// of those three.
		offene = cluster.getItems().size() - geschlossen;

		int stringResource;
		// The singular text is used only when exactly one station is open.
		if(offene == 1)
			stringResource = R.string.map_cluster_info_single_open;
		else
			stringResource = R.string.map_cluster_info_multi_open;
		
		// Formats four values in the order open, cheap, average, expensive. The closed count is
		// not shown.
		String text = String.format(getResources().getString(stringResource), offene, guenstig, durchschnitt, teuer);

		Toast.makeText(this.getActivity(), text, Toast.LENGTH_SHORT).show();

		// Returning false keeps the cluster manager's default click handling after the toast.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Maps is initialized before the MapView resumes, on every resume.
		MapsInitializer.initialize(this.getActivity());
		gMapView.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		gMapView.onPause();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		gMapView.onDestroy();
		// The next view brings a new map, which is centred again.
		this.initDone = false;

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		gMapView.onLowMemory();
	}

}
