/*
 * Holds a caption, the stop codes and the bus predictions. Lists are copied on the way in and
 * handed out as read-only views, so callers cannot change its state through them.
 */
package me.pelvivio.kirovbus.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StopPredict {
    private List<BusPrediction> predictions = new ArrayList<>();
    private List<String> codes;

    private String caption;

    public StopPredict(List<String> codes) {
        // Copying means later changes to the caller's list are not seen here; a null list throws
        // NullPointerException.
        this.codes = new ArrayList<>(codes);
    }

    public List<BusPrediction> getPredictions() {
        // A view taken before setPredictions keeps showing the old list, because the setter puts a
        // new list in the field.
        return Collections.unmodifiableList(predictions);
    }

    public void setPredictions(List<BusPrediction> predictions) {
        this.predictions = new ArrayList<>(predictions);
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public List<String> getCodes() {
        return Collections.unmodifiableList(codes);
    }

    public void setCodes(List<String> codes) {
        this.codes = new ArrayList<>(codes);
    }


}
