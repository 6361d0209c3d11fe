// Stand-in for Google Maps' Projection: one fixed linear mapping, a micro-degree a pixel.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public class Projection {
    private static final double SCALE = 1e6;

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(location.longitude * SCALE), (int) Math.round(-location.latitude * SCALE));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(-point.y / SCALE, point.x / SCALE);
    }
}
