package me.pelvivio.kirovbus.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A public transport stop. Nested stops are the ones merged into this one on the map.
 */
public class PtStop {
    private String code;
    private String name;
    private double lat;
    private double lon;
    private List<PtStop> nestedStops = new ArrayList<>();

    public PtStop() {
    }

    /**
     * Copies the stop itself; the copy starts with no nested stops.
     */
    public PtStop(PtStop other) {
        this.code = other.code;
        this.name = other.name;
        this.lat = other.lat;
        this.lon = other.lon;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public List<PtStop> getNestedStops() {
        return nestedStops;
    }
}
