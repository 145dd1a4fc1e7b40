// Stand-in for the Google Maps SDK (it needs Google Play services, which the host lacks, and is a renderer).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
