/*
 * Runs MainActivity under Robolectric against the harness's server and checks how CdsVyatkaUtil
 * takes server updates. A faked GPS fix must show up in the links query, and good replies must be
 * saved to shared preferences and read back by a fresh instance. Empty or bad replies must leave
 * the built-in data and preferences untouched. DataProvider must print the mobile page's script
 * statements. Replies arrive on other threads, so checks poll the server's request log or util
 * state through waitFor.
 */
package me.pelvivio.kirovbus;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.pelvivio.kirovbus.activities.MainActivity;
import me.pelvivio.kirovbus.models.Route;
import me.pelvivio.kirovbus.providers.CdsVyatkaUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerUpdateTest extends Harness {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * True once any logged request starts with the app server path plus what; a prefix match, so
     * "links?lat=..." counts for "links".
     */
    private boolean asked(String what) {
        for (String request : server.requests()) {
            if (request.startsWith("/homesrv/newkirovbus/" + what)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts live threads that are Volley NetworkDispatcher instances in a snapshot taken by
     * Thread.getAllStackTraces.
     */
    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread instanceof NetworkDispatcher ? 1 : 0;
        }
        return count;
    }

    @Test
    public void resumeAsksForLinksWithTheLocationAndTakesSavesAndReadsBackGoodReplies() throws Exception {
        // Granted before start, so the activity may read the last known location set just below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(58.6);
        location.setLongitude(49.65);
        location.setAccuracy(12);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        startMain(new Intent(app, MainActivity.class));
        final CdsVyatkaUtil util = CdsVyatkaUtil.getInstance(app);
        // Waits until all three replies are applied: 6 routes, 2 cities, and a prediction link
        // expanded with the server base.
        waitFor("updates", () -> util.getRouteList().size() == 6 && util.getCityList().size() == 2
                && (server.base() + "/api/%s/prediction/%s").equals(util.getUrlPrediction()));
        assertEquals("Сыктывкар", util.getCityList().get(1).getName());
        assertEquals("5001", util.getRouteList().get(3).getCode());

        // Keeps the last links request; if none was made, links stays null and substring throws,
        // failing the test.
        String links = null;
        for (String request : server.requests()) {
            links = request.startsWith("/homesrv/newkirovbus/links") ? request : links;
        }
        // Takes the text after '?' split on '&'; accuracy 12 appears as the float "12.0".
        List<String> query = Arrays.asList(links.substring(links.indexOf('?') + 1).split("&"));
        assertEquals(4, query.size());
        assertTrue(query.containsAll(Arrays.asList("lat=58.6", "lon=49.65", "prov=gps", "accuracy=12.0")));

        SharedPreferences saved = app.getSharedPreferences(CdsVyatkaUtil.class.getName(), Context.MODE_PRIVATE);
        assertEquals(server.base(), saved.getString("referer", null));
        assertTrue(saved.getString("routelist", "").contains("\"code\":\"5001\""));
        assertTrue(saved.getString("citylist", "").contains("syktyvkar"));

        // The count must match after two updateUrls calls, so those calls start no extra
        // NetworkDispatcher threads.
        int threads = volleyThreads();
        util.updateUrls(new HashMap<String, String>());
        util.updateUrls(new HashMap<String, String>());
        assertEquals(threads, volleyThreads());

        // Drops the singleton so the next getInstance builds a new one; its lists are read at
        // once, with no wait for a fetch.
        forgetInstances(CdsVyatkaUtil.class);
        List<Route> restarted = CdsVyatkaUtil.getInstance(app).getRouteList();
        assertEquals(6, restarted.size());
        assertEquals("5001", restarted.get(3).getCode());
        // The sixth route belongs to the second city, id 2.
        assertEquals(Long.valueOf(2), restarted.get(5).getCity().getId());
    }

    @Test
    public void emptyOrBadRepliesChangeNothing() throws Exception {
        // Links lose prediction and move buses to another path, routes become empty and cities are
        // dropped, so no reply carries a full usable set.
        JsonObject data = sample();
        JsonObject links = data.getAsJsonObject("links");
        links.remove("prediction");
        links.addProperty("buses", "{base}/other/%s/%s");
        data.add("routes", JsonParser.parseString("[]"));
        data.remove("cities");
        writeData(data);

        startMain(new Intent(app, MainActivity.class));
        waitFor("the three requests", () -> asked("links") && asked("routelist") && asked("citylist"));
        // Gives the replies time to come back after the requests are logged; the following
        // waitFor's condition holds from the start.
        Thread.sleep(300);
        waitFor("their replies to be delivered", () -> true);

        CdsVyatkaUtil util = CdsVyatkaUtil.getInstance(app);
        // Still the built-in buses URL, not the "{base}/other" one, so the links reply lacking
        // prediction was not taken even in part.
        assertEquals(server.base() + "/api/%s/map/route/%s/transport", util.getUrlBuses());
        // More than the sample's 6 routes means the built-in list stayed instead of the empty
        // reply.
        assertTrue(util.getRouteList().size() > 6);
        assertTrue(app.getSharedPreferences(CdsVyatkaUtil.class.getName(), Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void routeListPrintsTheStatementsOfTheMobilePagesMarshdataScript() throws Exception {
        MainActivity activity = startMain(new Intent(app, MainActivity.class)).get();
        PrintStream console = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Captures stdout as UTF-8; the finally block restores it even when the wait fails.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            new DataProvider(app, activity).getRouteList();
            waitFor("the statements", () -> out.toString("UTF-8").contains("marshdata[6][1] = '3'"));
        } finally {
            System.setOut(console);
        }
        // The page's statements end with ';' and each expected line lacks it, so each statement
        // must be printed on its own line without its semicolon.
        List<String> lines = Arrays.asList(out.toString("UTF-8").split("\\R"));
        assertTrue(lines.containsAll(Arrays.asList("var marshdata = []", "marshdata[1][0] = '1001'",
                "marshdata[4][0] = '5001'", "marshdata[6][1] = '3'")));
    }
}
