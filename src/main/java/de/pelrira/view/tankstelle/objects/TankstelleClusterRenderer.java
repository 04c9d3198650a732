/*
 * Draws fuel stations on a Google map as single price-tag markers or as grouped cluster icons.
 * Single markers reuse the price-tag icon already stored on each station. Cluster icons come from
 * one inflated layout whose image is swapped per cluster, picked by the cheapest active price and
 * by the cluster size. Camera changes are passed straight on to the supplied callback.
 */
package de.pelrira.view.tankstelle.objects;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import de.pelrira.model.tankstelle.Tankstelle;
import de.pelrira.model.tankstelle.TankstelleListe;
import de.pelrira.view.tankstelle.R;

public class TankstelleClusterRenderer extends DefaultClusterRenderer<Tankstelle> implements GoogleMap.OnCameraChangeListener {
	private static final String TAG = TankstelleClusterRenderer.class.getSimpleName();

	/**
	 * Shared by every cluster render: the inflated layout is set once, and only its image view
	 * changes between icons.
	 */
	private final IconGenerator mClusterIconGenerator;
	private final ImageView mClusterImageView;
	private final CallBack callBack;
	private TankstelleListe alleTankstellen;

	/**
	 * Uses the application context for the renderer and the icon generator, but the activity's
	 * inflater for the cluster layout.
	 */
	@SuppressLint("InflateParams")
	public TankstelleClusterRenderer(Activity act, GoogleMap googleMap, ClusterManager<Tankstelle> clusterManager, CallBack callBack,
			TankstelleListe alleTankstellen) {
		super(act.getApplicationContext(), googleMap, clusterManager);
		mClusterIconGenerator = new IconGenerator(act.getApplicationContext());
		View clusterView = act.getLayoutInflater().inflate(R.layout.map_cluster, null);
		mClusterIconGenerator.setContentView(clusterView);
		// Clears the generator's default background so that only the inflated layout appears in
		// the icon.
		mClusterIconGenerator.setBackground(null);
		mClusterImageView = (ImageView) clusterView.findViewById(R.id.image);
		this.callBack = callBack;
		this.alleTankstellen = alleTankstellen;
	}

	@Override
	protected boolean shouldRenderAsCluster(Cluster<Tankstelle> cluster) {
		// Three or more stations form a cluster; a group of two is drawn as two separate price-tag
		// markers.
		return cluster.getSize() > 2;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		callBack.onCameraChange(cameraPosition);
	}

	@Override
	protected void onBeforeClusterItemRendered(Tankstelle tankstelle, MarkerOptions markerOptions) {
		Log.i(TAG, "onBeforeClusterItemRendered tankstelleID = " + tankstelle.getId());

		// Relies on the caller having stored the price-tag icon on the station before clustering
		// runs, as UmkreisKarte does when results load.
		BitmapDescriptor icon = tankstelle.getPreisschildMarker();
		markerOptions.icon(icon).title(tankstelle.getName());

	}

	@Override
	protected void onBeforeClusterRendered(Cluster<Tankstelle> cluster, MarkerOptions markerOptions) {
		// Get the lowest price of the active Tankstellen
		int clusterImageId;
		int clusterSize = cluster.getSize();

		// Starts at 999 so any real price replaces it; if no station in the cluster is active, 999
		// itself is classified below.
		double minPreis = 999;
		for (Tankstelle item : cluster.getItems()) {
			if (item.isAktiv()) {
				double temp = item.getAusgewaehlterPreis();
				if (minPreis > temp) {
					minPreis = temp;
				}
			}
		}

		Log.d(TAG, toString() + " : isGuenstig(" + minPreis + ") = " + alleTankstellen.isGuenstig(minPreis));
		Log.d(TAG, toString() + " : isDurchschnitt(" + minPreis + ") = " + alleTankstellen.isDurchschnitt(minPreis));

		// load the corresponding image resource by the situation
		if (alleTankstellen.isGuenstig(minPreis)) {
			if (clusterSize >= 50) {
				clusterImageId = R.drawable.cluster_g_3;
			} else if (clusterSize >= 20) {
				clusterImageId = R.drawable.cluster_g_2;
			} else {
				clusterImageId = R.drawable.cluster_g_1;
			}
		} else {
			if (alleTankstellen.isDurchschnitt(minPreis)) {
				if (clusterSize >= 50) {
					clusterImageId = R.drawable.cluster_y_3;
				} else if (clusterSize >= 20) {
					clusterImageId = R.drawable.cluster_y_2;
				} else {
					clusterImageId = R.drawable.cluster_y_1;
				}
			} else {
				if (clusterSize >= 50) {
					clusterImageId = R.drawable.cluster_r_3;
				} else if (clusterSize >= 20) {
					clusterImageId = R.drawable.cluster_r_2;
				} else {
					clusterImageId = R.drawable.cluster_r_1;
				}
			}
		}
		// The image must be set before makeIcon, because makeIcon renders the shared view as it
		// stands at that moment.
		mClusterImageView.setImageResource(clusterImageId);
		// The icon text is the number of stations in the cluster.
		Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
	}

	public interface CallBack {
		void onCameraChange(CameraPosition cameraPosition);
	}
}
