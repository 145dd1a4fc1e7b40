/*
 * Draws transit data on a GoogleMap: one route polyline, bus markers rotated by heading, and stop
 * markers whose density follows the zoom level. setStops stores the full stop list, and both
 * setStops and the camera listener run processPtLayer, which picks a layer and yields markers to
 * draw only when the layer changes. markerStops ties each stop marker to its PtStop, so tapping an
 * info window can report that stop's code plus its nested codes to the UserControlInterface, which
 * also hears every zoom change. Bus and stop markers live in separate collections, so each set is
 * replaced without touching the other.
 */
package me.pelvivio.kirovbus.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pelvivio.kirovbus.R;
import me.pelvivio.kirovbus.interfaces.MapInterface;
import me.pelvivio.kirovbus.interfaces.UserControlInterface;
import me.pelvivio.kirovbus.models.CoordPair;
import me.pelvivio.kirovbus.models.PtStop;
import me.pelvivio.kirovbus.models.SchemeRoute;
import me.pelvivio.kirovbus.models.VehicleLoc;

public class MapControllerGoogle implements MapInterface{
    /**
     * Stop detail levels chosen from the zoom by processPtLayer: no stops, nearby same-name stops
     * merged, or every stop.
     */
    enum PTSTOP_LAYER {
        NO_STOPS,
        REDUCED,
        FULL
    }

    private UserControlInterface userControl;
    private Drawable busStopIcon;
    private Drawable busIcon;
    private Context context;
    private GoogleMap map;
    private Polyline routeLine;
    /**
     * Full unmerged list from the last setStops call; while it is null, processPtLayer yields null
     * for the reduced and full layers.
     */
    private List<PtStop> mStops;
    /**
     * Layer currently drawn; null means none yet, so the next processPtLayer call always counts as
     * a layer change.
     */
    private PTSTOP_LAYER mPtStopLayer;
    private List<Marker> buses = new ArrayList<>();
    private Map<Marker, PtStop> markerStops = new HashMap<>();
    /**
     * Last zoom seen by the camera listener; starting at 0 makes the first camera event with any
     * nonzero zoom count as a change.
     */
    private float zoom = 0;

    private static final float STOP_SIMPLIFY_DISTANCE = 200.0f; // meters

    public MapControllerGoogle(GoogleMap map, Context context, UserControlInterface userControl) {
        this.busStopIcon = context.getResources().getDrawable(R.drawable.ic_stop);
        this.busIcon = context.getResources().getDrawable(R.drawable.ic_arrow_bus);
        this.context = context;
        this.map = map;
        this.userControl = userControl;

        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Camera events also fire on pans and tilts, so stop work runs only when the zoom
                // itself differs.
                if (zoom != cameraPosition.zoom) {
                    Log.d("MapControllerGoogle", "Zoom change: " + zoom + " to " + cameraPosition.zoom);
                    userControl.onZoomChanged(cameraPosition.zoom);
                    zoom = cameraPosition.zoom;
                    // Null means the layer did not change (for example zoom 12.0 to 12.8, both
                    // REDUCED) or no stops are loaded, so the current markers stay.
                    List<PtStop> stops = processPtLayer(zoom);
                    if (stops != null) {
                        // Old stop markers must leave the map here, because updateStopsOnMap
                        // replaces markerStops and would lose track of them.
                        for (Marker m: markerStops.keySet()) {
                            m.remove();
                        }
                        markerStops.clear();
                        Bitmap stopBitmap = resize(busStopIcon, 0.55f);
                        updateStopsOnMap(stops, stopBitmap);
                    }
                }
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                List<String> codeList = new ArrayList<>();
                // Only stop markers are keys, so a bus marker's info window yields null and the
                // tap is ignored.
                PtStop stop = markerStops.get(marker);
                if (stop != null) {
                    // The marker's own code comes first, then the codes of stops merged into it at
                    // the reduced layer.
                    codeList.add(stop.getCode());
                    for (PtStop nestedStop : stop.getNestedStops()) {
                        codeList.add(nestedStop.getCode());
                    }
                    userControl.onStopSelected(codeList);
                }
            }
        });

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and uses getInfoContents for the
                // body.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LinearLayout info = new LinearLayout(context);
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                info.addView(title);

                // Bus markers set only a multi-line title, so their windows get no snippet row.
                if(marker.getSnippet()!=null){
                    TextView snippet = new TextView(context);
                    snippet.setTextColor(Color.GRAY);
                    snippet.setText(marker.getSnippet());

                    info.addView(snippet);
                }

                return info;
            }
        });

    }

    @Override
    public void setPositionAndZoom(double lat, double lon, float zoom) {
        LatLng coords = new LatLng(lat, lon);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(coords, zoom));
    }

    @Override
    public void showMyLocation(boolean show) {
        try {
            // Enabling the my-location layer throws SecurityException without location permission;
            // the exception is swallowed and the map stays as it was.
            map.setMyLocationEnabled(show);
        } catch (SecurityException ignored) {}

    }

    @Override
    public void setRoute(SchemeRoute coordList) {
        // The old line goes first, so passing a null or empty route simply clears the drawn route.
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }

        if (coordList == null || coordList.getCoordinates().isEmpty()) {
            return;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The smaller screen side in pixels sets line width and padding; a 1080x1920 screen gives
        // 1080, a width-10 line and 54 px padding.
        int width = Math.min(size.x, size.y);

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        PolylineOptions polylineOptions = new PolylineOptions()
                .geodesic(true)
                .color(0x99800080)
                .width(width < 720 ? 7 : 10);

        for (CoordPair point : coordList.getCoordinates()) {
            polylineOptions.add(new LatLng(point.getLat(), point.getLon()));
            boundsBuilder.include(new LatLng(point.getLat(), point.getLon()));
        }

        routeLine = map.addPolyline(polylineOptions);


        // build() needs at least one point, which the empty-route check above guarantees.
        LatLngBounds bounds = boundsBuilder.build();
        int padding = (int) (width * 0.05);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        // Moves over 500 ms so the whole route fits on screen with the padding.
        map.animateCamera(cameraUpdate, 500, null);
    }

    @Override
    public void setStops(List<PtStop> ptStops) {
        mStops = ptStops;
        // Clearing the layer forces processPtLayer to treat the current zoom's layer as new, so it
        // returns a list to draw even at an unchanged zoom; below zoom 11.5 that list is empty.
        mPtStopLayer = null;
        for (Marker m: markerStops.keySet()) {
            m.remove();
        }
        markerStops.clear();

        // A null list only clears the stop markers and the stored stops.
        if (ptStops == null) {
            return;
        }

        CameraPosition cameraPosition = map.getCameraPosition();
        float zoom = cameraPosition.zoom;

        List<PtStop> simplifiedStops = processPtLayer(zoom);
        Bitmap stopBitmap = resize(busStopIcon, 0.55f);

        updateStopsOnMap(simplifiedStops, stopBitmap);
    }

    @Override
    public void setBusList(List<VehicleLoc> busUpdates) {
        // One scaled bitmap per call is shared by every bus marker.
        Bitmap busBitmap = resize(busIcon, 0.75f);

        for (Marker m: buses) {
            m.remove();
        }
        buses = new ArrayList<>();

        for (VehicleLoc update : busUpdates) {
            MarkerOptions mo = new MarkerOptions();
            mo.position(new LatLng(update.getLat(), update.getLon()));
            // A centre anchor makes the heading rotation turn the icon about the bus position.
            mo.anchor(0.5f, 0.5f);
            mo.rotation((float)update.getHeading());
            String markerTitle = "" +
                    "Время: " + update.getTimecode() +
                    "\nСкорость: " + update.getSpeed() + " км/ч" +
                    "\nНомер: " + update.getInfo();

            if (update.getLowFloor()) {
                markerTitle += "\nНизкопольный автобус";
            }
            mo.title(markerTitle);
            mo.icon(BitmapDescriptorFactory.fromBitmap(busBitmap));
            // Bus markers sit above stop markers, which use z-index 0.1.
            mo.zIndex(0.9f);
            Marker m = map.addMarker(mo);
            buses.add(m);
        }
    }

    @Override
    public void setZoomButtons(boolean showButtons) {
        map.getUiSettings().setZoomControlsEnabled(showButtons);
    }

    @Override
    public void invalidateData() {
        map.clear();
    }

    @Override
    public void toggleTraffic(boolean show) {
        map.setTrafficEnabled(show);
    }

    private Bitmap resize(Drawable image, float scale) {
        // The drawable must be a BitmapDrawable; sizes truncate, so scale 0.55 on a 64 px side
        // gives (int) 35.2 = 35.
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        return Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), false);
    }

    // Returns the stops to draw when the layer changes, or null if it stays the same
    private List<PtStop> processPtLayer(float zoom) {
        PTSTOP_LAYER layer;

        // Below 11.5 no stops, from 11.5 up to 13.5 merged stops, 13.5 and above all stops; zoom
        // 13.5 itself gives FULL.
        if (zoom < 11.5) {
            layer = PTSTOP_LAYER.NO_STOPS;
        } else if (zoom < 13.5) {
            layer = PTSTOP_LAYER.REDUCED;
        } else {
            layer = PTSTOP_LAYER.FULL;
        }

        List<PtStop> stops = null;
        if (!layer.equals(mPtStopLayer)) {
            switch (layer) {
                case NO_STOPS:
                    stops = new ArrayList<>();
                    break;
                case REDUCED:
                    stops = getSimplifiedStops(true);
                    break;
                case FULL:
                    stops = getSimplifiedStops(false);
                    break;
            }
        }

        // The layer is recorded even when stops is null, so a later call at the same layer returns
        // null.
        mPtStopLayer = layer;
        return stops;
    }

    // Merges nearby stops with the same name into one, keeping the others as nested stops
    private List<PtStop> getSimplifiedStops(boolean simple) {
        if (mStops == null) {
            return null;
        }
        // The full layer draws the stored list as is, with no merging.
        if (!simple) {
            return mStops;
        }

        List<PtStop> out = new ArrayList<>();

        // Merging works on new PtStop objects from the copy constructor, so nested stops are
        // attached to them rather than to the entries of mStops.
        List<PtStop> tempStops = new ArrayList<>();
        for (PtStop s: mStops) {
            tempStops.add(new PtStop(s));
        }

        // Single greedy pass: each stop is compared only with stops already kept, and the first
        // within 200 m with the same name absorbs it. With A and B named the same 150 m apart, B
        // nests under A; a third same-name stop 300 m from A but 150 m from B stays separate,
        // since B was never kept.
        for (PtStop stop: tempStops) {
            boolean found = false;
            // One-element array that distanceBetween fills with the distance in meters.
            float[] betweenCoords = new float[1];
            for (PtStop s: out) {
                Location.distanceBetween( stop.getLat(), stop.getLon(),
                        s.getLat(), s.getLon(), betweenCoords);
                if (betweenCoords[0] < STOP_SIMPLIFY_DISTANCE) {
                    if (stop.getName().equals(s.getName())) {
                        s.getNestedStops().add(stop);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                out.add(stop);
            }
        }

        return out;
    }

    private void updateStopsOnMap(List<PtStop> simplifiedStops, Bitmap stopBitmap) {
        // Starts a fresh marker-to-stop map; callers remove the old stop markers before calling.
        markerStops = new HashMap<>();
        for (PtStop stop: simplifiedStops) {
            MarkerOptions mo = new MarkerOptions();
            mo.position(new LatLng(stop.getLat(), stop.getLon()));
            mo.anchor(0.5f, 0.5f);

            mo.title(stop.getName());
            mo.icon(BitmapDescriptorFactory.fromBitmap(stopBitmap));
            mo.zIndex(0.1f);
            Marker m = map.addMarker(mo);
            markerStops.put(m, stop);
        }
    }
}
