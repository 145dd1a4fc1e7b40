// Stand-in for the Google Maps SDK (it needs Google Play services, which the host lacks, and is a renderer).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: to a target and zoom, or to the zoom at which bounds fit a map of a given size.
 */
public final class CameraUpdate {
    private static final double TILE_SIZE = 256;
    private static final float MAX_ZOOM = 21;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this update on a Web-Mercator map of width x height pixels, at density
     * pixels per dp (the world is 256 dp wide at zoom 0).
     */
    CameraPosition apply(int width, int height, float density) {
        if (position != null) {
            return position;
        }
        double west = x(bounds.southwest.longitude), east = x(bounds.northeast.longitude);
        double north = y(bounds.northeast.latitude), south = y(bounds.southwest.latitude);
        double zoomX = log2((width - 2 * padding) / (TILE_SIZE * density * (east - west)));
        double zoomY = log2((height - 2 * padding) / (TILE_SIZE * density * (south - north)));
        float zoom = (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY));
        double centerY = (north + south) / 2;
        LatLng target = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY)))),
                (west + east) / 2 * 360 - 180);
        return new CameraPosition(target, zoom);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
