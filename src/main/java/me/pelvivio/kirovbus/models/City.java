package me.pelvivio.kirovbus.models;

/**
 * A city served by the app; urlName is its part of the transport server's addresses.
 */
public class City {
    private Long id;
    private String name;
    private String urlName;

    public City(Long id, String name, String urlName) {
        this.id = id;
        this.name = name;
        this.urlName = urlName;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrlName() {
        return urlName;
    }
}
