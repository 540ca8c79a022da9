// Stand-in for Google Maps' GoogleMap (play-services-maps, not served by the registry): keeps camera, markers and circles; draws no tiles, each marker as a view in the map's view that opens its info window when tapped.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private boolean indoorEnabled = true;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(View mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Moves the camera at once (zoom kept within the preferences); the idle listener follows. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.change.apply(camera);
        float zoom = Math.max(minZoom, Math.min(maxZoom, moved.zoom));
        camera = new CameraPosition(moved.target, zoom);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        markers.add(marker);
        // Each marker gets a blank child view tagged with it, which the real map does not add.
        View pin = new View(mapView.getContext());
        pin.setContentDescription(marker.getTitle());
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        pin.setTag(marker);
        ((ViewGroup) mapView).addView(pin);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    /** Called by Marker: asks the adapter for the window, as the map does when a marker is tapped. */
    public View showInfoWindow(Marker marker) {
        // With no adapter, nothing is shown here; the real map shows its default window with title
        // and snippet.
        if (infoWindowAdapter == null) {
            return null;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        // The view returned is not drawn anywhere in this stub.
        return window != null ? window : infoWindowAdapter.getInfoContents(marker);
    }

    /** Called by Marker and Circle when they are removed. */
    public void remove(Object shape) {
        markers.remove(shape);
        circles.remove(shape);
        View pin = mapView.findViewWithTag(shape);
        if (pin != null) {
            ((ViewGroup) mapView).removeView(pin);
        }
    }
}
