package me.pelvivio.kirovbus;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pelvivio.kirovbus.activities.MainActivity;

/**
 * Starts the app as its users would here: the server stand-in with the sample data, then
 * MainActivity, and prints what the main screen shows. The plain test run skips it; run it with
 * mvn -q test -Dtest=LaunchMain
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain extends Harness {

    @Test
    public void launch() throws Exception {
        MainActivity activity = startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        final GoogleMap map = mapOf(activity);
        waitFor("the route and its vehicles", () -> map.getPolylines().size() == 1 && map.getMarkers().size() > 6);

        System.out.println("Route: " + selectedRoute(activity) + " (" + selectedRoute(activity).getCode() + ")");
        System.out.println("Route line: " + map.getPolylines().get(0).getPoints());
        System.out.println("Camera: " + map.getCameraPosition().target + ", zoom " + map.getCameraPosition().zoom);
        for (Marker marker : map.getMarkers()) {
            System.out.println("Marker at " + marker.getPosition() + ", rotation " + marker.getRotation() + ":\n  "
                    + marker.getTitle().replace("\n", "\n  "));
        }
    }
}
