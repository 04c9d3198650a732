// Stand-in for Google Play Services maps (not served): a map without drawing. It holds markers,
// circles, a camera and the listeners; the projection follows the camera and the MapView's size
// (Web Mercator, 256 dp tiles, world width 256 dp * 2^zoom). What a user does on the map is a
// public "user..." method. Camera moves take effect at once and the camera listener is told
// synchronously; an animation's callback is told onFinish after its duration on the main looper,
// or onCancel when another camera move comes first. When the MapView is first laid out with a
// size, the camera listener set at that time is told the camera once (posted to the main looper).
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final int DEFAULT_ANIMATION_MS = 300;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private CancelableCallback runningCallback;
    private Runnable runningFinish;
    private boolean myLocationEnabled;
    private final LocationListener locationListener = this::onLocationChanged;

    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    GoogleMap(View view) {
        this.view = view;
    }

    // --- markers and circles ---

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("c" + nextId++, options);
        circles.add(circle);
        return circle;
    }

    /** Stand-in read-back: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in read-back: the circles on the map, in the order they were added. */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    // --- camera ---

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        setCamera(update.change.apply(this, camera));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        setCamera(update.change.apply(this, camera));
        if (callback != null) {
            runningCallback = callback;
            runningFinish = () -> {
                runningCallback = null;
                runningFinish = null;
                callback.onFinish();
            };
            handler.postDelayed(runningFinish, durationMs);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(visibleBounds()));
    }

    private void cancelAnimation() {
        if (runningFinish != null) {
            CancelableCallback callback = runningCallback;
            handler.removeCallbacks(runningFinish);
            runningFinish = null;
            runningCallback = null;
            callback.onCancel();
        }
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** Called by MapView at its first layout with a size. */
    void onShown() {
        handler.post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(camera);
            }
        });
    }

    /** Bounds of what the view shows around the camera target; the whole world in longitude when it fits. */
    private LatLngBounds visibleBounds() {
        double world = worldSizePx(camera.zoom);
        double halfWidth = view.getWidth() / 2.0 / world;
        double halfHeight = view.getHeight() / 2.0 / world;
        double y = latToY(camera.target.latitude);
        double south = yToLat(y + halfHeight);
        double north = yToLat(y - halfHeight);
        double west = -180;
        double east = Math.nextDown(180.0);
        if (halfWidth < 0.5) {
            west = camera.target.longitude - halfWidth * 360;
            east = camera.target.longitude + halfWidth * 360;
        }
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }

    /** The camera that fits the bounds into the view less the padding (pixels) on each side. */
    CameraPosition cameraFor(LatLngBounds bounds, int padding) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0: the map view has not been laid out");
        }
        double west = lngToX(bounds.southwest.longitude);
        double east = lngToX(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = latToY(bounds.northeast.latitude);
        double south = latToY(bounds.southwest.latitude);
        double width = Math.max(1, view.getWidth() - 2 * padding);
        double height = Math.max(1, view.getHeight() - 2 * padding);
        double scale = Math.min(width / (east - west), height / (south - north));
        float zoom = (float) (Math.log(scale / worldSizePx(0)) / Math.log(2));
        double centerX = (west + east) / 2 % 1;
        LatLng center = new LatLng(yToLat((north + south) / 2), centerX * 360 - 180);
        return new CameraPosition(center, zoom, 0, 0);
    }

    private double worldSizePx(float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    /** Longitude to x in [0, 1) of the world width. */
    private static double lngToX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to Mercator y in world heights, 0 at the north edge and 1 at the south edge. */
    private static double latToY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double yToLat(double y) {
        return 90 - Math.toDegrees(2 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)));
    }

    // --- my location ---

    /**
     * While enabled, the map follows the updates of every location provider but the passive one
     * (which repeats the others' fixes).
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        LocationManager manager = locationManager();
        if (!enabled) {
            manager.removeUpdates(locationListener);
            return;
        }
        for (String provider : manager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // provider not usable here (no permission or disabled): the others remain
            }
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The newest last known location of any provider; null while my location is disabled. */
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = locationManager();
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (RuntimeException e) {
                // provider not usable here
            }
        }
        return newest;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    private void onLocationChanged(Location location) {
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    // --- clicks ---

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    // --- what a user does ---

    /** The user drags or zooms the map to this target and zoom. */
    public void userMovesCamera(LatLng target, float zoom) {
        moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
    }

    /**
     * The user taps the marker. Unless the click listener returns true, the map centres on the
     * marker and shows its info window. Returns what the listener returned (false without one).
     */
    public boolean userClicksMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
        return false;
    }

    /** The user taps the marker's info window. */
    public void userClicksInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
