/*
 * Holds a mutable latitude and longitude, both 0.0 until set; PtStop extends it to place stops.
 */
package me.pelvivio.kirovbus.models;

/**
 * One point of a route's path.
 */
public class CoordPair {
    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
