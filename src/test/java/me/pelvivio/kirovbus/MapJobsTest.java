/*
 * Drives MainActivity against the server sample on Kirov's route 1001 and checks the map. The
 * route line and camera fit, vehicle markers and the vehicle parser's rules, stop markers by zoom,
 * and the stop list opened from a stop's info window. Bus and stop markers are told apart by their
 * title prefix. Server traffic is checked by counting the exact request paths ServerStub records.
 * Tests that need other data rewrite it with writeData, before or after start.
 */
package me.pelvivio.kirovbus;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pelvivio.kirovbus.activities.MainActivity;
import me.pelvivio.kirovbus.activities.StopListActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends Harness {
    /**
     * The exact path the server records for route 1001's vehicles; count matches paths by
     * equality, so query strings or another city would not count.
     */
    private static final String TRANSPORT = "/api/kirov/map/route/1001/transport";

    private ActivityController<MainActivity> controller;
    private GoogleMap map;

    /** Starts the main screen on Kirov's route 1001 and waits for its line. */
    private void startOnRoute() throws Exception {
        controller = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        map = mapOf(controller.get());
        // The wait ends as soon as the single route line is drawn, before vehicles arrive.
        waitFor("route line", () -> map.getPolylines().size() == 1);
    }

    private List<Marker> markers(boolean buses) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Vehicle titles start with "Время"; passing false selects every other marker, which
            // in these tests means the stops.
            if (m.getTitle().startsWith("Время") == buses) {
                found.add(m);
            }
        }
        return found;
    }

    private List<String> stopTitles() {
        List<String> titles = new ArrayList<>();
        for (Marker m : markers(false)) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    private void zoomTo(float zoom) {
        // Keeps the centre and changes only the zoom, so the stop layer is tested against zoom
        // alone.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, zoom));
    }

    private int count(String request) {
        int n = 0;
        for (String r : server.requests()) {
            n += r.equals(request) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void selectedRouteDrawsItsLineFitsTheCameraAndShowsItsStops() throws Exception {
        startOnRoute();
        assertEquals("1001", selectedRoute(controller.get()).getCode());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // The sample's route 1001 has six points, checked by its first and last.
        assertEquals(6, line.size());
        assertEquals(new LatLng(58.6045, 49.6600), line.get(0));
        assertEquals(new LatLng(58.5950, 49.6820), line.get(5));

        CameraPosition camera = map.getCameraPosition();
        // The camera centres between the line's west and east ends, for example (49.6600 +
        // 49.6820) / 2 = 49.6710. Latitude is only bounded, because the map's vertical midpoint is
        // not the arithmetic mean.
        assertEquals((49.6600 + 49.6820) / 2, camera.target.longitude, 1e-9);
        assertTrue(camera.target.latitude > 58.5950 && camera.target.latitude < 58.6045);
        // The line's width on a Web-Mercator map at the camera's zoom fits the map's width.
        double lineWidth = 256 * Math.pow(2, camera.zoom) * (49.6820 - 49.6600) / 360;
        // The root view's width is taken as the map's width.
        int mapWidth = controller.get().findViewById(R.id.routes_dd_spinner).getRootView().getWidth();
        // For example, at zoom 14 the line spans 256 × 16384 × 0.022 / 360 ≈ 256 px. The test
        // wants the fitted line between 80% and 100% of the width.
        assertTrue(lineWidth < mapWidth && lineWidth > mapWidth * 0.8);
        // Six stop markers imply a fitted zoom of at least 13.5, where stopLayerFollowsTheZoom
        // sees all six.
        assertEquals(6, stopTitles().size());
    }

    @Test
    public void vehiclesArePolledWhileResumedAndFetchedOnceWhenPaused() throws Exception {
        startOnRoute();
        waitFor("vehicles", () -> markers(true).size() == 2);
        Marker first = markers(true).get(0);
        // The marker's rotation is expected in degrees: 90 for the first sample vehicle and 180
        // for the second.
        assertEquals(90f, first.getRotation(), 1e-4);
        // Title lines give time, speed in km/h and number, plus a low-floor line only for
        // low-floor vehicles, which the second marker lacks.
        assertEquals("Время:  12:00:05\nСкорость: 23 км/ч\nНомер: 1\nНизкопольный автобус", first.getTitle());
        assertEquals(new LatLng(58.6010, 49.6650), first.getPosition());
        Marker second = markers(true).get(1);
        assertEquals(180f, second.getRotation(), 1e-4);
        assertEquals("Время:  12:00:07\nСкорость: 0 км/ч\nНомер: 1", second.getTitle());

        final int polled = count(TRANSPORT);
        // A further request for the same path shows that vehicles are fetched again on a timer
        // while the screen is resumed.
        waitFor("the next poll", () -> count(TRANSPORT) > polled);

        controller.pause();
        Spinner spinner = controller.get().findViewById(R.id.routes_dd_spinner);
        // Choosing another route while paused must still fetch that route's vehicles once.
        spinner.setSelection(1);
        waitFor("the paused fetch", () -> count("/api/kirov/map/route/1002/transport") > 0);
        // The half second lets the fetch started by the selection finish before the baseline is
        // taken.
        Thread.sleep(500);
        int fetched = count("/api/kirov/map/route/1002/transport");
        // Eleven seconds with no new request for route 1002 is what the test takes as polling
        // having stopped while paused.
        Thread.sleep(11000);
        assertEquals(fetched, count("/api/kirov/map/route/1002/transport"));
    }

    @Test
    public void vehicleParserReadsItsRulesAndStopsAtABadRecord() throws Exception {
        JsonObject data = sample();
        // Expected parsing: angle -π/2 gives rotation -90. Speed 9.99 shows as 9. Date "a b c"
        // keeps "b c". low 2 adds no low-floor line. The one-word date "12:00" in the second
        // record ends parsing, so the third is never shown.
        data.getAsJsonObject("transport").add("kirov/1001", JsonParser.parseString("["
                + "{'lat': 58.6, 'lng': 49.6, 'angle': -1.5707963267948966, 'gn': 'А1', 'speed': 9.99, 'date': 'a b c', 'number': '7', 'low': 2},"
                + "{'lat': 58.7, 'lng': 49.7, 'angle': 0, 'gn': 'А2', 'speed': 5, 'date': '12:00', 'number': '8', 'low': 1},"
                + "{'lat': 58.8, 'lng': 49.8, 'angle': 0, 'gn': 'А3', 'speed': 5, 'date': 'd e', 'number': '9', 'low': 1}]"));
        // Written before start, so the first vehicle fetch already sees the altered records.
        writeData(data);
        startOnRoute();
        // Exactly one marker confirms that parsing stopped at the second record.
        waitFor("vehicles", () -> markers(true).size() == 1);
        assertEquals(-90f, markers(true).get(0).getRotation(), 1e-4);
        assertEquals("Время:  b c\nСкорость: 9 км/ч\nНомер: 7", markers(true).get(0).getTitle());
    }

    @Test
    public void stopLayerFollowsTheZoom() throws Exception {
        startOnRoute();
        zoomTo(11.4f);
        // Below zoom 11.5 no stops are drawn.
        assertEquals(0, stopTitles().size());
        zoomTo(11.5f);
        // From 11.5 to below 13.5 there are five markers, because stops 101 and 102 share one
        // "Театральная площадь" marker (see the next test). "Центральный рынок" appears twice.
        assertEquals(Arrays.asList("Театральная площадь", "Дворец пионеров", "Центральный рынок",
                "Центральный рынок", "Вокзал"), stopTitles());
        zoomTo(13.4f);
        assertEquals(5, stopTitles().size());
        zoomTo(13.5f);
        // At 13.5 every stop gets its own marker.
        assertEquals(6, stopTitles().size());
    }

    private StopListActivity openStop(String title) throws Exception {
        for (Marker m : markers(false)) {
            if (m.getTitle().equals(title)) {
                // Clicking the info window is what launches the stop list; a title that matches no
                // marker leaves no started activity.
                map.clickInfoWindow(m);
                break;
            }
        }
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(StopListActivity.class.getName(), intent.getComponent().getClassName());
        // The stop list is built from the exact intent the main screen sent.
        return Robolectric.buildActivity(StopListActivity.class, intent).setup().get();
    }

    private static ListFragment list(StopListActivity activity) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mylistfrag);
    }

    @Test
    public void stopInfoWindowOpensPredictionsOfItsMergedStopsAndARowOpensItsRoute() throws Exception {
        startOnRoute();
        zoomTo(12.5f);
        StopListActivity stops = openStop("Театральная площадь");
        // The merged marker passes the codes of both stops it covers.
        assertArrayEquals(new String[]{"101", "102"}, stops.getIntent().getStringArrayExtra("stopCodes"));
        final ListView listView = list(stops).getListView();
        // Rows arrive asynchronously, so the wait ends only when all three predictions are listed.
        waitFor("predictions", () -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);

        // Each row shows the route, the minutes to arrival and the next stop. The icon follows the
        // transport type, so the second route 1 is a trolleybus.
        String[] rows = {"1 - 3 мин\nв сторону Центральный рынок", "1 - 6 мин\nв сторону Вокзал",
                "2 - 8 мин\nв сторону Вокзал"};
        int[] icons = {R.drawable.ic_t_bus, R.drawable.ic_t_trolley, R.drawable.ic_t_bus};
        for (int i = 0; i < 3; i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.label)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }

        // Tapping row 1 sends MainActivity an intent whose route, 5001, is selected on the new
        // main screen.
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);
        Intent intent = shadowOf(stops).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5001", selectedRoute(startMain(intent).get()).getCode());
    }

    @Test
    public void stopWithoutPredictionsShowsTheEmptyText() throws Exception {
        startOnRoute();
        // At zoom 14 "Вокзал" has its own marker, so its intent carries only its own code.
        zoomTo(14f);
        JsonObject data = sample();
        // Removed after start, so only the stop list's request sees stop 104 without predictions.
        data.getAsJsonObject("predictions").remove("kirov/104");
        writeData(data);
        StopListActivity stops = openStop("Вокзал");
        final ListView listView = list(stops).getListView();
        // A set but empty adapter shows that the reply was handled, so the empty view's text
        // shows.
        waitFor("an empty list", () -> listView.getAdapter() != null);
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals(stops.getString(R.string.no_routes_predict),
                ((TextView) listView.getEmptyView()).getText().toString());
    }
}
