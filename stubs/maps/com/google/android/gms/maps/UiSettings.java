// Stand-in for the Google Maps SDK (it needs Google Play services, which the host lacks, and is a renderer).
package com.google.android.gms.maps;

/**
 * The map's own controls.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
