/*
 * Drives a map fragment that shows fuel stations as clustered price-sign markers loaded from a
 * server around a point. The expected order is onPostViewCreated to fetch the map, then
 * startSessionHandling to set up clustering and centring and validate the session. After that,
 * camera moves reported through the renderer callback schedule a delayed loadTankstellen. Each
 * load starts an UmkreisLoader, cancelling the previous one. It parses the JSON into the shared
 * alleTankstellen list and builds marker icons in the background. On the UI thread it then
 * refreshes the adapter and clusters and zooms out until a station is visible. isLoading,
 * loadingError and letzterAbfragePunkt are shared between the public load methods and the loader.
 */
package de.pelrira.view.tankstelle.helper.karte;

import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

import de.pelrira.libs.MyLocation;
import de.pelrira.libs.preferences.PelriraPreference;
import de.pelrira.libs.serverConnection.Server;
import de.pelrira.libs.session.Session;
import de.pelrira.libs.waehrung.Euro;
import de.pelrira.model.PositionBasedLoadingTimerTask;
import de.pelrira.model.tankstelle.Favoriten;
import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.model.tankstelle.graphics.TankpreisMerger;
import de.pelrira.view.basic.ads.Ads;
import de.pelrira.view.tankstelle.R;
import de.pelrira.view.tankstelle.TankstelleDetailActionBarActivity;
import de.pelrira.view.tankstelle.adapter.ListeTankstelleAdapter;
import de.pelrira.view.tankstelle.fragments.KarteFragment;
import de.pelrira.view.tankstelle.objects.TankstelleClusterRenderer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;

public class KarteFragmentInitializer {

    private final static String MAP_FRAGMENT_TAG = "map";
    /**
     * Duration of the camera animation when centring on the own position; zoom-out steps use their
     * own 250 ms.
     */
    private final static int zoomDurationInMs = 1000;
    private final static float initalZoomLevel = 8.0f;
    //PelriraLog
    private final static String TAG = KarteFragmentInitializer.class.getSimpleName();
    private Ads ads;
    private KarteFragment karteFragment;
    private Activity activity;
    private MapView mapView;
    private GoogleMap gMap;
    private GoogleMap.OnMyLocationChangeListener onMyLocationChangeListener;
    private ClusterManager<Tankstelle> clusterManager;
    private MenuItem mRefreshMenuItem;
    private UmkreisLoader mUmkreisLoader;
    /**
     * Set true at the start of each background load and cleared only once a parsed station is
     * stored, so an empty response array also leaves it true and suppresses the count toast.
     */
    private boolean loadingError;
    /**
     * True from the start of a load until the current loader finishes or is cancelled without a
     * successor; only the no-argument loadTankstellen checks it.
     */
    private boolean isLoading;
    private TankstelleListe alleTankstellen;
    /**
     * Point of the most recent load request; the no-argument reload prefers it over myPosition.
     */
    private LatLng letzterAbfragePunkt;
    /**
     * Fuel type of the previous load; a different type calls reInitBereich on the shared list
     * before the next query.
     */
    private String gemerkteSorte;
    private ListeTankstelleAdapter adapter;
    private TankstelleClusterRenderer.CallBack tankstelleClusterRendererCallBack;
    private Favoriten favoriten;
    private Session session;
    private boolean centerOnMyPosition;
    private LatLng myPosition;

    /**
     * The session callback reloads favourites and refreshes the ad web view; it reads ads, which
     * is assigned right after the Session is constructed.
     */
    public KarteFragmentInitializer(KarteFragment karteFragment, String adsFrom) {
        this.karteFragment = karteFragment;
        activity = this.karteFragment.getActivity();
        favoriten = new Favoriten(activity);
        session = new Session(activity, new Session.CallBackSessionCheck() {
            @Override
            public void onSessionCallBack() {
                favoriten.load();
                ads.setActivity(KarteFragmentInitializer.this.karteFragment.getActivity());
                ads.handleWebView();
            }
        });
        ads = new Ads(activity, session, null, adsFrom, TankstelleDetailActionBarActivity.class);
        alleTankstellen = new TankstelleListe(this.karteFragment.getActivity());
        adapter = new ListeTankstelleAdapter(this.karteFragment.getActivity());
        initClusterManagerCallBack();
    }


    /**
     * Initialisiert die<br>
     * {@link #tankstelleClusterRendererCallBack}
     */
    private void initClusterManagerCallBack() {
        // Debounces camera movement: the anonymous callback keeps its own handler and pending
        // task, so only the last camera position within 2000 ms leads to a load.
        tankstelleClusterRendererCallBack = new TankstelleClusterRenderer.CallBack() {

            private LatLng mCameraPosition;
            private Handler mHandler = new Handler();
            private int mUmkreisRadius;
            private TankstelleListe.PositionBox mPositionBox;
            private PositionBasedLoadingTimerTask mRunnable;
            private long mTimerDelayInMs = 2000;

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                // The first camera change only records the target and returns, so the initial map
                // placement never triggers a load.
                boolean firstChange = (mCameraPosition == null);

                mCameraPosition = cameraPosition.target;

                if (firstChange) {
                    Log.i(TAG, "onCameraChange - firstChange exit");
                    return;
                }

                mUmkreisRadius = PelriraPreference.getUmkreisRadius(activity);

                // The box comes from the stations already loaded for the current radius preference
                // and is handed to the timer task together with the new target.
                mPositionBox = alleTankstellen.getPositionBox(mUmkreisRadius);

                // Removing the pending task restarts the delay: moves at 0 s and 1.5 s give a
                // single load at 3.5 s for the second position.
                if (mRunnable != null)
                    mHandler.removeCallbacks(mRunnable);

                // Laden verzögert starten, damit schnelle Kamerabewegungen nicht jedes Mal laden
                mRunnable = new PositionBasedLoadingTimerTask(
                        cameraPosition.target,
                        mPositionBox,
                        new PositionBasedLoadingTimerTask.CallBack() {

                            @Override
                            public void executeLoad(LatLng position) {
                                loadTankstellen(position);
                            }
                        }
                );
                mHandler.postDelayed(mRunnable, mTimerDelayInMs);
            }
        };
    }

    /**
     * Must run before startSessionHandling, which skips map setup while gMap is null.
     */
    public void onPostViewCreated() {
        mapView = (MapView) karteFragment.getView().findViewById(R.id.mapView);
        gMap = mapView.getMap();
        // A new view (e.g. after a rotation) brings a new map that needs its own cluster manager.
        clusterManager = null;
    }

    public void setRefreshMenuItem(MenuItem refreshMenuItem) {
        mRefreshMenuItem = refreshMenuItem;
    }

    /**
     * The position and flag are kept for centring in setUpGoogleMap and as the fallback point of
     * the no-argument reload.
     */
    public void startSessionHandling(LatLng myPosition, boolean centerOnMyPosition) {
        this.myPosition = myPosition;
        this.centerOnMyPosition = centerOnMyPosition;
        if (gMap != null) {
            setUpGoogleMap();
        }
        ads.setMyPosition(myPosition);
        session.validate();
    }

    /**
     * initialisiert die Karte
     */
    private void setUpGoogleMap() {

        Log.i(TAG, "setUpGoogleMap");

        // The cluster manager is created once per map view. Later calls keep the existing one and
        // its listeners.
        if (clusterManager == null) {

            // The callback is rebuilt here if it is missing, before the clusterer is created.
            if (tankstelleClusterRendererCallBack == null) {

                initClusterManagerCallBack();

                Log.i(TAG, "cluster callback was null");
            }

            setUpClusterer(gMap, tankstelleClusterRendererCallBack);
            // Stations loaded on a previous map view show on the new one.
            clusterManager.addItems(alleTankstellen.getListe());
            clusterManager.cluster();
        }

        // Enables the my-location layer, which supplies getMyLocation below and the location
        // button that is repositioned afterwards.
        gMap.setMyLocationEnabled(true);

        //Map Centrieren
        if (centerOnMyPosition) {
            // Before the first fix getMyLocation returns null; then a listener waits for the first
            // fix, centres once and removes itself.
            Location location = gMap.getMyLocation();
            if (!setLocation(location)) {
                gMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        if (setLocation(location)) {
                            gMap.setOnMyLocationChangeListener(null);
                        }
                    }
                });
            }
        }

        // Looks up the view with id 2 next to the view with id 1 inside the map view; its layout
        // params are cast to RelativeLayout params.
        View locationButton = ((View) mapView.findViewById(1).getParent()).findViewById(2);

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // oben rechts positionieren
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The margins are pixel values (left, top, right, bottom), not dp.
        rlp.setMargins(0, 90, 30, 0);
    }

    /**
     * Returns false only for a null location, which tells the caller to wait for a location update
     * instead.
     */
    private boolean setLocation(Location location) {
        if (location == null) {
            return false;
        }

        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        return setPosition(position);
    }

    /**
     * Always animates to zoom level 15 over zoomDurationInMs and reports success.
     */
    private boolean setPosition(LatLng position) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 15);
        gMap.animateCamera(cameraUpdate, zoomDurationInMs, null);
        return true;
    }

    /**
     * initialisiert den {@link ClusterManager}
     */
    private void setUpClusterer(GoogleMap map, TankstelleClusterRenderer.CallBack tankstelleClusterRendererCallBack) {

        // Clustermanager initialisieren und mit der Karte verankern
        clusterManager = new ClusterManager<Tankstelle>(activity, map);

        TankstelleClusterRenderer tankstelleClusterRenderer = new TankstelleClusterRenderer(
                activity,
                map,
                clusterManager,
                tankstelleClusterRendererCallBack,
                alleTankstellen
        );

        clusterManager.setRenderer(tankstelleClusterRenderer);

        // CLusterClicklisteners anmelden
        clusterManager.setOnClusterClickListener(karteFragment);
        clusterManager.setOnClusterItemClickListener(karteFragment);
        clusterManager.setOnClusterItemInfoWindowClickListener(karteFragment);

        map.setOnCameraChangeListener(clusterManager);
        map.setOnMarkerClickListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager);

    }


    public TankstelleListe getAlleTankstellen() {
        return alleTankstellen;
    }

    /**
     * Reloads at the last queried point, or at the own position when nothing was queried yet; does
     * nothing while a load runs or when neither point is known.
     */
    public void loadTankstellen() {
        if ((letzterAbfragePunkt != null || myPosition != null) && !isLoading) {
            LatLng abfragePunkt = letzterAbfragePunkt != null ? letzterAbfragePunkt : myPosition;
            loadTankstellen(abfragePunkt);
        }
    }

    /**
     * Asynchroner Call um die Tankstellen zu mit den Server abzugleichen
     */
    public void loadTankstellen(LatLng position) {

        if (MyLocation.isOutOfRange(position)) {
            return;
        }

        isLoading = true;
        letzterAbfragePunkt = position;

        String sorte = PelriraPreference.getSpritart(karteFragment.getActivity());
        String umkreis = String.valueOf(PelriraPreference.getUmkreisRadius(karteFragment.getActivity()));
        String limit = String.valueOf(PelriraPreference.getSuchergebnisLimit(karteFragment.getActivity()));

        if (gemerkteSorte != null && !gemerkteSorte.equals(sorte)) {
            alleTankstellen.reInitBereich();
        }

        gemerkteSorte = sorte;

        // Ab ins Web und Tankstellen finden... YEAH
        try {
            URL umkreisUrl = new URL(Server.getUrlUmkreisListe(position, sorte, umkreis, session.getId(), favoriten.getIdsAsString(), limit, "umkreis"));

            // cancel(true) may interrupt the old worker; its onCancelled runs later on the UI
            // thread, after mUmkreisLoader already points to the new loader, so isLoading stays
            // true for the new load.
            if (mUmkreisLoader != null)
                mUmkreisLoader.cancel(true);

            mUmkreisLoader = new UmkreisLoader(mRefreshMenuItem);

            mUmkreisLoader.execute(umkreisUrl);

        } catch (MalformedURLException e) {

            e.printStackTrace();
        }
    }

    public UmkreisLoader getUmkreisLoader() {
        return mUmkreisLoader;
    }


    /**
     * AsynkIntern für die Erstellung aller Preisschilder
     *
     * @param asynkTask
     */
    public void generateMarkerPreisschilder(UmkreisLoader asynkTask) {
        HashMap<String, BitmapDescriptor> iconCache = new HashMap<String, BitmapDescriptor>();

        for (Tankstelle tankstelle : alleTankstellen.getListe()) {

            if (asynkTask.isCancelled()) {
                break;
            }

            BitmapDescriptor icon;

            if (tankstelle.getPreisschildMarker() == null) {
                String key = String.valueOf(tankstelle.getAusgewaehlterPreis()) + "_"
                        + String.valueOf(tankstelle.isSonderangebot()) + "_"
                        + String.valueOf(tankstelle.isAktiv() + "_"
                        + String.valueOf(tankstelle.isOffen()));

                if (iconCache.containsKey(key)) {
                    icon = iconCache.get(key);
                } else {

                    // The sign resource depends on the list's current price range, so the same
                    // price can get a different sign after reInitBereich.
                    int resIdSchild = tankstelle.getResIdSchildFuerKarte(alleTankstellen.getPreisBereich());

                    TankpreisMerger preisSchildMerger = new TankpreisMerger(karteFragment.getResources(),
                            resIdSchild,
                            Tankstelle.SCHILD_BASE_OFFSET_X,
                            Tankstelle.SCHILD_BASE_OFFSET_Y,
                            Tankstelle.SCHILD_BORDER_TOP,
                            Tankstelle.SCHILD_BORDER_RIGHT);

                    // The special-offer look is drawn only for stations that are both special and
                    // active; the third argument marks closed stations.
                    Bitmap preisschild = preisSchildMerger.getPreisSchild(new Euro(tankstelle.getAusgewaehlterPreis()),
                            tankstelle.isSonderangebot() && tankstelle.isAktiv(), !tankstelle.isOffen());

                    icon = BitmapDescriptorFactory.fromBitmap(preisschild);

                    iconCache.put(key, icon);
                }

                tankstelle.setPreisschildMarker(icon);
            }
        }
    }

    /**
     * Performs one server query on a worker thread; the URL parameter is the query and the Integer
     * result is the number of stations received.
     */
    public class UmkreisLoader extends AsyncTask<URL, Integer, Integer> {
        private MenuItem mRefreshMenuItem;

        public UmkreisLoader(MenuItem item) {
            mRefreshMenuItem = item;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread; it hides and disables the refresh item
            // and shows the indeterminate progress indicator until onPostExecute.
            karteFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG + ".UmkreisLoader", "run mRefreshMenuItem = " + String.valueOf(mRefreshMenuItem));
                    if (mRefreshMenuItem != null) {
                        mRefreshMenuItem.setVisible(false);
                        mRefreshMenuItem.setEnabled(false);
                    }
                    karteFragment.getActivity().setProgressBarIndeterminateVisibility(true);
                }
            });
        }

        @Override
        protected Integer doInBackground(URL... params) {
            int result = 0;
            loadingError = true;
            Log.i(TAG, "JSON gestartet : url = " + params[0]);
            try {

                ObjectMapper jsonMapper = new ObjectMapper();

                Tankstelle[] tankstellenListe;

                // Objekte einlesen
                tankstellenListe = jsonMapper.readValue(params[0], Tankstelle[].class);
                for (Tankstelle tankstelle : tankstellenListe) {

                    // Distances are computed only when the own position is known.
                    if (myPosition != null)
                        tankstelle.setEntfernung(myPosition);

                    // Each parsed station is stored in the shared list used by the map, the
                    // adapter and the marker builder.
                    alleTankstellen.setTankstelle(tankstelle);
                    result = tankstellenListe.length;
                    loadingError = false;

                    if (result > 0)
                        alleTankstellen.setAbfragePunkt(letzterAbfragePunkt);
                }

            } catch (JsonParseException e) {
                e.printStackTrace();

            } catch (JsonMappingException e) {
                e.printStackTrace();

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (UnknownHostException uhe) {
            } catch (IOException e) {
                // If the fragment has no host activity, getting the activity or resources fails
                // and both stack traces are printed instead of showing the toast.
                try {
                    final Activity host = karteFragment.getActivity();
                    final CharSequence text = karteFragment.getResources().getText(R.string.server_exception_host);
                    // Toasts only work on the UI thread.
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(host, text, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception ex) {
                    e.printStackTrace();
                    ex.printStackTrace();
                }
            }

            // Nur wenn der Task ausgeführt wurde soll die Activity geupdated werden
            if (!isCancelled() && !karteFragment.isDetached())
                generateMarkerPreisschilder(UmkreisLoader.this);

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onCancelled() {
            // A loader cancelled without a successor (the fragment detached) frees the next load.
            if (mUmkreisLoader == this)
                isLoading = false;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // After a failed or empty load, the flag is reset and no count toast is shown, but the
            // list and clusters below are still refreshed.
            if (loadingError) {
                loadingError = false;
            } else {
                // Nur wenn der Task ausgeführt wurde soll die Activity geupdated werden
                if (isCancelled() || karteFragment.isDetached())
                    return;

                StringBuilder sb = new StringBuilder();

                sb.append(result + " ");

                if (result != 1) {
                    sb.append(karteFragment.getResources().getString(R.string.server_success_loading_one));
                } else {
                    sb.append(karteFragment.getResources().getString(R.string.server_success_loading));
                }

                Toast.makeText(karteFragment.getActivity(), sb.toString(), Toast.LENGTH_LONG).show();
            }

            adapter.onCallBackTankstellenLoaded(alleTankstellen);

            // Clearing first keeps the cluster manager's items equal to the whole shared list,
            // including stations from earlier loads.
            clusterManager.clearItems();

            clusterManager.addItems(alleTankstellen.getListe());

            clusterManager.cluster();

            // Cleared here or, for a cancelled task without a successor, in onCancelled.
            isLoading = false;

            karteFragment.getActivity().setProgressBarIndeterminateVisibility(false);

            if (mRefreshMenuItem != null) {
                mRefreshMenuItem.setVisible(true);
                mRefreshMenuItem.setEnabled(true);
            }

            // Zomme raus
            zoomOutToNearestTankstelle();

            alleTankstellen.logPreisbereiche();
        }

        /**
         * Zooms out one level per 250 ms animation and calls itself again from onFinish. The chain
         * stops on an empty list, when the current zoom is below 5, when any station lies in the
         * visible region, or when an animation is cancelled. From zoom 9 with nothing in view it
         * steps to 8, 7, 6, 5 and 4, then stops.
         */
        private void zoomOutToNearestTankstelle() {

            Log.d(TAG, "zoomOutToNearestTankstelle");

            if (alleTankstellen.isListeEmpty())
                return;

            Log.d(TAG, "zoomOutToNearestTankstelle - go");

            CameraPosition cameraPos;

            cameraPos = gMap.getCameraPosition();

            Log.i(TAG, "camera zoom = " + cameraPos.zoom);

            // unter Zoomstufe 5 nicht weiter herauszoomen
            if (cameraPos.zoom < 5)
                return;

            LatLngBounds curScreen = gMap.getProjection().getVisibleRegion().latLngBounds;
            for (Tankstelle tankstelle : alleTankstellen.getListe()) {
                // nicht mehr raus zoomen wenn eine Tankstelle auf dem sichtbaren Bildschird ist
                if (curScreen.contains(tankstelle.getPosition()))
                    return;
            }

            Log.i(TAG, "Zooming out by one");

            gMap.animateCamera(CameraUpdateFactory.zoomOut(), 250, new GoogleMap.CancelableCallback() {

                @Override
                public void onFinish() {

                    zoomOutToNearestTankstelle();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

}
