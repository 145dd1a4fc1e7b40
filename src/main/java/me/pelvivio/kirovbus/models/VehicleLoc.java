/*
 * Holds one vehicle report, fixed at construction because there are no setters. Position and
 * heading are numbers, while speed, timecode and info stay strings exactly as passed. lowFloor
 * marks a low-floor vehicle, which MapJobsTest expects as an extra line in the marker title.
 */
package me.pelvivio.kirovbus.models;

/**
 * A vehicle's reported position on its route.
 */
public class VehicleLoc {
    private double lat;
    private double lon;
    private double heading;
    private String name;
    private String route;
    private String info;
    /**
     * Kept as text, so any rounding, such as the 9.99 that MapJobsTest expects shown as 9, happens
     * before this constructor is called.
     */
    private String speed;
    private String timecode;
    private boolean lowFloor;

    public VehicleLoc(double lat, double lon, double heading, String name, String route, String info,
                      String speed, String timecode, boolean lowFloor) {
        this.lat = lat;
        this.lon = lon;
        this.heading = heading;
        this.name = name;
        this.route = route;
        this.info = info;
        this.speed = speed;
        this.timecode = timecode;
        this.lowFloor = lowFloor;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public double getHeading() {
        return heading;
    }

    public String getInfo() {
        return info;
    }

    public String getSpeed() {
        return speed;
    }

    public String getTimecode() {
        return timecode;
    }

    public boolean getLowFloor() {
        return lowFloor;
    }
}
