/*
 * Base class for the Robolectric tests. resetApp starts one ServerStub per JVM on a temporary JSON
 * file, then rewrites that file from stubs/server/sample-data.json before every test and clears
 * the static instance fields of SettingsManager and CdsVyatkaUtil. startMain records each launched
 * MainActivity so that pauseMainScreens can pause it after the test. waitFor, mapOf and
 * selectedRoute let tests advance the main looper and read the map and the route spinner.
 */
package me.pelvivio.kirovbus;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.pelvivio.kirovbus.activities.MainActivity;
import me.pelvivio.kirovbus.providers.CdsVyatkaUtil;
import me.pelvivio.kirovbus.stub.ServerStub;
import me.pelvivio.kirovbus.views.RouteSpinnerValue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in once, gives it the sample data before each test and forgets the app's
 * singletons, which would keep an earlier test's context.
 */
public abstract class Harness {
    /**
     * Static, so the same stub serves every test class in the JVM; it stays null until the first
     * resetApp.
     */
    protected static ServerStub server;
    private static Path dataFile;
    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            dataFile = Files.createTempFile("kirovbus", ".json");
            // Tests change what the app receives by rewriting dataFile with writeData, which takes
            // effect even after the app has started (see MapJobsTest).
            server = new ServerStub(dataFile, 0);
            server.serveApp();
        }
        writeData(sample());
        // This runs after the data is written, so the next getInstance call builds singletons
        // bound to the current test's application.
        forgetInstances(SettingsManager.class, CdsVyatkaUtil.class);
    }

    /**
     * Drops the singletons as a restart of the app's process would.
     */
    protected static void forgetInstances(Class<?>... singletons) throws Exception {
        for (Class<?> singleton : singletons) {
            // Each class needs a static field named exactly instance; otherwise getDeclaredField
            // throws and the test fails in setup.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null target is accepted here only because the field is static.
            instance.set(null, null);
        }
    }

    /**
     * Pauses the main screens that a test started, so that their vehicle timers stop.
     */
    @After
    public void pauseMainScreens() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause();
        }
        // Cleared so that the next test does not pause controllers from this one again.
        started.clear();
    }

    protected static JsonObject sample() throws Exception {
        // The path is relative to the working directory, so tests must run from the module root.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    protected static void writeData(JsonObject data) throws Exception {
        Files.write(dataFile, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Runs the main looper, its clock going with the real one, until the condition holds, for at
     * most 15 s.
     */
    protected static void waitFor(String what, Condition condition) throws Exception {
        // Each pass advances the looper clock by 20 ms and then sleeps 20 ms of real time, keeping
        // app timers roughly in step with real server replies.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        // The message lists the paths the server received, showing which request never arrived.
        fail("timed out waiting for " + what + "; requests: " + server.requests());
    }

    protected static ActivityController<MainActivity> startMain(Intent intent) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        // 100 ms of looper time runs the work posted during start-up before the test inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    protected static GoogleMap mapOf(MainActivity activity) {
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // A one-element array lets the anonymous callback hand back the map.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Idling delivers onMapReady; map[0] stays null if the map never becomes ready.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    protected static RouteSpinnerValue selectedRoute(MainActivity activity) {
        return (RouteSpinnerValue) ((Spinner) activity.findViewById(R.id.routes_dd_spinner)).getSelectedItem();
    }
}
