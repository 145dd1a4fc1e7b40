// Stand-in for the Google Maps SDK (it needs Google Play services, which the host lacks, and is a renderer).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on the map; the map's marker list holds it until it is removed.
 */
public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public float getRotation() {
        return options.getRotation();
    }

    public String getTitle() {
        return options.getTitle();
    }

    /**
     * Nothing gives this stand-in's markers a snippet.
     */
    public String getSnippet() {
        return null;
    }
}
