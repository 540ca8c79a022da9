// Stand-in for Google Maps' Circle (play-services-maps, not served by the registry).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private final LatLng center;
    private final double radius;
    private int strokeColor;
    private int fillColor;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void remove() {
        map.remove(this);
    }
}
