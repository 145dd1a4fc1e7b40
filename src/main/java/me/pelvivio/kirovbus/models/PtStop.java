package me.pelvivio.kirovbus.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A public transport stop. Nested stops are the ones merged into this one on the map.
 */
public class PtStop extends CoordPair {
    private String code;
    private String name;
    private List<PtStop> nestedStops = new ArrayList<>();

    public PtStop() {
    }

    /**
     * Copies the stop itself; the copy starts with no nested stops.
     */
    public PtStop(PtStop other) {
        this.code = other.code;
        this.name = other.name;
        setLat(other.getLat());
        setLon(other.getLon());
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

    public List<PtStop> getNestedStops() {
        return nestedStops;
    }
}
