package me.pelvivio.kirovbus.models;

/**
 * A route of one city: its number as people know it and the code the transport server uses.
 */
public class Route {
    private TransportType type;
    private String number;
    private String code;
    private City city;

    public Route(TransportType type, String number, String code, City city) {
        this.type = type;
        this.number = number;
        this.code = code;
        this.city = city;
    }

    public String getNumber() {
        return number;
    }

    public String getCode() {
        return code;
    }

    public City getCity() {
        return city;
    }
}
