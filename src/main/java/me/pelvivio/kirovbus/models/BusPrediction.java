package me.pelvivio.kirovbus.models;

/**
 * One vehicle expected at a stop: its route caption, time to arrival and the stop it heads to.
 */
public class BusPrediction {
    private String caption;
    private String eta;
    private String nextStop;
    private String gn;
    private int code;
    private TransportType type;

    public BusPrediction(String caption, String eta, String nextStop, String gn, int code, TransportType type) {
        this.caption = caption;
        this.eta = eta;
        this.nextStop = nextStop;
        this.gn = gn;
        this.code = code;
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public String getEta() {
        return eta;
    }

    public String getNextStop() {
        return nextStop;
    }

    public int getCode() {
        return code;
    }

    public TransportType getType() {
        return type;
    }
}
