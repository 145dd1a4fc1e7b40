/*
 * Holds a route's path as an ordered, mutable list of CoordPair points that starts empty; the
 * setter keeps the caller's list itself.
 */
package me.pelvivio.kirovbus.models;

import java.util.ArrayList;
import java.util.List;

public class SchemeRoute {

    private List<CoordPair> coordinates = new ArrayList<>();

    public List<CoordPair> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<CoordPair> coordinates) {
        this.coordinates = coordinates;
    }
}
